/*
 * Base activity for list screens built on CustomListView, with pull-to-refresh at the top and
 * load-more at the bottom. initView finds the list and registers this activity as its item-click
 * and scroll callback. Depending on the hooks, it also adds the footer and header and sets the
 * adapter. The subclass's loadNetData fetches the page held in page and must report back through
 * onComplete. onComplete either replaces or appends rows, switches between the empty and has-data
 * layouts, advances page, and reopens the isRefresh and isLoadNet gates. onRefresh and onLoadMore
 * close those gates before calling loadNetData, so repeated triggers are ignored until onComplete
 * runs.
 */
package com.ixvavan.readbook.activity;

import android.graphics.PointF;
import android.view.View;
import android.widget.AdapterView;

import com.ixvavan.readbook.adapter.OtherBaseAdapter;
import com.ixvavan.readbook.publics.loadlistview.CustomListView;
import com.ixvavan.readbook.publics.loadlistview.OnScrollLoadDataCallBack;
import com.ixvavan.readbook.publics.util.Utils;

import java.util.List;

public abstract class RefreshDataListViewActivity<T> extends BaseActivity implements OnScrollLoadDataCallBack, AdapterView.OnItemClickListener {
	protected CustomListView listView;
	protected boolean isRefresh = true;//判断是否能刷新
	/**
	 * Index of the next page to request; 0 means a first-page load, which replaces rows instead of
	 * appending them.
	 */
	protected int page = 0;
	/**
	 * Time of the last real reload, compared against the cache window in onRefresh.
	 */
	protected long refreshTime;
	protected OtherBaseAdapter<T> adapter;
	protected boolean isLoadNet = true; //判断是否允许加载网络数据
	/**
	 * Set after an empty first page so the next non-empty first page restores the data views once.
	 */
	private boolean isNotHaveData;
	
	/**
	 * 列表控件的id
	 */
	protected abstract int getListViewID();
	/**
	 * 适配器
	 */
	protected abstract OtherBaseAdapter<T> initAdaper();
	protected abstract void loadNetData();
	@Override
	protected void initView() {
		// The id from getListViewID must belong to a CustomListView, or this cast throws
		// ClassCastException.
		listView = (CustomListView)findViewById(getListViewID());
		listView.setOnItemClickListener(this);
		if(isLoadData()){
			initFooterView();
		}
		if(isRefresh()){
			initHeaderView();
		}
		listView.setOnScrollCallBack(this);
		// When a subclass returns false from isInitAdapter, it must call setAdapter itself later.
		if(isInitAdapter()){
			setAdapter();
		}
	}
	/**
	 * 是否初始化适配器
	 */
	protected boolean isInitAdapter(){
		return true;
	}
	public void setAdapter() {
		listView.setAdapter(getAdaper());
	}
	/**
	 * 初始化底部加载
	 */
	protected void initFooterView() {
		listView.initFooterView();
	}
	
	/**
	 * 初始化顶部下拉刷新
	 */
	protected void initHeaderView() {
		listView.initHeaderView();
		listView.refreshTime();
	}
	/**
	 * 自动刷新
	 */
	public void autoRefresh(){
		listView.isLoad(true);//去除底部加载更多
		listView.refreshData();
	}
	/**
	 * 适配器
	 */
	protected OtherBaseAdapter<T> getAdaper(){
		// The adapter is created lazily on first use, and every later call returns the same
		// instance.
		if(adapter==null){
			adapter = initAdaper();
		}
		return adapter;
	}
	/**
	 *当前页面是否有下拉刷新
	 */
	protected boolean isRefresh(){
		return true;
	}
	/**
	 * 当前页面是否有加载更多
	 */
	protected boolean isLoadData(){
		return true;
	}

