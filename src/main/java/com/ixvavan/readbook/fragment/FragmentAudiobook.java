/*
 * Shows the user's collected audiobooks as a paged, refreshable list built on
 * RefreshDataListViewFragment. initView hides the downloader bar and asks for the first page, and
 * loadNetData hands each page to onComplete, turning load-more off once the last page arrives.
 * Tapping a row opens BookDetailActivity for a result and stores the row in mPosition, so
 * onActivityResult can drop that row or reload the list. A row's cancel action calls
 * DelCollectAsync and removes the row on success; when no rows remain, showNotData shows the text
 * from getNotDataName.
 */
package com.ixvavan.readbook.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.BookDetailActivity;
import com.ixvavan.readbook.adapter.HolderBaseAdapter;
import com.ixvavan.readbook.adapter.OtherBaseAdapter;
import com.ixvavan.readbook.adapter.holder.CollectAudioBookHolder;
import com.ixvavan.readbook.async.CollectAudioBookAsync;
import com.ixvavan.readbook.async.DelCollectAsync;
import com.ixvavan.readbook.bean.HearBean;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.view.DeleteHorizontalScrollView;

import java.util.ArrayList;

/**
 * 收藏的听书列表界面
 */

public class FragmentAudiobook extends RefreshDataListViewFragment<HearBean> {

    private LinearLayout lldown;
    // 当前项位置
    private int mPosition;

    @Override
    protected int getListViewID() {
        return R.id.clv_audiobook;
    }

    @Override
    protected OtherBaseAdapter initAdaper() {
        // The first callback gets the tapped row index and opens the detail page with request code
        // 1110; the second gets the index of the row whose cancel action was used.
        return new HolderBaseAdapter(activity, CollectAudioBookHolder.class,
                R.layout.layout_collect_audiobook_item, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                int position = (int) ob;
                // Saved because onActivityResult receives only the returned id and needs this
                // index to find the opened row.
                mPosition = position;
                Bundle bundle = new Bundle();
                bundle.putInt("id", adapter.getList().get(position).getId());
                IntentUtils.goTo(activity, FragmentAudiobook.this, BookDetailActivity.class, bundle, 1110);
            }
        }, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                cancleCollect((Integer) ob);
            }
        });
    }

    @Override
    protected void loadNetData() {
        // Asks for the page after the current one; the callback gets null on failure, or an array
        // holding the page count and that page's items.
        new CollectAudioBookAsync(true, page + 1,
                activity, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                if (ob != null) {
                    DeleteHorizontalScrollView.clear();
                    Object[] obs = (Object[]) ob;
                    int pageCount = (int) obs[0];

                    // Example: with page at 2 and a page count of 3, the requested page 3 is the
                    // last, so load-more is turned off.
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

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_frag_audio_book;
    }

    @Override
    protected void initView(View layout) {
        super.initView(layout);
        lldown = (LinearLayout) layout.findViewById(R.id.fragment_audioBook_ll_downloader);
        // The downloader bar is hidden in this list and is not shown again anywhere in this class.
        lldown.setVisibility(View.GONE);
        // The first page is requested only after super.initView has run.
        loadNetData();
    }

    protected String getNotDataName() {
        return "您还没有收藏有声书";
    }

    /**
     * 单纯的item的点击事件回调
     *
     * @param item
     * @param position
     */
    protected void onItemClick(final HearBean item, final int position) {
        super.onItemClick(item, position);
    }

    /**
     * 取消收藏
     *
     * @param position
     */
    private void cancleCollect(final int position) {
        new DelCollectAsync(true,
                adapter.getList().get(position).getId(), 0,
                activity, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                // The delete request can finish after the fragment is detached; without this check
                // the adapter and views of a detached fragment would be touched.
                if (isAdded()) {
                    if (ob != null) {
                        // Removes the row by the index captured when the cancel action fired.
                        adapter.getList().remove(position);
                        DeleteHorizontalScrollView.clear();
                        adapter.notifyDataSetChanged();
                        if(adapter.getCount() == 0){
                            showNotData();
                        }
                    }
                }
            }
        }).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the detail page opened in initAdaper are handled; a missing id or
        // state extra, or a state of 1, leaves the list unchanged.
        if (requestCode == 1110) {
            // 资源详情页返回回来的数据
            if (data != null &&
                    data.hasExtra("id") &&
                    data.hasExtra("state") &&
                    data.getIntExtra("state", 0) != 1) {
                // 详情页面返回回来的id
                int _id = data.getIntExtra("id", 0);
                // If mPosition no longer falls inside the current list, the whole list is reloaded
                // instead of removing a row.
                if (adapter.getList() != null && mPosition < adapter.getList().size()) {
                    // 如果点击的id和返回的id相等则直接删除，不相等则重新请求接口刷新数据
                    if (_id == adapter.getList().get(mPosition).getId()) {
                        adapter.getList().remove(mPosition);
                        DeleteHorizontalScrollView.clear();
                        adapter.notifyDataSetChanged();
                        if (adapter.getCount() == 0) {
                            showNotData();
                        }
                    } else {
                        autoRefresh();
                    }
                } else {
                    autoRefresh();
                }
            }
        }
    }
}
