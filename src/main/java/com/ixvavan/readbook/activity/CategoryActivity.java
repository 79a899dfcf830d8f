/*
 * Shows the book categories in a grid. initView creates the presenter and adapter, then asks the
 * presenter to load the list. The presenter reports back through onSuccess, which hands its list
 * to the adapter. A tap on a cell opens HistroyActivity with that category's id.
 */
package com.ixvavan.readbook.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.adapter.CategoryGridViewAdapter;
import com.ixvavan.readbook.presenter.CategoryPresenter;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.view.CategoryView;

/**
 * 分类页面
 */
public class CategoryActivity extends BaseActivity implements CategoryView, AdapterView.OnItemClickListener {
    private CategoryPresenter categoryPresenter;
    private GridView mGridView;
    private CategoryGridViewAdapter adaper;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_category;
    }

    @Override
    protected void initView() {
        // The presenter must exist before getCategoryList runs at the end of initView, because
        // that call goes straight to it.
        categoryPresenter = new CategoryPresenter(this);
        mGridView = get(R.id.gv_category);
        adaper = new CategoryGridViewAdapter(mGridView, this);
        mGridView.setAdapter(adaper);
        mGridView.setOnItemClickListener(this);
        getCategoryList();
    }

    @Override
    public void getCategoryList() {
        categoryPresenter.getCategoryList(this);
    }

    @Override
    public void onSuccess() {
        // The adapter always takes the presenter's current list, so the grid shows whatever the
        // last successful load stored.
        adaper.setList(categoryPresenter.getList());
    }

    @Override
    public void onFail() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (Utils.isNotFastDoubleClick()) {
            Bundle bundle = new Bundle();
            // The position indexes the adapter's current list, so the list set in onSuccess
            // decides which id is sent under key id.
            bundle.putInt("id", adaper.getList().get(position).getId());
            IntentUtils.goTo(CategoryActivity.this, HistroyActivity.class, bundle);
        }
    }

    @Override
    public void setPersenter(CategoryPresenter persenter) {

    }
}
