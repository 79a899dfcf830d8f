/*
 * Pages through the user's collected albums. loadNetData requests the next page and uses the
 * returned page count to switch load-more on or off. Opening an item starts AlbumDetailActivity
 * for a result with request code 1929, remembering the row in mPosition. When the detail screen
 * returns a state other than 1 for that same id, the row is dropped; if the id no longer matches
 * the remembered row, the list is refreshed instead. Swipe delete calls DelCollectAsync and
 * removes the row only after a non-null response.
 */
package com.ixvavan.readbook.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.AlbumDetailActivity;
import com.ixvavan.readbook.adapter.HolderBaseAdapter;
import com.ixvavan.readbook.adapter.OtherBaseAdapter;
import com.ixvavan.readbook.adapter.holder.CollectAlbumHolder;
import com.ixvavan.readbook.async.CollectAlbumAsync;
import com.ixvavan.readbook.async.DelCollectAsync;
import com.ixvavan.readbook.bean.AlbumInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.view.DeleteHorizontalScrollView;

import java.util.ArrayList;

/**
 * 专题
 */
public class FragmentAlbum extends RefreshDataListViewFragment<AlbumInfo> {
    //点击列表项对当前项数据的记录,在回调时用且只用到一次
    private int mPosition;

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_frag_collect_album;
    }

    @Override
    protected void initView(View v) {
        // The base class is set up before the first page is requested.
        super.initView(v);
        loadNetData();
    }

    @Override
    protected int getListViewID() {
        return R.id.clv_album;
    }

    @Override
    protected OtherBaseAdapter<AlbumInfo> initAdaper() {
        return new HolderBaseAdapter<>(activity,
                CollectAlbumHolder.class, R.layout.layout_collect_album_item, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                int position = (int) ob;
                // Saved so onActivityResult can tell which row the returned id belongs to.
                mPosition = position;
                Bundle bundle = new Bundle();
                bundle.putInt("id", adapter.getList().get(position).getId());
                // The request code 1929 is the one onActivityResult checks for.
                IntentUtils.goTo(activity, FragmentAlbum.this, AlbumDetailActivity.class, bundle, 1929);
            }
        }, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                cancleCollect((int) ob);
            }
        });
    }

    @Override
    protected void loadNetData() {
        // Asks the server for page number page + 1.
        new CollectAlbumAsync(true, (page + 1), activity, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                if (null != ob) {
                    DeleteHorizontalScrollView.clear();
                    // The result array holds the total page count at index 0 and the item list at
                    // index 1; for example, with page 2 and pageCount 3, 2 + 1 equals 3, so
                    // load-more is switched off.
                    Object[] obs = (Object[]) ob;
                    int pageCount = (int) obs[0];
                    if ((page + 1) == pageCount) {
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
    protected String getNotDataName() {
        return "您还没有收藏专题";
    }

    @Override
    protected void onItemClick(AlbumInfo item, int position) {
        super.onItemClick(item, position);
    }


    private void cancleCollect(final int position) {
        // The row index is captured when the swipe happens, and the callback removes whatever sits
        // at that index once the server answers.
        new DelCollectAsync(true, 0, adapter.getList().get(position).getId(), activity, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                // The isAdded check skips view updates if the response arrives after the fragment
                // is detached; a null response leaves the row in place.
                if (isAdded()) {
                    if (ob != null) {
                        adapter.getList().remove(position);
                        DeleteHorizontalScrollView.clear();
                        adapter.notifyDataSetChanged();
                        if (adapter.getCount() == 0) {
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
        // A cancelled return with no Intent, or any other request code, is ignored.
        if (requestCode == 1929 && null != data) {
            if (data.hasExtra("id") && data.hasExtra("state")) {
                // State 1 leaves the list as it is; any other value means the album should leave
                // the list.
                if (data.getIntExtra("state", 0) != 1) {
                    int _id = data.getIntExtra("id", 0);
                    // The size and id checks keep a stale mPosition from removing the wrong row.
                    // For example, if mPosition is 4 but only 3 items remain, the whole list is
                    // refreshed instead.
                    if (adapter.getList() != null && mPosition < adapter.getList().size() && _id == adapter.getList().get(mPosition).getId()) {
                        adapter.getList().remove(mPosition);
                        DeleteHorizontalScrollView.clear();
                        adapter.notifyDataSetChanged();
                        if (adapter.getCount() == 0) {
                            showNotData();
                        }//更新UI
                    } else {
                        autoRefresh();
                    }
                }
            }
        }
    }
}
