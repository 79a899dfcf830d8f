/*
 * Asks the user to pick a sex and reports it through UpdateUi: 1 for the man row and 0 for the
 * woman row. Cancel, the back key and any click without a callback only close the dialog through
 * DialogUtils.CloseSelectSexDialog.
 */
package com.ixvavan.readbook.publics.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.DialogUtils;
import com.ixvavan.readbook.publics.util.StatusBarUtil;

public class SelectSexDialog extends Dialog implements View.OnClickListener{
    private LinearLayout llMan;
    private LinearLayout llWoman;
    private TextView tvCancel;
    private Context context;
    private UpdateUi uu;

    /**
     * Uses the default dialog theme instead of MyDialog and leaves uu null.
     */
    public SelectSexDialog(Context context) {
        super(context);
        this.context = context;
    }
    /**
     * Uses the MyDialog style, and uu receives the choice.
     */
    public SelectSexDialog(Context context,UpdateUi uu) {
    	super(context, R.style.MyDialog);
    	this.context = context;
    	this.uu=uu;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this,context, R.color.white);
    	this.setContentView(R.layout.layout_dialog_sex);
    	llMan = (LinearLayout) findViewById(R.id.ll_man_dialog_sex);
        llMan.setOnClickListener(this);
        llWoman = (LinearLayout)findViewById(R.id.ll_woman_dialog_sex);
        llWoman.setOnClickListener(this);
        tvCancel = (TextView)findViewById(R.id.tv_cancel_dialog_sex);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // Back, like cancel, closes without calling uu; returning false leaves the key
            // reported as unhandled.
            DialogUtils.CloseSelectSexDialog();
        }
        return false;
    }
    @Override
    public void onClick(View v) {
        if (uu == null) {
            // Built without a callback: the click only closes the dialog.
        } else if (v == llMan) {
            uu.updateUI(1);
        } else if (v == llWoman) {
            uu.updateUI(0);
        } else if (v == tvCancel) {
            
        }
        DialogUtils.CloseSelectSexDialog();
    }

}
