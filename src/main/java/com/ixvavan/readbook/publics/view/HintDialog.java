/*
 * Shows a message with one confirm button. Confirming calls the UpdateUi callback with 0 and then
 * closes through DialogUtils.closeHintDialog, while the back key closes the dialog without a
 * callback.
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

public class HintDialog  extends Dialog implements View.OnClickListener{
	private UpdateUi uu;
	private TextView tvEnter, tvContent;
	private String content;
	private Context context;
	/**
	 * uu may be null, in which case confirming only closes the dialog.
	 */
	public HintDialog(Context context, String content, UpdateUi uu) {
		super(context, R.style.MyDialog);
		this.uu = uu;
		this.content = content;
		this.context = context;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			DialogUtils.closeHintDialog();
		}
		// Returning false reports the key as unhandled, after the back press has already asked
		// DialogUtils to close the dialog.
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this,context, R.color.white);
		setContentView(R.layout.dialog_hint);
		tvEnter = (TextView) findViewById(R.id.dialog_tv_enter);
		tvContent = (TextView) findViewById(R.id.dialog_tv_content);
		tvEnter.setOnClickListener(this);
		tvContent.setText(content);
	}

	@Override
	public void onClick(View v) {
		// The click is handled only when isNotFastDoubleClick returns true; otherwise the dialog
		// stays open.
		if (Utils.isNotFastDoubleClick()) {
			switch (v.getId()) {
			case R.id.dialog_tv_enter:
				if(uu!=null){uu.updateUI(0);}
				break;
			}
			DialogUtils.closeHintDialog();
		}		
	}
}
