/*
 * Screen where the user types a phone number, asks for an SMS code and submits it through a
 * VerificationPresenter, which receives the launching Intent in initView. The code button is
 * locked with shared GlobalInfo state. The next button checks the input, then calls verification
 * or regiseter depending on the presenter's getType(). Results come back through onSuccess: type 0
 * opens NewPswActivity for a result, and any other type returns RESULT_OK to this screen's caller
 * and finishes.
 */
package com.ixvavan.readbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.CacheActivityManager;
import com.ixvavan.readbook.presenter.VerificationPresenter;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.view.VerificationView;

public class VerificationActivity extends BaseActivity implements OnClickListener, VerificationView {

    private EditText etCode, etPhone;
    private TextView tvCode, tvNext;
    private VerificationPresenter verificationPresenter;
    private int type = 0;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_verification;
    }

    @Override
    protected void initView() {
        etCode = (EditText) findViewById(R.id.verification_et_code);
        etPhone = (EditText) findViewById(R.id.verification_et_phone);
        tvCode = (TextView) findViewById(R.id.verification_tv_code);
        tvCode.setOnClickListener(this);
        findViewById(R.id.verification_tv_next).setOnClickListener(this);
        // The presenter must exist and hold the Intent before any click, since getCode,
        // verification and onSuccess all go through it.
        verificationPresenter = new VerificationPresenter(this);
        verificationPresenter.setIntent(getIntent());
    }

    /**
     * Runs only when Utils.isNotFastDoubleClick() returns true; otherwise the back tap does nothing.
     */
    public void onBack(View v) {
        if (Utils.isNotFastDoubleClick()) {
            exitActvity();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If a countdown from an earlier visit is still running (getBtnTime strictly between 0 and
        // 60), it is reattached to this screen's button, which stays locked. At 0 or 60 the button
        // is left as laid out.
        if (Utils.getBtnTime() < 60 && Utils.getBtnTime() > 0) {
            GlobalInfo.validataButtonTag = false;
            GlobalInfo.vb.setButton(tvCode);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched only when Utils.isNotFastDoubleClick() returns true; otherwise the
        // click is dropped.
        if (Utils.isNotFastDoubleClick())
            switch (v.getId()) {
                case R.id.verification_tv_code:
                    // validataButtonTag is the shared lock. While it is false, a tap only shows a
                    // toast with GlobalInfo.remainTime seconds left.
                    if (GlobalInfo.validataButtonTag) {
                        getCode();
                    } else {
                        Utils.Toast(this, "请过" + GlobalInfo.remainTime + "秒后再获取短信验证码");
                    }

                    break;
                case R.id.verification_tv_next:
                    verification();
                    break;

                default:
                    break;
            }
    }

    /**
     * 获取验证码
     */
    @Override
    public void getCode() {
        String molie = etPhone.getText().toString();
        if (Utils.telJudge(this, molie)) {
            // The lock, the 60 label and the timer are set before the request is sent, so a second
            // tap is refused even while the request is in flight.
            GlobalInfo.validataButtonTag = false;
            tvCode.setText("获取验证码（60）");
            Utils.newBtnNum();
            GlobalInfo.vb.setButton(tvCode);
            verificationPresenter.getCode(molie, this);
        }

    }

    /**
     * 验证验证码
     */
    @Override
    public void verification() {
        String molie = etPhone.getText().toString();
        String code = etCode.getText().toString();
        if (!Utils.telJudge(this, molie.trim())) {
            return;
        }
        // A code that is blank after trimming or shorter than 6 characters is refused. For
        // example, "12345" shows the toast and nothing is sent.
        if (Utils.strNullMeans(code.trim()) || code.trim().length() < 6) {
            Utils.Toast(getApplicationContext(), "请输入验证码");
            return;
        }
        if(verificationPresenter.getType() == 0) {
            verificationPresenter.verification(molie, code, this);
        }else{
            verificationPresenter.regiseter(molie,code, this);
        }
    }


    @Override
    public void onSuccess() {
        if(verificationPresenter.getType() == 0) {
            // Request code 291 ties this launch to onActivityResult below.
            IntentUtils.goTo(this, NewPswActivity.class, 291);
        }else{
            setResult(Activity.RESULT_OK);
            CacheActivityManager.finishSingleActivity(this);
        }
    }

    @Override
    public void onFail() {

    }

    @Override
    public void setPersenter(VerificationPresenter persenter) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the 291 launch closes this screen; backing out of NewPswActivity
        // leaves it open.
        if (requestCode == 291 && resultCode == Activity.RESULT_OK) {
                CacheActivityManager.finishSingleActivity(this);
        }
    }
}
