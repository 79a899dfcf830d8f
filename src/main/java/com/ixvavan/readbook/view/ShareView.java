/*
 * Each share method handles one target; setPersenter attaches the SharePresenter that picks which
 * one runs.
 */
package com.ixvavan.readbook.view;

import com.ixvavan.readbook.presenter.SharePresenter;

/**
 * 分享的目标页面：SharePresenter 按分享框里选的目标调用对应的方法。
 */
public interface ShareView {
    void setPersenter(SharePresenter persenter);

    void shareWeiXin();

    void shareWeiXinF();

    void shareQQ();

    void shareQQZone();

    void shareWeiBo();
}
