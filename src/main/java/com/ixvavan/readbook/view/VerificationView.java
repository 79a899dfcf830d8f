/*
 * getCode requests a code for the phone number and verification submits it; onSuccess or onFail
 * reports the outcome.
 */
package com.ixvavan.readbook.view;

import com.ixvavan.readbook.presenter.VerificationPresenter;

/**
 * 验证手机号页面（找回密码 / 第三方登录绑定手机），VerificationPresenter 通过它回报验证结果。
 */
public interface VerificationView {
    void setPersenter(VerificationPresenter persenter);

    void getCode();

    void verification();

    void onSuccess();

    void onFail();
}
