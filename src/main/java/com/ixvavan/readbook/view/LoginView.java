/*
 * getCode requests a verification code and login submits the form; loginSuccess or loginFail
 * reports the outcome.
 */
package com.ixvavan.readbook.view;

import com.ixvavan.readbook.presenter.LoginPresenter;

/**
 * 登录（LoginActivity）和启动页自动登录（InitActivity），LoginPresenter 通过它回报登录结果。
 */
public interface LoginView {
    void setPersenter(LoginPresenter persenter);

    void getCode();

    void login();

    void loginSuccess();

    void loginFail();
}
