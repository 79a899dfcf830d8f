/*
 * Registration screen taking a phone number, an SMS code and a password. The code button goes
 * through getCode, which validates the phone, starts the shared button countdown in GlobalInfo.vb
 * and asks RegisterPresenter to send a code. register checks the three fields and hands the
 * trimmed values to the same presenter, which reports back through registerSuccess or
 * registerFail. The tip line carries two coloured tappable spans that open WebViewActivity for
 * link entries looked up in GlobalInfo.appInfo.
 */
package com.ixvavan.readbook.activity;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.LinkInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.presenter.RegisterPresenter;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.view.RegisterView;

public class RegisterActivity extends BaseActivity implements View.OnClickListener,RegisterView{

	private EditText etPhone;
	private EditText etCode;
	private EditText etPsw;
	private ImageView ivPsw;
	private TextView tvCode;
	private TextView tvRegister;
	private TextView tvTip;

	@Override
	protected int getLayoutRes() {
		return R.layout.activity_register;
	}

	@Override
	protected void initView() {
		etPhone = (EditText) findViewById(R.id.register_et_phone);
		etCode = (EditText) findViewById(R.id.register_et_code);
		etPsw = (EditText) findViewById(R.id.register_et_psw);
		tvCode = (TextView) findViewById(R.id.register_tv_code);
		tvRegister = (TextView) findViewById(R.id.register_tv_register);
		tvTip = (TextView) findViewById(R.id.register_tv_tip);
		ivPsw = (ImageView) findViewById(R.id.register_iv_showpsw);
		tvRegister.setOnClickListener(this);
		tvCode.setOnClickListener(this);
		ivPsw.setOnClickListener(this);
		// When Utils.getBtnTime() is strictly between 0 and 60, the code button is reattached to
		// GlobalInfo.vb and the send flag is cleared, so reopening the screen keeps an earlier
		// countdown going.
		if (Utils.getBtnTime() < 60 && Utils.getBtnTime() > 0) {
			GlobalInfo.validataButtonTag = false;
			GlobalInfo.vb.setButton(tvCode);
		}
		tvTip.setText("注册即代表您已阅读并同意 ");
		tvTip.append(Utils.getTextByColor(this, "服务条款", R.color.text_blue, new UpdateUi() {
			@Override
			public void updateUI(Object ob) {
				if(Utils.isNotFastDoubleClick()){
					Bundle bundle = new Bundle();
					// This span shows the title "服务条款" but looks up the link entry named "使用协议".
					// If no entry has that name, the tap does nothing.
					LinkInfo li = getData("使用协议");
					if(li!=null){
						bundle.putString("title", "服务条款");
						bundle.putString("url", li.getUrl());
						IntentUtils.goTo(RegisterActivity.this, WebViewActivity.class, bundle);
					}
				}
				
			}
		}));
		tvTip.append(" 和 ");
		tvTip.append(Utils.getTextByColor(this, "隐私条款", R.color.text_blue, new UpdateUi() {
			@Override
			public void updateUI(Object ob) {
				if(Utils.isNotFastDoubleClick()){
					Bundle bundle = new Bundle();
					LinkInfo li = getData("隐私条款");
					if(li!=null){
						// Here the page title comes from the link entry's own name.
						bundle.putString("title", li.getName());
						bundle.putString("url", li.getUrl());
						IntentUtils.goTo(RegisterActivity.this, WebViewActivity.class, bundle);
					}
				}
				
			}
		}));
		// LinkMovementMethod is what lets the clickable spans in the tip receive taps.
		tvTip.setMovementMethod(LinkMovementMethod.getInstance());
		registerPresenter = new RegisterPresenter(this);
	}

	public void onBack(View view) {
		if (Utils.isNotFastDoubleClick()) {
			exitActvity();
		}
	}

	private RegisterPresenter registerPresenter;
	@Override
	public void onClick(View v) {
		if(Utils.isNotFastDoubleClick()){
			switch (v.getId()) {
			case R.id.register_tv_code:
				// While validataButtonTag is false, a tap only shows a toast with
				// GlobalInfo.remainTime seconds left.
				if (GlobalInfo.validataButtonTag)
					getCode();
				else
					Utils.Toast(this, "请过" + GlobalInfo.remainTime + "秒后再获取短信验证码");
				break;
			case R.id.register_iv_showpsw:
				// The selected state stands for "password visible": selected shows plain text, and
				// unselected masks it again.
				ivPsw.setSelected(!ivPsw.isSelected());
				if(ivPsw.isSelected()){
					etPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					etPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				// Swapping the transformation moves the cursor, so it is put back at the end of
				// the text.
				etPsw.setSelection(etPsw.getText().length());
				break;
			case R.id.register_tv_register:
				register();
				break;
			}
		}
	}

	@Override
	public void setPersenter(RegisterPresenter persenter) {
		
	}

	@Override
	public void getCode() {
		String molie = etPhone.getText().toString();
		if (Utils.telJudge(this, molie)) {
			// The button is locked and the timer started before the request is sent, so the button
			// stays locked even if sending fails.
			GlobalInfo.validataButtonTag = false;
			tvCode.setText("获取验证码（60）");
			Utils.newBtnNum();
			GlobalInfo.vb.setButton(tvCode);
			registerPresenter.getCode(molie, this);
		}
	}

	@Override
	public void register() {
		String molie = etPhone.getText().toString();
		String psw = etPsw.getText().toString();
		String code = etCode.getText().toString();
		// Here the phone is validated after trimming, while getCode validates and sends it
		// untrimmed.
		if(Utils.telJudge(this, molie.trim())){
			if(Utils.strNullMeans(psw.trim())){
				Utils.Toast(getApplicationContext(),"请输入密码");
				return;
			}
			// The code must be at least 6 characters after trimming, so "12345" is rejected with
			// the same prompt as an empty code.
			if(Utils.strNullMeans(code.trim())||code.trim().length()<6){
				Utils.Toast(getApplicationContext(),"请输入验证码");
				return;
			}
			registerPresenter.register(molie.trim(), psw.trim(), code.trim(), this);
		}
	}

	@Override
	public void registerSuccess() {
		// RESULT_OK tells the calling screen that registration succeeded before this screen
		// closes.
		setResult(RESULT_OK);
		exitActvity();
	}

	@Override
	public void registerFail() {
		
	}
	
	/**
	 * Returns the first link whose name exactly equals word, or null when none matches.
	 */
	public LinkInfo getData(String word) {
		LinkInfo linkInfo = null;
		for (LinkInfo vo : GlobalInfo.appInfo.getLinkInfos()) {
			if (vo.getName().equals(word)) {
				linkInfo = vo;
				break;
			}
		}
		return linkInfo;
	}
}
