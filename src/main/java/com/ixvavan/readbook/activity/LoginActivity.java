/*
 * Login screen offering SMS-code and password login for a phone number, plus QQ, Weibo and WeChat
 * sign-in. Phone and password steps validate input and hand the request to LoginPresenter, with
 * loginSuccess routing onward. Each third-party flow first fetches the user's profile and then
 * ends in the shared ui callback: QQ through iUiListener, Weibo through wbAuthListener, and WeChat
 * through a WxMessage on EventBus, which is why the activity registers in initView and unregisters
 * in onDestroy. Request code 291 ties RegisterActivity and VerificationActivity results back into
 * onActivityResult.
 */
package com.ixvavan.readbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavan.readbook.HomeActivity;
import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.CacheActivityManager;
import com.ixvavan.readbook.bean.UserInfo;
import com.ixvavan.readbook.bean.WbInfo;
import com.ixvavan.readbook.bean.WxInfo;
import com.ixvavan.readbook.bean.message.WxMessage;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.presenter.LoginPresenter;
import com.ixvavan.readbook.publics.util.EventBusUtils;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.util.QQUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.util.WXUtils;
import com.ixvavan.readbook.publics.util.WbUtils;
import com.ixvavan.readbook.view.LoginView;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements LoginView, View.OnClickListener {

    private EditText etCode;
    private EditText etPhone;
    private EditText etPsw;
    private ImageView ivPsw;
    private LoginPresenter loginPresenter;

    private RelativeLayout rlPsw;

    private TextView tvCode;
    private TextView tvForget;
    private TextView tvLogin;
    private TextView tvPswLogin;
    private TextView tvType;

    private QQUtils qqUtils;
    private WbUtils wbUtils;
    private WXUtils wxUtils;

    /**
     * 0 :验证码登录 1 ：密码登录
     */
    private int type = 0;
    /**
     * 0 when the launching intent has no mode extra; with 0, a successful login opens HomeActivity
     * and back asks before exiting, while any other value just finishes this screen.
     */
    private int mode = 0;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        if(getIntent().hasExtra("mode")) {
            mode = getIntent().getIntExtra("mode", 0);
        }
        GlobalInfo.Cookies = "";
        EventBusUtils.register(this);
        etCode = (EditText) findViewById(R.id.login_et_code);
        etPhone = (EditText) findViewById(R.id.login_et_phone);
        etPsw = (EditText) findViewById(R.id.login_et_psw);
        tvCode = (TextView) findViewById(R.id.login_tv_code);
        tvLogin = (TextView) findViewById(R.id.login_tv_login);
        tvPswLogin = (TextView) findViewById(R.id.login_tv_pswlogin);
        tvType = (TextView) findViewById(R.id.login_tv_type);
        rlPsw = (RelativeLayout) findViewById(R.id.login_rl_psw);
        ivPsw = (ImageView) findViewById(R.id.login_iv_showpsw);
        tvForget = (TextView) findViewById(R.id.login_tv_forget);
        ivPsw.setOnClickListener(this);

        tvCode.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        tvPswLogin.setOnClickListener(this);
        tvForget.setOnClickListener(this);

        findViewById(R.id.login_tv_register).setOnClickListener(this);
        loginPresenter = new LoginPresenter(this);
        // setType toggles, and type starts at 0, so this first call switches to 1: the screen
        // opens in password mode.
        setType();
    }

    public void clear() {
        GlobalInfo.init();
    }

    public void onBack(View view) {
        if (Utils.isNotFastDoubleClick()) {
            exitActvity();
        }
    }

    @Override
    protected void exitActvity() {
        // In mode 0 back goes through the Utils.isExit prompt with an empty callback; otherwise
        // the base exit runs.
        if(mode == 0) {
            Utils.isExit(this, new UpdateUi() {
                @Override
                public void updateUI(Object ob) {

                }
            });
        } else {
            super.exitActvity();
        }
    }

    public void otherLogin(View view) {
        if (Utils.isNotFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.login_iv_qq:
                    // Each helper is created on first use and reused on later taps; onDestroy
                    // clears and drops them.
                    if(qqUtils == null) {
                        qqUtils = QQUtils.getInstance().init(this);
                    }
                    qqUtils.addIUiListener(iUiListener).logout().login();
                    break;
                case R.id.login_iv_wb:
                    if(wbUtils == null) {
                        wbUtils = WbUtils.getInstance().init(this);
                    }
                    wbUtils.addWbAuthListener(wbAuthListener).login();
                    break;
                case R.id.login_iv_wx:
                    if(wxUtils == null) {
                        wxUtils = WXUtils.getInstance().init(this);
                    }
                    wxUtils.login();;
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to the Weibo and QQ helpers first, whatever its request code,
        // before this screen checks for 291.
        WbUtils.getInstance().onActivityResult(requestCode, resultCode, data);
        QQUtils.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // 291 is the code used when starting RegisterActivity and VerificationActivity; an OK
        // result from either is treated as a finished login, and mode 0 continues to HomeActivity.
        if (requestCode == 291) {
            if (resultCode == Activity.RESULT_OK) {
                if(mode == 0) {
                    IntentUtils.goTo(this, HomeActivity.class);
                }
                CacheActivityManager.finishSingleActivity(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A countdown still running, for example with 30 seconds left, is reattached to tvCode and
        // new requests stay blocked; at 0 or 60 nothing changes.
        if (Utils.getBtnTime() < 60 && Utils.getBtnTime() > 0) {
            GlobalInfo.validataButtonTag = false;
            GlobalInfo.vb.setButton(tvCode);
        }
    }

    @Override
    public void onClick(View v) {
        if (Utils.isNotFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.login_tv_register:
                    startActivityForResult(new Intent(this, RegisterActivity.class), 291);
                    break;
                case R.id.login_tv_code:
                    // While the countdown runs validataButtonTag is false, so a tap only shows the
                    // remaining seconds.
                    if (GlobalInfo.validataButtonTag) {
                        getCode();
                    } else {
                        Utils.Toast(this, "请过" + GlobalInfo.remainTime + "秒后再获取短信验证码");
                    }
                    break;
                case R.id.login_iv_showpsw:
                    // Selected means the password is shown in plain text; the selection call puts
                    // the cursor back at the end after the transformation changes.
                    ivPsw.setSelected(!ivPsw.isSelected());
                    if (ivPsw.isSelected()) {
                        etPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        etPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    etPsw.setSelection(etPsw.getText().length());
                    break;
                case R.id.login_tv_forget:
                    IntentUtils.goTo(this, VerificationActivity.class);
                    break;
                case R.id.login_tv_login:
                    login();
                    break;
                case R.id.login_tv_pswlogin:
                    setType();
                    break;
            }
        }
    }

    /**
     * Toggles between the two modes and swaps which controls show: code mode shows the code field
     * and its button, password mode shows the password row and the forgotten-password link.
     * tvPswLogin always names the other mode, tvType the current one.
     */
    public void setType() {
        if (type == 0) {
            type = 1;
            tvCode.setVisibility(View.GONE);
            etCode.setVisibility(View.GONE);
            rlPsw.setVisibility(View.VISIBLE);
            tvForget.setVisibility(View.VISIBLE);
            tvPswLogin.setText("手机快捷登录");
            tvType.setText("密码登录");
        } else {
            type = 0;
            tvCode.setVisibility(View.VISIBLE);
            etCode.setVisibility(View.VISIBLE);
            tvForget.setVisibility(View.GONE);
            rlPsw.setVisibility(View.GONE);
            tvPswLogin.setText("密码登录");
            tvType.setText("手机快捷登录");
        }
    }

    @Override
    public void getCode() {
        String mobile = etPhone.getText().toString();
        // For a valid phone number the button is locked and the countdown started before the
        // request is sent, so repeated taps during the network call are refused.
        if (Utils.telJudge(this, mobile.trim())) {
            GlobalInfo.validataButtonTag = false;
            tvCode.setText("获取验证码（60）");
            Utils.newBtnNum();
            GlobalInfo.vb.setButton(tvCode);
            loginPresenter.getCode(mobile.trim(), this);
        }
    }

    @Override
    public void login() {
        String mobile = etPhone.getText().toString();
        if (Utils.telJudge(this, mobile.trim())) {
            if (type == 0) {
                String code = etCode.getText().toString();
                // Code mode needs at least six characters after trimming; for example "12345" is
                // refused with the enter-code toast.
                if (!Utils.strNullMeans(code.trim()) && code.trim().length() >= 6) {
                    loginPresenter.loginByCode(mobile.trim(), code.trim(), this);
                } else {
                    Utils.Toast(getApplicationContext(), "请输入验证码");
                }
            } else {
                String psw = etPsw.getText().toString();
                // Password mode only checks that the trimmed password is not empty.
                if (Utils.strNullMeans(psw.trim())) {
                    Utils.Toast(getApplicationContext(), "请输入密码");
                } else {
                    loginPresenter.loginByPsw(mobile.trim(), psw.trim(), this);
                }
            }
        }
    }

    @Override
    public void loginSuccess() {
        // Only mode 0 continues to HomeActivity; in every mode this screen is then finished.
        if(mode == 0) {
            IntentUtils.goTo(this, HomeActivity.class);
        }
        CacheActivityManager.finishSingleActivity(this);
    }

    @Override
    public void loginFail() {

    }

    @Override
    public void setPersenter(LoginPresenter persenter) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(WxMessage wxMessage) {
        // Only a WxMessage of type -1 starts the token exchange, using the code WXUtils holds; a
        // null user info from the presenter stops the flow silently.
        if(wxMessage.getType() == -1) {
            loginPresenter.getWxToken(this, WXUtils.getInstance().getCode(), new UpdateUi() {
                @Override
                public void updateUI(Object ob) {
                    if(ob != null) {
                        wxLogin((WxInfo.UserInfo) ob);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here balances the register call in initView; each third-party helper is
        // cleared and nulled so a later screen creates its own.
        EventBusUtils.unregister(this);
        if(qqUtils != null) {
            qqUtils.clear();
            qqUtils = null;
        }
        if(wbUtils != null) {
            wbUtils.clear();
            wbUtils = null;
        }
        if(wxUtils != null) {
            wxUtils.clear();
            wxUtils = null;
        }
        super.onDestroy();
    }

    private WbAuthListener wbAuthListener = new WbAuthListener() {
        @Override
        public void onSuccess(Oauth2AccessToken token) {
            Utils.Log("onSuccess sessionValid = " + token.isSessionValid());
            // An invalid session ends the Weibo flow with no message; a valid one fetches the user
            // info by token and uid and passes it to wbLogin.
            if (token.isSessionValid()) {
                Map<String, String> pramas = new HashMap<>();
                pramas.put("access_token", token.getToken());
                pramas.put("uid", token.getUid());
                loginPresenter.getWbUserInfo(LoginActivity.this, token.getToken(), token.getUid(), new UpdateUi() {
                    @Override
                    public void updateUI(Object ob) {
                        if(ob != null) {
                            wbLogin((WbInfo) ob);
                        }
                    }
                });

            }
        }

        @Override
        public void cancel() {
            Utils.Toast(getApplicationContext(), "微博登录取消");
            Utils.Log("cancel");
        }

        @Override
        public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {
            Utils.Toast(getApplicationContext(), "微博登录失败");
            Utils.Log("onFailure");
        }
    };

    private void wbLogin(WbInfo wbInfo) {
        loginPresenter.wbLogin(LoginActivity.this, wbInfo, ui);
    }

    private void wxLogin(WxInfo.UserInfo userInfo) {
        loginPresenter.wxLogin(LoginActivity.this, userInfo, ui);
    }

    private void qqLogin(Object o) {
        loginPresenter.qqLogin(LoginActivity.this, (JSONObject) o, ui);
    }

    /**
     * Shared end point of the QQ, Weibo and WeChat logins. A non-empty token means the account is
     * ready: the phone and token saved come from GlobalInfo.userInfo rather than ob, and autoLogin
     * is set to "true" so InitActivity logs in by token on the next launch. A null or empty token
     * opens VerificationActivity with type 1 for request 291, whose OK result is handled in
     * onActivityResult. A null ob does nothing.
     */
    private UpdateUi ui = new UpdateUi() {
        @Override
        public void updateUI(Object ob) {
            if(ob != null) {
                UserInfo userInfo = (UserInfo) ob;
                if(userInfo.getToken() != null && userInfo.getToken().length() != 0) {
                    Utils.saveLocalInfo(LoginActivity.this, "setting", "loginphone", GlobalInfo.userInfo.getMobile());
                    Utils.saveLocalInfo(LoginActivity.this, "setting", "token", GlobalInfo.userInfo.getToken());
                    Utils.saveLocalInfo(LoginActivity.this, "setting", "autoLogin", "true");
                    if(mode == 0) {
                        IntentUtils.goTo(LoginActivity.this, HomeActivity.class);
                    }
                    CacheActivityManager.finishSingleActivity(LoginActivity.this);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    IntentUtils.goTo(LoginActivity.this, VerificationActivity.class, bundle, 291);
                }
            }
        }
    };


    private IUiListener iUiListener = new IUiListener() {

        @Override
        public void onComplete(Object o) {
            // The auth result JSON is given to QQUtils before the profile is fetched; the profile
            // JSON goes to qqLogin, while errors or cancellation of that fetch are ignored.
            QQUtils.getInstance().setInfo((JSONObject) o).getUserInfo(new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    qqLogin(o);
                }

                @Override
                public void onError(UiError uiError) {

                }

                @Override
                public void onCancel() {

                }
            });
        }

        @Override
        public void onError(UiError uiError) {
            Utils.Toast(getApplicationContext(), "登录失败");
        }

        @Override
        public void onCancel() {
            Utils.Toast(getApplicationContext(), "取消登录");
        }
    };
}
