/*
 * Shows the user's collected e-books as a paged list with pull-to-refresh and load-more, built on
 * RefreshDataListViewFragment. initView hides the download bar and starts the first load.
 * loadNetData asks for the next page and hands the rows to onComplete, switching load-more off
 * when the last page is reached. Tapping a row opens BookDetailActivity for a result and remembers
 * the row in mPosition, and onActivityResult later uses that row to drop the book locally or to
 * fall back to a full refresh. The second row callback cancels the collection on the server and
 * removes the row once that succeeds.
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
import com.ixvavan.readbook.adapter.holder.CollectReadBookHolder;
import com.ixvavan.readbook.async.CollectEbookAsync;
import com.ixvavan.readbook.async.DelCollectAsync;
import com.ixvavan.readbook.bean.CollectEbook;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.view.DeleteHorizontalScrollView;

import java.util.ArrayList;

/**
 * 电子书
 *
 */
public class FragmentReadbook extends RefreshDataListViewFragment<CollectEbook> {

    private LinearLayout lldown; //电子书下载
    /**
     * Set each time a detail screen is opened and read back in onActivityResult. The list may have
     * been reloaded in between, which is why the returned id is checked against this row before
     * removing it.
     */
    private int mPosition; //需要操作的下标

    @Override
    protected int getListViewID() {
        return R.id.clv_audiobook;
    }

    @Override
    protected OtherBaseAdapter initAdaper() {
        // Both callbacks receive a row index boxed as an Object. The first opens the book's detail
        // page and the second cancels the collection.
        return new HolderBaseAdapter<CollectEbook>(activity, CollectReadBookHolder.class, R.layout.layout_collect_audiobook_item, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                int position = (int)ob;
                Bundle bundle = new Bundle();
                mPosition = position;
                bundle.putInt("id", adapter.getList().get(position).getId());
                // Request code 291 must match the check in onActivityResult, or the returned
                // result is ignored.
                IntentUtils.goTo(activity, FragmentReadbook.this, BookDetailActivity.class, bundle, 291);
            }
        }, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                cancleCollect((int)ob);
            }
        });
    }

    @Override
    protected void loadNetData() {
        // page counts the pages already loaded, so page + 1 is the page to fetch. For example,
        // after one page page is 1 and page 2 is requested.
        new CollectEbookAsync(true, page + 1, activity, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                if(ob != null){
                    // A successful result is an array holding the total page count at index 0 and
                    // the rows at index 1.
                    Object[] obs = (Object[]) ob;
                    int pageCount = (int)obs[0];
                    // Only exact equality ends load-more. For example, with pageCount 3 and page
                    // 2, the request was for page 3, so the footer stops offering more.
                    if(page + 1 == pageCount){
                        listView.isLoadData(false);
                    }else{
                        listView.isLoadData(true);
                    }
                    onComplete((ArrayList<CollectEbook>) obs[1], false);
                }else{
                    // A failed request still completes, so refresh and load-more stay possible.
                    onComplete(null, true);
                }
            }
        }).execute();
    }

    @Override
    protected String getNotDataName() {
        return "您还没有收藏电子书";
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_frag_audio_book;
    }

    @Override
    protected void initView(View layout) {
        super.initView(layout);
        lldown = (LinearLayout)layout.findViewById(R.id.fragment_audioBook_ll_downloader);
        lldown.setVisibility(View.GONE);
        // This fragment does not override firstLoadData, so it loads as soon as its view is built.
        loadNetData();
    }

    @Override
    protected void onItemClick(CollectEbook item, int position) {
        super.onItemClick(item, position);

    }

    /**
     * 取消收藏
     */
    private void cancleCollect(final int position){
        // The book id is read from the row now, and the same index is removed when the response
        // arrives.
        new DelCollectAsync(true, adapter.getList().get(position).getId(), 0, activity, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                // The response can arrive after the fragment has left its activity, and touching
                // the adapter then is skipped.
                if(!isAdded()) return;
                if(ob != null){
                    adapter.getList().remove(position);
                    DeleteHorizontalScrollView.clear();
                    adapter.notifyDataSetChanged();
                    // Removing the last row switches the list to the empty message.
                    if(adapter.getCount() == 0){
                        showNotData();
                    }
                }
            }
        }).execute();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the detail screen that carry both an id and a state are handled.
        if(requestCode == 291 && data != null && data.hasExtra("id") && data.hasExtra("state")){
            // Any state other than 1 removes the book from this list. State 1 leaves the list
            // untouched.
            if(data.getIntExtra("state", 0) != 1){
                int _id = data.getIntExtra("id", 0);
                // If mPosition is out of range, or the row there holds a different id, the row
                // cannot be located, so the whole list is reloaded instead.
                if(adapter.getList() != null && mPosition < adapter.getList().size()){
                    if(_id == adapter.getList().get(mPosition).getId()){
                        adapter.getList().remove(mPosition);
                        DeleteHorizontalScrollView.clear();
                        adapter.notifyDataSetChanged();
                        if(adapter.getCount() == 0){
                            showNotData();
                        }
                    }else{
                        autoRefresh();
                    }
                }else{
                    autoRefresh();
                }
            }
        }
    }
}
