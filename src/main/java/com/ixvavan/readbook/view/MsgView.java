/*
 * getMsgList loads the list and refreshSuccess or refreshFail reports it. Read and delete results
 * come back carrying indext and the message id.
 */
package com.ixvavan.readbook.view;

import com.ixvavan.readbook.presenter.MsgPresenter;

/**
 * The message list screen as MsgPresenter sees it.
 */
public interface MsgView {
    void setPersenter(MsgPresenter persenter);

    void getMsgList();

    void refreshSuccess();

    void refreshFail();

    /** Marks every message read (id 0). */
    void setAllRead();

    /** id 0 means all messages were marked read. */
    void readSuccess(int indext, int id);

    void deleteMsgSuccess(int indext, int id);
}
