/*
 * Base fragment for a CustomListView with a pull-to-refresh header and a load-more footer. A
 * subclass supplies the list view id, the adapter and loadNetData, and must call onComplete once
 * for every request it starts. The flags isRefresh and isLoadNet gate new requests: onRefresh and
 * onLoadMore start a load only while their flag is true, clear it when they start, and onComplete
 * sets both back. page decides whether a result replaces the list or is appended. isFirstLoad
 * coordinates the deferred first load between setUserVisibleHint and onActivityCreated.
 */
package com.ixvavan.readbook.fragment;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.ixvavan.readbook.adapter.OtherBaseAdapter;
import com.ixvavan.readbook.publics.loadlistview.CustomListView;
import com.ixvavan.readbook.publics.loadlistview.OnScrollLoadDataCallBack;
import com.ixvavan.readbook.publics.util.Utils;

import java.util.List;

/**
 * 支持下拉刷新上拉加载的LISTVIEW fragment
 *
 */
public abstract class RefreshDataListViewFragment<T> extends BaseFragment implements OnScrollLoadDataCallBack, AdapterView.OnItemClickListener {

    protected CustomListView listView;
    protected OtherBaseAdapter<T> adapter;
    /**
     * True when no refresh is in flight. It is cleared in onRefresh and reset in onComplete.
     */
    protected boolean isRefresh = true;
    /**
     * Time when the last refresh started, used only in refresh-cache mode.
     */
    protected long refreshTime;
    /**
     * Number of pages loaded with data. At 0 the next result replaces the list instead of being
     * appended.
     */
    protected int page = 0;
    /**
     * Tracks whether the empty state is showing, so the views are switched back only on the
     * transition to having data.
     */
    private boolean isNotHaveData;
    protected boolean isLoadNet = true;//是否可加载网络
    /**0从来没加载过 1第一次未准备好 2第一次加载数据完毕*/
    protected int isFirstLoad = 0;

    /**
     * 布局ID
     * @return
     */
    protected abstract int getListViewID();

    /**
     * Called at most once, through getAdaper, which caches the result in adapter.
     */
    protected abstract OtherBaseAdapter<T> initAdaper();

    /**
     * 第一次加载数据
     * @param isToast 是否提示等待
     */
    protected void firstLoadData(boolean isToast){}

