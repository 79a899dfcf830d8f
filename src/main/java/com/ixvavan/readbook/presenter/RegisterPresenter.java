/*
 * Drives phone registration for RegisterView in up to three asynchronous steps. getCode requests a
 * verification code, and register submits the mobile, password and code. A successful register
 * chains straight into loginByPsw with the same credentials. Each step hands its result to an
 * UpdateUi callback, and the view hears registerSuccess only after the login step has stored the
 * user and the local settings.
 */
package com.ixvavan.readbook.presenter;

import android.content.Context;

import com.ixvavan.readbook.async.GetCodeAsync;
import com.ixvavan.readbook.async.LoginAsync;
import com.ixvavan.readbook.async.RegisterAsync;
import com.ixvavan.readbook.bean.UserInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.mode.RegisterModel;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.view.RegisterView;

public class RegisterPresenter implements BasePresenter {
    private RegisterView registerView ;
    private RegisterModel registerModel ;
    public RegisterPresenter(RegisterView registerView) {
        this.registerView = registerView ;
        registerModel = new RegisterModel() ;
        registerView .setPersenter(this);
    }
    /**
     * 获取验证码
     * @param mobile
     */
    public void getCode(String mobile, final Context context){
        // The toast appears only for a non-null result, but the result, null or not, is stored in
        // the model either way.
        new GetCodeAsync(true, mobile, context, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                if(ob != null){
                    Utils.Toast(context.getApplicationContext() , "验证码发送成功");
                }
                registerModel .setCodeMsg(ob);
            }
        }).execute();
    }

    /**
     * 注册
     * @param mobile
     * @param psw
     * @param code
     * @param context
     */
    public void register(final String mobile , final String psw , String code , final Context context){
        new RegisterAsync(true, mobile, psw, code, context, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                // Registration never reports success by itself; it reuses the password login, so
                // registerSuccess is reached only through loginByPsw.
                if(ob != null){
                   loginByPsw(mobile , psw ,context);
                }else{
                    registerView .registerFail();;
                }
            }
        }).execute();
    }

    /**
     * 登录
     * @param moblie
     * @param psw
     * @param context
     */
    public void loginByPsw(final String moblie , String psw , final Context context){
        // The fourth and fifth LoginAsync arguments are passed as empty strings for this
        // phone-and-password login.
        new LoginAsync(true , moblie , psw ,"" , "" , context, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                // registerSuccess fires only when login returns a user; a null login result
                // calls registerFail.
                if(ob != null){
                    // The result is cast to UserInfo and kept in GlobalInfo before the token is
                    // read from it. The three entries saved under "setting" hold the phone, the
                    // token and an autoLogin flag of "true".
                    GlobalInfo.userInfo = (UserInfo) ob ;
                    Utils.saveLocalInfo(context , "setting" , "loginphone" , moblie);
                    Utils.saveLocalInfo(context , "setting" , "token" , GlobalInfo.userInfo.getToken());
                    Utils.saveLocalInfo(context , "setting" , "autoLogin" , "true");
                    registerView .registerSuccess();
                }else{
                    registerView .registerFail();
                }
            }
        }).execute();
    }

}
