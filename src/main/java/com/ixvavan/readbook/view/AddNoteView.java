/*
 * The note-writing screen gets AddNotePresenter through setPersenter, starts a save with addNote,
 * and learns the outcome through onSuccess or onFail.
 */
package com.ixvavan.readbook.view;

import com.ixvavan.readbook.presenter.AddNotePresenter;

/**
 * 写笔记页面
 */
public interface AddNoteView {
    void setPersenter(AddNotePresenter persenter);

    void addNote();

    void onSuccess();

    void onFail();
}
