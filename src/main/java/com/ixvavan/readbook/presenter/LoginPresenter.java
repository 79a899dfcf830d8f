/*
 * Handles sign-in for a LoginView: requesting a code, logging in by mobile plus code, password or
 * saved token, and logging in with WeChat, QQ and Weibo profiles. Phone-number logins share one
 * pattern: on success the UserInfo becomes GlobalInfo.userInfo, the phone, the server's token and
 * an autoLogin flag are saved to the "setting" store, and loginSuccess is called. Third-party
 * logins first obtain the platform's user profile, then send it through OauthLoginAsync and report
 * straight to a caller-supplied UpdateUi rather than to the view.
 */
package com.ixvavan.readbook.presenter;

import android.app.Activity;
import android.content.Context;

import com.ixvavan.readbook.async.GetCodeAsync;
import com.ixvavan.readbook.async.GetWbUserInfoAsync;
import com.ixvavan.readbook.async.GetWxTokenAsync;
import com.ixvavan.readbook.async.GetWxUserInfoAsync;
import com.ixvavan.readbook.async.LoginAsync;
import com.ixvavan.readbook.async.OauthLoginAsync;
import com.ixvavan.readbook.bean.QQUserInfo;
import com.ixvavan.readbook.bean.UserInfo;
import com.ixvavan.readbook.bean.WbInfo;
import com.ixvavan.readbook.bean.WxInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.mode.LoginMode;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.QQUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.view.LoginView;

import org.json.JSONObject;

public class LoginPresenter implements BasePresenter {

    private LoginView view;
    private LoginMode mode;

    public LoginPresenter(LoginView view) {
        /**
         *绑定View
         */

        this.view = view;

        /**
         * 初始化Model
         */

        mode = new LoginMode();

        view.setPersenter(this);
    }

    /**
     * Only success is signalled, with a toast; a null result shows nothing.
     */
    public void getCode(String mobile, final Context context) {
        new GetCodeAsync(true, mobile, context, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                if (ob != null) {
                    Utils.Toast(context.getApplicationContext(), "验证码发送成功");
                }
            }
        }).execute();
    }

    public void loginByCode(final String moblie, String code, final Context context) {

        // The three phone logins differ only in which LoginAsync slot is filled: the fourth
        // argument carries the code here, the third the password in loginByPsw and the fifth the
        // token in loginByToken.
        new LoginAsync(true, moblie, "", code,"", context, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                if (ob != null) {
                    GlobalInfo.userInfo = (UserInfo) ob;
                    Utils.saveLocalInfo(context, "setting", "loginphone", moblie);
                    // The token saved is the one the server returned in UserInfo, so loginByToken
                    // stores the server's returned token rather than the one it sent.
                    Utils.saveLocalInfo(context, "setting", "token", GlobalInfo.userInfo.getToken());
                    Utils.saveLocalInfo(context, "setting", "autoLogin", "true");
                    view.loginSuccess();
                } else {
                    view.loginFail();
                }
            }
        }).execute();
    }

    public void loginByPsw(final String moblie, String psw, final Context context) {
        new LoginAsync(true, moblie, psw, "","", context, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                if (ob != null) {
                    GlobalInfo.userInfo = (UserInfo) ob;
                    Utils.saveLocalInfo(context, "setting", "loginphone", moblie);
                    Utils.saveLocalInfo(context, "setting", "token", GlobalInfo.userInfo.getToken());
                    Utils.saveLocalInfo(context, "setting", "autoLogin", "true");
                    view.loginSuccess();
                } else {
                    view.loginFail();
                }
            }
        }).execute();
    }

    public void loginByToken(final String moblie, String token, final Context context) {
        new LoginAsync(true, moblie, "", "", token, context, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                if (ob != null) {
                    GlobalInfo.userInfo = (UserInfo) ob;
                    Utils.saveLocalInfo(context, "setting", "loginphone", moblie);
                    Utils.saveLocalInfo(context, "setting", "token", GlobalInfo.userInfo.getToken());
                    Utils.saveLocalInfo(context, "setting", "autoLogin", "true");
                    view.loginSuccess();
                } else {
                    view.loginFail();
                }
            }
        }).execute();
    }

    public void getWxToken(final Activity activity, final String code, final UpdateUi ui) {

        // Chains two requests: the code is exchanged for an access token and openid, which then
        // fetch the WeChat profile delivered to ui; if the first step returns null, ui is never
        // called.
        new GetWxTokenAsync(true, code, activity, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                if (ob != null) {
                    WxInfo info = (WxInfo) ob;
                    new GetWxUserInfoAsync(true, info.getAccess_token(), info.getOpenid(), activity, ui).execute();
                }
            }
        }).execute();

    }

    public void wxLogin(Activity activity, WxInfo.UserInfo info,UpdateUi ui) {
        // The second argument is "1" here, "3" in qqLogin and "2" in wbLogin; sex is sent as the
        // profile's value turned into a string, with no mapping.
        new OauthLoginAsync(true,"1",info.getOpenid(),info.getUnionid(),info.getNickname(),info.getSex()+"",
                info.getCountry(),info.getProvince(),info.getCity(),null,info.getHeadimgurl(),activity,ui).execute();
    }

    public void qqLogin(Activity activity, JSONObject obj,UpdateUi ui) {
        // The parsed profile is kept in the mode; the openid comes from the shared Tencent
        // instance in QQUtils, so QQ authorisation must already have happened there.
        mode.setQqUserInfo(new QQUserInfo(obj));
        QQUserInfo info = mode.getQqUserInfo();
        String sex = "";
        // QQ gender text maps to "1" for 男, "2" for 女 and "0" for anything else, including null.
        if ("男".equals(info.getGender())) {
            sex = "1";
        } else if ("女".equals(info.getGender())) {
            sex = "2";
        } else {
            sex = "0";
        }
        new OauthLoginAsync(true,"3", QQUtils.getInstance().getmTencent().getOpenId(),null,info.getNickname(),sex,null,null,null,null,
                info.getFigureurl_qq_2(),activity,ui).execute();
    }

    public void getWbUserInfo(final Activity activity, final String access_token, String uid, final UpdateUi ui) {
        // Forwards straight to GetWbUserInfoAsync; unlike getWxToken there is no chaining, and the
        // profile goes directly to ui.
        new GetWbUserInfoAsync(true, access_token, uid, activity, ui).execute();
    }

    public void wbLogin(Activity activity, WbInfo info,UpdateUi ui) {
        String sex = "";
        // Weibo gender "m" maps to "1", "f" to "2" and any other value to "0"; the numeric id is
        // sent as a string.
        if ("m".equals(info.getGender())) {
            sex = "1";
        } else if ("f".equals(info.getGender())) {
            sex = "2";
        } else {
            sex = "0";
        }
        new OauthLoginAsync(true,"2",info.getId()+"",null,info.getName(),sex,null,info.getProvince(),info.getCity(),null,
                info.getAvatar_large(),activity,ui).execute();
    }

}
