/*
 * getSpecialList loads a page, and onSuccess or onFail reports it; setPersenter accepts any
 * BasePresenter.
 */
package com.ixvavan.readbook.view;

import com.ixvavan.readbook.presenter.BasePresenter;

/**
 * The paged specials list as SpecialMorePresenter drives it.
 */
public interface SpecialMoreView {
    void getSpecialList();

    void onSuccess();

    void onFail();

    void setPersenter(BasePresenter persenter);
}