	@Override
	public void onRefresh() {//下拉刷新
		if(isRefresh){
			// The window is 1000*60*2 = 120000 ms. With caching on, a pull 90 s after a reload
			// only resets the header, while a pull after 130 s reloads from page 0. The default
			// isRefreshCache is false, so by default every pull reloads.
			if(isRefreshCache()&&System.currentTimeMillis()-refreshTime<=1000*60*2){//2分钟以内刷新，只需要刷新时间
				refreshHeadView(true);
			}else{
				// Closing the gate drops further pulls until onComplete reopens it.
				isRefresh = false;
				page = 0;
				refreshTime = System.currentTimeMillis();
				loadNetData();
			}
		}
	}
	protected boolean isRefreshCache(){
		return false;
	}
	/**
	 * 显示没数据
	 */
	protected void showNotData(){
		listView.showNoHaveDataLayout(getNotDataImageRes(),getNotDataName(),getImageResWidthHeight());
	}
	/**
	 * 当没有数据时的显示文字
	 */
	protected String getNotDataName(){
		return null;
	}
	/**
	 * 背景图片的大小,根据数据宽高，如果为null，则使用默认的
	 */
	protected PointF getImageResWidthHeight(){
		return null;
	}
	/**
	 * 当没有数据时的显示图片
	 */
	protected int getNotDataImageRes(){
		return 0;
	}
	/**
	 * 显示有数据
	 */
	protected void showHaveData(){
		listView.hideNotDataLayout();
	}
	/**
	 * 没有数据的布局
	 */
	protected View getNotDataView(){
		return null;
	}
	/**
	 * 有数据的布局
	 */
	protected View getHaveDataView(){
		return null;
	}
	/**
	 * 请求数据完毕后
	 * @param isNetError
	 */
	protected void onComplete(final List<T> listdata,boolean isNetError){
		// A null list is treated the same as an empty one.
		final  boolean hasData = (listdata!=null&&listdata.size()>0);
		if(page==0){
			if(!hasData){
				if(getNotDataView()!=null){
					getNotDataView().setVisibility(View.VISIBLE);
				}
				if(getHaveDataView()!=null){
					getHaveDataView().setVisibility(View.GONE);
				}
				isNotHaveData = true;
				// On an empty first page, existing rows are cleared only if the adapter exists and
				// currently holds any.
				if(adapter!=null&&adapter.getCount()>0){
					getAdaper().setList(listdata);
				}
				showNotData();
			}else{
				if(isNotHaveData){
					isNotHaveData = false;
					if(getNotDataView()!=null){
						getNotDataView().setVisibility(View.GONE);
					}
					if(getHaveDataView()!=null){
						getHaveDataView().setVisibility(View.VISIBLE);
					}
					showHaveData();
				}
				getAdaper().setList(listdata);
				listView.showFooterTopMargin(true);
			}
			refreshHeadView(true);
		}else{
			listView.refreshFooterInfo(true);
			// The footer is reset at 700 ms, and the new rows are appended afterwards at 1000 ms.
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.refreshFooterView();
				}
			}, 700);
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// hasData is captured as final, so an empty later page only resets the footer
					// and adds no rows.
					if(hasData){
						getAdaper().addList(listdata);
						listView.showFooterTopMargin(false);
					}
				}
			}, 1000);
		}
		// page counts the pages loaded, so an empty or failed page is asked for again next time.
		if(hasData){
			page++;
		}
		// Both gates reopen on every completion, whether or not data arrived; isNetError is not
		// read here.
		isRefresh = true;
		isLoadNet = true;
	}
	/**
	 * 刷新头部
	 * @param success
	 */
	protected void refreshHeadView(boolean success){
		listView.refreshHeadView(success);
	}
	@Override
	public void downData() {
		
	}
	@Override
	public void onLoadMore() {
		if(isLoadNet){
			// Clearing the flag first stops repeated scroll callbacks from starting parallel
			// loads.
			isLoadNet = false;
			loadNetData();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if(Utils.isNotFastDoubleClick()){
			// Header rows shift list positions. With one header, a click at 3 maps to item 2, and
			// a click on the header maps to -1, which is ignored.
			position = position - listView.getHeaderViewsCount();
			if(position>=0&&getAdaper().getCount()>position){
				onItemClick(getAdaper().getItem(position),position);
			}
		}
	}
	public void onItemClick(T entity,int position){}
}
