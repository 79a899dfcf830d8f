/*
 * showClearCacheDialog and dismissClearCacheDialog control the confirmation dialog. logout reports
 * either success or failure, while clearCache has only a success callback.
 */
package com.ixvavan.readbook.view;

import com.ixvavan.readbook.presenter.SettingPresenter;

/**
 * 设置页面：退出登录和清理缓存，SettingPresenter 通过它回报结果。
 */
public interface SettingView {
    void setPersenter(SettingPresenter persenter);

    void logout();

    void logoutSuccess();

    void logoutFail();

    void showClearCacheDialog();

    void dismissClearCacheDialog();

    void clearCache();

    void clearSuccess();
}
