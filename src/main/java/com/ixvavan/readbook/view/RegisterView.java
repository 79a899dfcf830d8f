/*
 * getCode requests a verification code and register submits the form; registerSuccess or
 * registerFail reports the outcome.
 */
package com.ixvavan.readbook.view;

import com.ixvavan.readbook.presenter.RegisterPresenter;

/**
 * 注册页面，RegisterPresenter 通过它回报注册（并自动登录）的结果。
 */
public interface RegisterView {
    void setPersenter(RegisterPresenter persenter);

    void getCode();

    void register();

    void registerSuccess();

    void registerFail();
}