    @Override
    protected void initView(View layout) {
        // The layout must contain a CustomListView with this id. setAdapter below is what first
        // creates the adapter.
        listView = (CustomListView)layout.findViewById(getListViewID());
        listView.setOnItemClickListener(this);
        if(isLoadData()){
            initFooterView();
        }
        if(isRefresh()){
            initHeaderView();
        }
        listView.setOnScrollCallBack(this);
        if(isInitAdapter()){
            setAdapter();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            // If the fragment becomes visible before its layout exists, state 1 defers the first
            // load to onActivityCreated. Either way, firstLoadData(true) runs only once.
            if(isFirstLoad == 0){
                if(layout != null){
                    isFirstLoad = 2;
                    firstLoadData(true);
                }else{
                    isFirstLoad = 1;
                }
            }else if(isFirstLoad == 2 && adapter != null && adapter.getCount() == 0){
                firstLoadData(false);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(isFirstLoad == 1){
            isFirstLoad = 2;
            firstLoadData(true);
        }
    }

    public void setAdapter(){
        listView.setAdapter(getAdaper());
    }

    protected void initFooterView(){
        listView.initFooterView();
    }

    protected void initHeaderView(){
        listView.initHeaderView();
        listView.refreshTime();
    }

    /**
     * 自动刷新
     */
    public void autoRefresh(){
        // Subclasses call this when a local change cannot be applied row by row.
        listView.isLoad(true);
        listView.refreshData();
    }

    protected OtherBaseAdapter<T> getAdaper(){
        // The adapter is created lazily, so onComplete works even when isInitAdapter returns
        // false. onItemClick, however, reads the field directly.
        if(adapter == null){
            adapter = initAdaper();
        }
        return adapter;
    }

    /**
     * 是否是下拉刷新模式
     * @return
     */
    protected boolean isRefresh(){
        return true;
    }

    /**
     * 是否是上拉刷新模式
     * @return
     */
    protected boolean isLoadData(){
        return true;
    }

    @Override
    public void onRefresh() {
        if(isRefresh){
            if(isRefreshCache()){
                // In cache mode, a pull made within 2 minutes (120000 ms) of the last refresh only
                // closes the header. For example, a pull after 90 s loads nothing, while one after
                // 150 s reloads page 0.
                if(System.currentTimeMillis() - refreshTime <= 2 * 60 * 1000){
                    refreshHeadView(true);
                }else{
                    isRefresh = false;
                    // Resetting page to 0 makes onComplete replace the list rather than append to
                    // it.
                    page = 0;
                    refreshTime = System.currentTimeMillis();
                    loadNetData();
                }
            }else{
                isRefresh = false;
                page = 0;
                refreshTime = System.currentTimeMillis();
                loadNetData();
            }
        }
    }

    /**
     * 按X分钟刷新模式
     * @return
     */
    protected boolean isRefreshCache(){
        return false;
    }

    protected boolean isInitAdapter(){
        return true;
    }

    /**
     * 显示没有数据
     */
    protected void showNotData(){
        listView.showNoHaveDataLayout(getNotDataImageRes(), getNotDataName(), getImageResWidthHeight());
    }

    /**
     * 没有数据提示语，返回为NULL，则不显示
     * @return
     */
    protected String getNotDataName(){
        return null;
    }

    /**
     * 没有数据背景图
     * @return 返回为0不显示特殊图片
     */
    protected int getNotDataImageRes(){
        return 0;
    }

    /**
     * 图片长宽
     */
    protected PointF getImageResWidthHeight(){
        return null;
    }

    /**
     * 有数据显示
     */
    protected void showHaveData(){
        listView.hideNotDataLayout();
    }

    /**
     * 处理没数据时进行提示布局
     * @return
     */
    protected View getNotDataView(){
        return null;
    }

    /**
     * 处理有数据时显示界面布局
     * @return
     */
    protected View getHaveDataView(){
        return null;
    }

    protected void onComplete(final List<T> listdata, boolean isNetError){
        boolean isHaveData = listdata != null && listdata.size() > 0;
        // page 0 means a first load or a refresh. The result either replaces the rows or shows the
        // empty state.
        if(page == 0){
            if(!isHaveData){
                //没有数据处理
                if(getNotDataView() != null){
                    getNotDataView().setVisibility(View.VISIBLE);
                }
                if(getHaveDataView() != null){
                    getHaveDataView().setVisibility(View.GONE);
                }
                isNotHaveData = true;
                // The adapter is given the empty result only if it exists and still holds rows
                // from an earlier load.
                if(adapter != null && adapter.getCount() > 0){
                    getAdaper().setList(listdata);
                }
                showNotData();
            }else{
                // The empty views are swapped back only when the previous first-page result was
                // empty.
                if(isNotHaveData){
                    isNotHaveData = false;
                    if(getNotDataView() != null){
                        getNotDataView().setVisibility(View.GONE);
                    }
                    if(getHaveDataView() != null){
                        getHaveDataView().setVisibility(View.VISIBLE);
                    }
                    showHaveData();
                }
                getAdaper().setList(listdata);
                listView.showFooterTopMargin(true);
            }
            // The header is closed for the first page whether or not data arrived.
            refreshHeadView(true);
        }else{
            // For load-more, the footer text is updated at once, the footer is reset after 700 ms,
            // and the rows are appended after 1000 ms. page has already been advanced by then.
            listView.refreshFooterInfo(true);
            layout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.refreshFooterView();
                }
            }, 700);
            layout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(isHaveData){
                        getAdaper().addList(listdata);
                        listView.showFooterTopMargin(false);
                    }
                }
            }, 1000);
        }
        // page counts the pages loaded, so after an empty or failed page the next load asks for
        // the same page again.
        if(isHaveData){
            page++;
        }
        // Both gates reopen even after a failure or an empty page, so the user can retry.
        isLoadNet = true;
        isRefresh = true;
    }

    protected void refreshHeadView(boolean isOk){
        listView.refreshHeadView(isOk);
    }

    @Override
    public void onLoadMore() {
        if(isLoadNet){
            // Clearing the flag blocks further load-more requests until onComplete runs.
            isLoadNet = false;
            loadNetData();
        }
    }

    @Override
    public void downData() {

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int postion, long id) {
        // The click is handled only when Utils.isNotFastDoubleClick() returns true.
        if(Utils.isNotFastDoubleClick()){
            // List positions include header rows. For example, with one header a tap at position 3
            // is item 2. The bounds check also ignores taps on header and footer rows.
            int pos = postion - listView.getHeaderViewsCount();
            if(pos >= 0 && pos < adapter.getCount()){
                onItemClick(adapter.getItem(pos), pos);
            }
        }
    }

    protected void onItemClick(T data, int position){}

    /**
     * 网络加载
     */
    protected abstract void loadNetData();
}
