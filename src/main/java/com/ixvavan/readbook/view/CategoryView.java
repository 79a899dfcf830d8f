/*
 * getCategoryList starts the load, and onSuccess or onFail reports its outcome; setPersenter
 * attaches the presenter.
 */
package com.ixvavan.readbook.view;

import com.ixvavan.readbook.presenter.CategoryPresenter;

/**
 * The category grid screen as CategoryPresenter drives it.
 */
public interface CategoryView {
    void getCategoryList();

    void onSuccess();

    void onFail();

    void setPersenter(CategoryPresenter persenter);
}
