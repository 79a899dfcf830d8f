/*
 * Shows the user's collected e-books in a three-column grid, filled page by page from
 * CollectEbookAsync through RefreshDataListViewFragment. initView sets up the grid adapter and
 * asks for the first page; each result goes to onComplete, and load-more is turned off once the
 * last page arrives. Tapping a book opens BookDetailActivity without waiting for a result.
 */
package com.ixvavan.readbook.fragment;

import android.os.Bundle;
import android.view.View;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.BookDetailActivity;
import com.ixvavan.readbook.adapter.CollectEbookGridViewAdapter;
import com.ixvavan.readbook.adapter.OtherBaseAdapter;
import com.ixvavan.readbook.async.CollectEbookAsync;
import com.ixvavan.readbook.bean.CollectEbook;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.IntentUtils;

import java.util.ArrayList;

/**
 * 收藏电子书列表界面
 */

public class FragmentEbook extends RefreshDataListViewFragment<CollectEbook> {

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_frag_ebook;
    }

    @Override
    protected int getListViewID() {
        return R.id.lv_collect_ebook;
    }

    @Override
    protected void initView(View layout) {
        super.initView(layout);
        ((CollectEbookGridViewAdapter) adapter).setNumColumns(3);
        ((CollectEbookGridViewAdapter) adapter).setListView(listView);
        // Runs after the adapter is given three columns and the list view, so the first page lands
        // in a configured grid. The casts above hold only while initAdaper returns a
        // CollectEbookGridViewAdapter.
        loadNetData();
    }

    @Override
    protected OtherBaseAdapter<CollectEbook> initAdaper() {
        return new CollectEbookGridViewAdapter(activity, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                CollectEbook item = (CollectEbook) ob;
                Bundle bundle = new Bundle();
                bundle.putInt("id", item.getId());
                // Started without a request code, so no result comes back and the grid is not
                // updated from the detail page.
                IntentUtils.goTo(activity, BookDetailActivity.class,
                        bundle);
            }
        });
    }

    /**
     * 加载网络数据
     */
    protected void loadNetData() {
        // Asks for page + 1; the callback gets null on failure, or an array holding the page count
        // and that page's items.
        new CollectEbookAsync(true, page + 1, activity, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                if (ob != null) {
                    Object[] obs = (Object[]) ob;
                    int pageCount = (int) obs[0];

                    // Example: with page at 0 and a page count of 1, the only page has been
                    // loaded, so load-more is turned off.
                    if (page + 1 == pageCount) {
                        listView.isLoadData(false);
                    } else {
                        listView.isLoadData(true);
                    }
                    onComplete((ArrayList) obs[1], false);
                } else {
                    // A failed request still completes, so refresh and load-more stay possible.
                    onComplete(null, true);
                }
            }
        }).execute();
    }

    protected String getNotDataName() {
        return "您还没有收藏电子书";
    }

    /**
     * 单纯的item的点击事件回调
     *
     * @param item
     * @param position
     */
    protected void onItemClick(final CollectEbook item,
                               final int position) {
        super.onItemClick(item, position);
    }
}
