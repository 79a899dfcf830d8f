/*
 * Shows either a loading spinner or a message with buttons, chosen by type, and closes itself
 * through Utils.closePromptDialog. The constructor may split a code off the content. onCreate uses
 * type and that code to pick which views stay visible. onClick uses type again to decide what a
 * button does before closing.
 */
package com.ixvavan.readbook.publics.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.AddNoteActivity;
import com.ixvavan.readbook.bean.CacheActivityManager;
import com.ixvavan.readbook.publics.util.StatusBarUtil;
import com.ixvavan.readbook.publics.util.Utils;

public class PromptDialog extends Dialog implements android.view.View.OnClickListener{
    String strTitle = "";
    String strContent = "";
    String strBtn = "";
    String strCode = "";
    private TextView tvContent;
    private TextView btnCancel;
    private TextView btnEnter;
    private ProgressBar pb;
    private View vline;
    private Context context;
    /**
     * Besides 0 and 1, types 2 and 9 are handled in onCreate and onClick. Any other value leaves
     * every view visible, and a click only closes the dialog.
     */
    private int type;//0是loadding或1弹窗
    public PromptDialog(int type,Context context, int theme, String strTitle,
                        String strContent, String strBtn) {
        super(context, theme);
        // Content of the form code|text is split in two: "0001|Try again" gives strCode "0001" and
        // strContent "Try again". Any other count of parts keeps the whole string. This includes
        // "0001|", because split drops the trailing empty part.
        String[] parts = strContent.split("\\|");
        this.strContent = strContent;
        if (parts.length == 2) {
            this.strCode = parts[0];
            this.strContent = parts[1];
        }
        this.context = context;
        this.strTitle = strTitle;
        this.strBtn = strBtn;
        this.type = type;
    }
    /**
     * Leaves type at 0 and the strings empty, so onCreate shows only the progress bar.
     */
    public PromptDialog(Context context){
        super(context);
        this.context = context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cetc_grouth_dialog_prompt);
        StatusBarUtil.setStatusBarColor(this,context, R.color.white);
        tvContent = (TextView) findViewById(R.id.tv_content_prompt);
        tvContent.setText(strContent);
        pb = (ProgressBar) findViewById(R.id.pb_loading_prompt);
        vline = findViewById(R.id.v_line);
        btnEnter = (TextView) findViewById(R.id.btn_enter_prompt);
        btnEnter.setText(strBtn);
        btnEnter.setOnClickListener(this);
        btnCancel = (TextView) findViewById(R.id.btn_cancel_prompt);
        btnCancel.setOnClickListener(this);
        // Type 0 keeps only the progress bar, type 2 hides only the progress bar, and type 9 keeps
        // the content and the enter button.
        switch (type) {
            case 0:
                tvContent.setVisibility(View.GONE);
                btnCancel.setVisibility(View.GONE);
                btnEnter.setVisibility(View.GONE);
                vline.setVisibility(View.GONE);
                break;
            case 1:
                pb.setVisibility(View.GONE);
                btnCancel.setVisibility(View.GONE);
                vline.setVisibility(View.GONE);
                // Codes 0001 and 0002 restore both buttons and the divider and relabel them. Other
                // codes show only the content and the enter button.
                if ("0001".equals(strCode) || "0002".equals(strCode)) {
                    btnEnter.setVisibility(View.VISIBLE);
                    btnCancel.setVisibility(View.VISIBLE);
                    vline.setVisibility(View.VISIBLE);
                    tvContent.setText(strContent);
                    btnEnter.setText("退出");
                    btnCancel.setText("重新登录");

                }

                break;
            case 2:
                pb.setVisibility(View.GONE);
                break;
            case 9:
                pb.setVisibility(View.GONE);
                vline.setVisibility(View.GONE);
                btnCancel.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
            // Back closes the dialog with no button action, and returning false reports the key as
            // not consumed.
            Utils.closePromptDialog();
        }
        return false;
    }
    @Override
    public void onClick(View v) {
        // Clicks are handled only when isNotFastDoubleClick returns true.
        if(Utils.isNotFastDoubleClick()){
            if (v == btnEnter) {
                switch (type) {
                    case 1:
                        if ("0001".equals(strCode)) {

                        } else if ("0002".equals(strCode)) {

                        }else{

                        }
                        break;
                    case 2:// 直接退出程序
                        // finishActivity runs before System.exit(0). Because exit does not return
                        // normally, the close call after this switch is not reached.
                        CacheActivityManager.finishActivity();
                        System.exit(0);
                        break;
                    case 9:// 关闭
                        // Finishes the open AddNoteActivity by class, as well as closing this
                        // dialog.
                        CacheActivityManager.finishSingleActivityByClass(AddNoteActivity.class);
                        break;

                    default:
                        break;
                }
                Utils.closePromptDialog();
            } else if (v == btnCancel) {
                switch (type) {
                    case 1:
                        if ("0001".equals(strCode)) {

                        } else if ("0002".equals(strCode)) {

                        }
                        break;
                    default:
                        break;
                }
                // Cancel always ends here by closing the dialog.
                Utils.closePromptDialog();
            }
        }

    }

}
