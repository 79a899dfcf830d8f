/*
 * Confirmation dialog that shows the caller's text with confirm and cancel buttons. Confirm calls
 * uu.updateUI(0) and then closes the dialog through DialogUtils.closeExitDialog, while cancel and
 * the back key only close it.
 */
package com.ixvavan.readbook.publics.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.DialogUtils;
import com.ixvavan.readbook.publics.util.StatusBarUtil;
import com.ixvavan.readbook.publics.util.Utils;

public class ExitDialog extends Dialog implements View.OnClickListener {
	
	/**
	 * Kept for StatusBarUtil in onCreate, which runs after construction.
	 */
	private Context context;
	private String content;
	private TextView tvEnter;
	private TextView tvContent;
	private TextView tvCancel;

	private UpdateUi uu;

	public ExitDialog(Context context, String content, UpdateUi uu) {
		super(context, R.style.MyDialog);
		this.uu = uu;
		this.content = content;
		this.context = context;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event acts; repeats from holding the key are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
            DialogUtils.closeExitDialog();
		}
		return false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtil.setStatusBarColor(this, context, R.color.white);
		setContentView(R.layout.dialog_exit);
		tvEnter = (TextView) findViewById(R.id.dialog_exit_tv_enter);
		tvCancel = (TextView) findViewById(R.id.dialog_exit_tv_cancel);
		tvContent = (TextView) findViewById(R.id.dialog_exit_tv_content);

		tvCancel.setOnClickListener(this);
		tvEnter.setOnClickListener(this);

		tvContent.setText(content);
	}
	
	@Override
	public void onClick(View v) {
        // Taps count only when Utils.isNotFastDoubleClick() returns true.
        if (Utils.isNotFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.dialog_exit_tv_enter:
                    if (uu != null) {
                        // With uu null, confirm only closes the dialog.
                        uu.updateUI(0);
                    }

                    break;
                default:
                    break;
            }
            // Both buttons close the dialog the same way, after the confirm callback when there is
            // one.
            DialogUtils.closeExitDialog();
        }
	}

}
