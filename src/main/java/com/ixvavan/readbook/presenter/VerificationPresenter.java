/*
 * Handles code-based phone checks for VerificationView. getCode asks for a code, verification
 * checks a mobile and a code, and regiseter submits them through OauthRegisterAsync and saves the
 * login settings on success. Which flow the view uses can depend on the type that setIntent reads
 * from an Intent and getType returns.
 */
package com.ixvavan.readbook.presenter;

import android.content.Context;
import android.content.Intent;

import com.ixvavan.readbook.async.GetCodeAsync;
import com.ixvavan.readbook.async.OauthRegisterAsync;
import com.ixvavan.readbook.async.VerificationAsync;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.mode.VerificationModel;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.view.VerificationView;

public class VerificationPresenter implements BasePresenter {
    private VerificationView view ;
    private VerificationModel model ;

    public VerificationPresenter(VerificationView view){
        this.view = view ;
        model = new VerificationModel();
        this.view.setPersenter(this);
    }

    public void getCode(String mobile , final Context context){
        new GetCodeAsync(true, mobile, context, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
               // The result is not stored here, and a null result shows nothing.
               if(ob != null){
                   Utils.Toast(context.getApplicationContext() , "验证码发送成功");
               }
            }
        }).execute();
    }

    public void verification(final String mobile , String code , final Context context){
        new VerificationAsync(true, mobile, code, context, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                if(ob != null){
                    view .onSuccess();
                }else{
                    view .onFail();
                }
            }
        }).execute();
    }

    public void regiseter(final String mobile , String code , final Context context){
        new OauthRegisterAsync(true, mobile, code, context, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
               // GlobalInfo.userInfo is read but not set in this class, so it must already hold a
               // user when this callback runs with a non-null result.
               if(ob != null){
                   Utils.saveLocalInfo(context , "setting" , "loginphone" , mobile);
                   Utils.saveLocalInfo(context , "setting" , "token" , GlobalInfo.userInfo.getToken());
                   Utils.saveLocalInfo(context , "setting" , "autoLogin" , "true");
                   view .onSuccess();
               }else {
                   view .onFail();
               }
            }
        }).execute();
    }

    public void setIntent(Intent intent){
        // Without a "type" extra the model keeps its current type; with one that is not an int,
        // getIntExtra falls back to 0.
        if(intent.hasExtra("type")){
            model .setType(intent.getIntExtra("type" ,0));
        }
    }
    public int getType(){
        return model .getType();
    }

}
