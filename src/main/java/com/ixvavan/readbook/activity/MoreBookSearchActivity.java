/*
 * Runs a paged keyword search for books and lists the results in the refreshable list from
 * RefreshDataListViewActivity. The keyword comes either from a "keyWord" intent extra at startup
 * or from the keyboard's search action. Both routes set keyWord and call loadNetData, which stores
 * the keyword in the adapter's shared array and requests server page page + 1. The callback reads
 * the page count and rows, sets load-more, toggles the list against the no-data layout and passes
 * the rows to onComplete. Starting a new search resets the inherited page counter to 0.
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
import com.ixvavan.readbook.adapter.holder.SearchBookItemHolder;
import com.ixvavan.readbook.async.MoreBookSearchAsync;
import com.ixvavan.readbook.bean.SearchBookInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.util.ViewUtils;

import java.util.ArrayList;

public class MoreBookSearchActivity extends RefreshDataListViewActivity<SearchBookInfo> implements TextView.OnEditorActionListener {

	private ImageView ivDelete;
	private EditText etSearch;
	private TextView tvCancel;
	private LinearLayout llNoData;
	/**
	 * One-element array given to HolderBaseAdapter by reference; slot 0 is overwritten with the
	 * current keyword before every request, so holders of this array always see the latest search
	 * term.
	 */
	private Object[] objects = new Object[1];
	/**
	 * Empty until set from the intent extra or from a non-blank search entry.
	 */
	private String keyWord = "";
	
	@Override
	protected int getLayoutRes() {
		return R.layout.activity_more_book_search;
	}

	@Override
	protected int getListViewID() {
		return R.id.lv_more_book_search;
	}

	@Override
	protected OtherBaseAdapter<SearchBookInfo> initAdaper() {
		return new HolderBaseAdapter<SearchBookInfo>(this, SearchBookItemHolder.class, R.layout.layout_search_book_item, objects);
	}

	@Override
	protected void loadNetData() {
		objects[0] = keyWord;
		// The request is one-based while page is zero-based: page 0 fetches server page 1, and
		// page 1 fetches page 2.
		new MoreBookSearchAsync(true, page + 1, keyWord, MoreBookSearchActivity.this, new UpdateUi() {
			@SuppressWarnings("unchecked")
			@Override
			public void updateUI(Object ob) {
				if(ob != null){
					// The callback expects an Object[] holding {Integer page count, ArrayList of
					// SearchBookInfo}; any other layout fails these casts with ClassCastException.
					Object[] obs = (Object[]) ob;
					int pageCount = (Integer) obs[0];
					ArrayList<SearchBookInfo> bookInfos = (ArrayList<SearchBookInfo>) obs[1];
					if(bookInfos != null && bookInfos.size() > 0){
						llNoData.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						// When the requested page equals the page count there is nothing more to
						// load. For example, pageCount 2 with page 1 requests page 2 and disables
						// load-more.
						if(page + 1 == pageCount){
							listView.isLoadData(false);
						}else{
							listView.isLoadData(true);
						}
						onComplete(bookInfos, false);
					}else{
						// Only an empty first page shows the no-data view; onComplete ends the
						// refresh or load-more either way.
						if(page == 0){
							llNoData.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
						onComplete(bookInfos, false);
					}
				}else{
					// A null result is treated like an empty page: the no-data layout appears only
					// when nothing was loaded yet, and onComplete(null) closes the request.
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
		// A "keyWord" extra triggers an immediate search; otherwise the screen only waits for
		// input.
		if(getIntent() != null && getIntent().hasExtra("keyWord")){
			keyWord = getIntent().getStringExtra("keyWord");
			etSearch.setText(keyWord);
			// Makes sure the clear icon shows for the prefilled text, whatever the text watcher
			// did on setText.
			if(ivDelete.getVisibility() != View.VISIBLE){
				ivDelete.setVisibility(View.VISIBLE);
			}
			loadNetData();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Consumes only the search action; any other action returns false and falls through to
		// default handling.
		if(actionId == EditorInfo.IME_ACTION_SEARCH){
			keyWord = etSearch.getText().toString().trim();
			if(!Utils.strNullMeans(keyWord)){
				// A new keyword restarts from the first page, so an empty result can show the
				// no-data layout.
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
	public void onItemClick(SearchBookInfo entity, int position) {
		super.onItemClick(entity, position);
		Bundle bundle = new Bundle();
		bundle.putInt("id", entity.getId());
		// The book detail screen gets the book id under the "id" key.
		IntentUtils.goTo(this, BookDetailActivity.class, bundle);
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
