/*
 * postMsg sends the message, and onSuccess or onFail reports the outcome to the screen.
 */
package com.ixvavan.readbook.view;

import com.ixvavan.readbook.presenter.LeaveMsgPresenter;

/**
 * 留言页，LeaveMsgPresenter 通过它回报发布结果。
 */
public interface LeaveMsgView {
    void setPersenter(LeaveMsgPresenter persenter);

    void postMsg();

    void onSuccess();

    void onFail();
}
