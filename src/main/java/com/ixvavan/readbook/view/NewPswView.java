/*
 * resetPsw submits the new password, and onSuccess or onFail reports the outcome to the screen.
 */
package com.ixvavan.readbook.view;

import com.ixvavan.readbook.presenter.NewPswPresenter;

/**
 * 设置新密码页面，NewPswPresenter 通过它回报重置密码的结果。
 */
public interface NewPswView {
    void setPersenter(NewPswPresenter persenter);

    void resetPsw();

    void onSuccess();

    void onFail();
}
