/*
 * Sends a new password through ResetPswAsync and reports the outcome to NewPswView: a non-null
 * result calls onSuccess and null calls onFail. The constructor registers the presenter on the
 * view, so creating it is enough to wire the two together.
 */
package com.ixvavan.readbook.presenter;

import android.content.Context;

import com.ixvavan.readbook.async.ResetPswAsync;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.mode.NewPswModel;
import com.ixvavan.readbook.view.NewPswView;

public class NewPswPresenter implements BasePresenter {
    private NewPswView view;
    private NewPswModel model;

    public NewPswPresenter(NewPswView view ){
        this.view = view ;
        model = new NewPswModel() ;
        this.view .setPersenter(this);
    }

    public void resetPsw(String psw , final Context context){
        new ResetPswAsync(true, psw, context, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                if(ob != null){
                    view.onSuccess();
                }else{
                    view .onFail();
                }
            }
        }).execute();
    }
}
