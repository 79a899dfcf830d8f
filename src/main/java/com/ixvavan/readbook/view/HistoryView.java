/*
 * getBookList starts the book load, and onBookSuccess or onBookFail reports its outcome;
 * setPersenter attaches the presenter.
 */
package com.ixvavan.readbook.view;

import com.ixvavan.readbook.presenter.HistoryPresenter;

/**
 * The book list of one category as HistoryPresenter drives it.
 */
public interface HistoryView {
    void getBookList();

    void onBookSuccess();

    void onBookFail();

    void setPersenter(HistoryPresenter persenter);
}
