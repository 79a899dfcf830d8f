/*
 * Runs a paged keyword search for albums and shows the hits in the refreshable list inherited from
 * RefreshDataListViewActivity. A search starts in one of two ways: from a "keyWord" intent extra
 * when the screen opens, or from the keyboard's search action. Both set keyWord and call
 * loadNetData, which copies the keyword into the array shared with the adapter and requests server
 * page page + 1. The callback unpacks the page count and rows, turns load-more on or off, and
 * switches between the list and the no-data view. It then hands the rows to onComplete. The
 * inherited page counter is reset to 0 for each new search.
 */
package com.ixvavan.readbook.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.adapter.HolderBaseAdapter;
import com.ixvavan.readbook.adapter.OtherBaseAdapter;
import com.ixvavan.readbook.adapter.holder.SearchAlbumItemHolder;
import com.ixvavan.readbook.async.MoreAlbumSearchAsync;
import com.ixvavan.readbook.bean.AlbumInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.util.ViewUtils;

import java.util.ArrayList;

public class MoreAlbumSearchActivity extends RefreshDataListViewActivity<AlbumInfo> implements TextView.OnEditorActionListener {

	private ImageView ivDelete;
	private EditText etSearch;
	private TextView tvCancel;
	private LinearLayout llNoData;
	/**
	 * Single-slot array passed to HolderBaseAdapter by reference; loadNetData writes the current
	 * keyword into slot 0 before every request, so anything holding this array sees the keyword of
	 * the latest search.
	 */
	private Object[] objects = new Object[1];
	/**
	 * Starts empty and is set only from the intent extra or from a non-blank search entry.
	 */
	private String keyWord = "";
	
	@Override
	protected int getLayoutRes() {
		return R.layout.activity_more_album_search;
	}

	@Override
	protected int getListViewID() {
		return R.id.lv_more_album_search;
	}

	@Override
	protected OtherBaseAdapter<AlbumInfo> initAdaper() {
		return new HolderBaseAdapter<AlbumInfo>(this, SearchAlbumItemHolder.class, R.layout.layout_album_item, objects);
	}

	@Override
	protected void loadNetData() {
		objects[0] = keyWord;
		// page counts from zero here while the request counts from one, so page 0 asks for server
		// page 1.
		new MoreAlbumSearchAsync(true, page + 1, keyWord, MoreAlbumSearchActivity.this, new UpdateUi() {
			@SuppressWarnings("unchecked")
			@Override
			public void updateUI(Object ob) {
				if(ob != null){
					// The result must be an Object[] of {Integer page count, ArrayList of rows};
					// any other shape throws ClassCastException in these casts.
					Object[] obs = (Object[]) ob;
					int pageCount = (Integer) obs[0];
					ArrayList<AlbumInfo> albumInfos = (ArrayList<AlbumInfo>) obs[1];
					if(albumInfos != null && albumInfos.size() > 0){
						llNoData.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						// Load-more is disabled once the requested page equals the page count. For
						// example, with pageCount 3, page 1 requests page 2 and leaves it on, and
						// page 2 requests page 3 and turns it off.
						if(page + 1 == pageCount){
							listView.isLoadData(false);
						}else{
							listView.isLoadData(true);
						}
						onComplete(albumInfos, false);
					}else{
						// Only an empty first page shows the no-data view; onComplete ends the
						// refresh or load-more either way.
						if(page == 0){
							llNoData.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
						onComplete(albumInfos, false);
					}
				}else{
					// A null result is handled like an empty one: the no-data view appears only
					// for the first page, and onComplete(null) still ends the request.
					if(page == 0){
						llNoData.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
					onComplete(null, false);
				}
			}
		}).execute();
	}
	
	@Override
	protected void initView() {
		super.initView();
		ivDelete = get(R.id.iv_delete_search);
		etSearch = get(R.id.et_search);
		tvCancel = get(R.id.tv_cancel_search);
		etSearch.addTextChangedListener(Utils.getTextWatcher(etSearch, ivDelete));
		etSearch.setOnEditorActionListener(this);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitActvity();
			}
		});
		llNoData = get(R.id.ll_no_search_data);
		// Opening with a "keyWord" extra runs the search at once; without it the screen waits for
		// the user to type.
		if(getIntent() != null && getIntent().hasExtra("keyWord")){
			keyWord = getIntent().getStringExtra("keyWord");
			etSearch.setText(keyWord);
			// The clear icon is forced visible for the prefilled keyword, whatever the text
			// watcher did on setText.
			if(ivDelete.getVisibility() != View.VISIBLE){
				ivDelete.setVisibility(View.VISIBLE);
			}
			loadNetData();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the search action is consumed (returns true); other editor actions return false so
		// the default handling still runs.
		if(actionId == EditorInfo.IME_ACTION_SEARCH){
			keyWord = etSearch.getText().toString().trim();
			if(!Utils.strNullMeans(keyWord)){
				// Resetting page makes a new keyword fetch page 1 and lets an empty result show
				// the no-data view.
				page = 0;
				loadNetData();
				ViewUtils.hideInputMethod(etSearch);
			}else{
				Utils.Toast(this, "搜索关键字不能为空！");
			}
			return true;
		}
		return false;
	}
	
	@Override
	public void onItemClick(AlbumInfo entity, int position) {
		super.onItemClick(entity, position);
		Bundle bundle = new Bundle();
		bundle.putInt("id", entity.getId());
		// The album detail screen receives the album id under the "id" key.
		IntentUtils.goTo(this, AlbumDetailActivity.class, bundle);
	}
	
	@Override
	protected String getNotDataName() {
		return "没有相关搜索内容";
	}
	
	@Override
	protected int getNotDataImageRes() {
		return R.drawable.icon_search_3;
	}

}
