/*
 * Search screen that looks up books and albums for a keyword submitted with the keyboard's search
 * action. loadData runs SearchAsync, and its callback parses a JSON object holding "book" and
 * "album" arrays. Each non-empty array fills its own list section, and a no-data layout is shown
 * when both arrays are empty or absent. The keyword is shared two ways: objects[0] passes it to
 * the row holders, and the keyWord field passes it to the "more" screens. Tapping a row opens the
 * book or album detail screen with that row's id.
 */
package com.ixvavan.readbook.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.adapter.HolderBaseAdapter;
import com.ixvavan.readbook.adapter.holder.SearchAlbumItemHolder;
import com.ixvavan.readbook.adapter.holder.SearchBookItemHolder;
import com.ixvavan.readbook.async.SearchAsync;
import com.ixvavan.readbook.bean.AlbumInfo;
import com.ixvavan.readbook.bean.SearchBookInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.util.ViewUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener, View.OnClickListener, AdapterView.OnItemClickListener{

	private EditText etSearch;
	private TextView tvCancel;
	private ImageView ivDelete;
	private ListView lvBookSearch;//搜索的馆藏图书
	private ListView lvAlbumSearch;//搜索的专辑结果
	private LinearLayout llNoData;
	private ScrollView slvSearchResult;
	private LinearLayout llBookResult;
	private LinearLayout llAlbumResult;
	private TextView tvMoreBook;
	private TextView tvMoreAlbum;
	/**
	 * The same array instance is handed to both adapters, so writing objects[0] updates what every
	 * holder sees.
	 */
	private Object[] objects = new Object[1];//传给列表holder的共用参数（搜索关键字）

	/**
	 * Holds the last keyword read on a search action; it is null until the first one.
	 */
	private String keyWord;
	private HolderBaseAdapter<SearchBookInfo> bookAdapter;
	private HolderBaseAdapter<AlbumInfo> albumAdapter;
	
	@Override
	protected int getLayoutRes() {
		return R.layout.activity_search;
	}

	@Override
	protected void initView() {
		ivDelete = get(R.id.iv_delete_search);
		etSearch = get(R.id.et_search);
		tvCancel = get(R.id.tv_cancel_search);
		tvCancel.setOnClickListener(this);
		etSearch.addTextChangedListener(Utils.getTextWatcher(etSearch, ivDelete));
		etSearch.setOnEditorActionListener(this);
		lvBookSearch = get(R.id.lv_book_search);
		lvAlbumSearch = get(R.id.lv_album_search);
		lvBookSearch.setOnItemClickListener(this);
		lvAlbumSearch.setOnItemClickListener(this);
		llNoData = get(R.id.ll_no_search_data);
		slvSearchResult = get(R.id.slv_search_result);
		llBookResult = get(R.id.ll_book_search_result);
		llAlbumResult = get(R.id.ll_album_search_result);
		tvMoreBook = get(R.id.tv_more_book_search);
		tvMoreAlbum = get(R.id.tv_more_album_search);
		tvMoreBook.setOnClickListener(this);
		tvMoreAlbum.setOnClickListener(this);
	}
	
	/**
	 *加载馆藏图书和专辑 
	 */
	private void loadData(String keyWord){
		// The keyword is stored before the request, so holders built in the callback see the
		// current search.
		objects[0] = keyWord;
		new SearchAsync(false, keyWord, this, new UpdateUi() {
			@Override
			public void updateUI(Object ob) {
				try {
					// The callback casts its result to String. On JSONException the trace is
					// printed and the views keep their previous state.
					JSONObject jo = new JSONObject((String)ob);
					if(jo!=null){
						JSONArray bookArray = jo.optJSONArray("book");
						JSONArray albumArray = jo.optJSONArray("album");
						//无数据
						if((bookArray==null||bookArray.length()<=0)&&(albumArray==null||albumArray.length()<=0)){
							llNoData.setVisibility(View.VISIBLE);
							slvSearchResult.setVisibility(View.GONE);
							return;
						}
						llNoData.setVisibility(View.GONE);
						slvSearchResult.setVisibility(View.VISIBLE);
						
						if((bookArray!=null)&&(bookArray.length()>0)){
							llBookResult.setVisibility(View.VISIBLE);
							ArrayList<SearchBookInfo> li = new ArrayList<SearchBookInfo>();
							for (int i = 0; i < bookArray.length(); i++) {
								SearchBookInfo bookInfo = new SearchBookInfo();
								// optInt and optString give 0 and an empty string for missing
								// keys, so incomplete items still produce rows.
								JSONObject jsonObject = bookArray.optJSONObject(i);
								bookInfo.setId(jsonObject.optInt("id"));
								bookInfo.setAuthor(jsonObject.optString("author"));
								bookInfo.setName(jsonObject.optString("name"));
								bookInfo.setDynasty(jsonObject.optString("dynasty"));
								bookInfo.setIntro(jsonObject.optString("intro"));
								bookInfo.setImage(jsonObject.optString("image"));
								bookInfo.setResult(jsonObject.optInt("result"));
								bookInfo.setPossess(jsonObject.optString("possess"));
								bookInfo.setFavorite(jsonObject.optString("favorite"));
								li.add(bookInfo);
							}
							// Each search builds a new adapter and sets it on the list instead of
							// refilling the previous one.
							bookAdapter = new HolderBaseAdapter<SearchBookInfo>(SearchActivity.this, SearchBookItemHolder.class, R.layout.layout_search_book_item, objects);
							bookAdapter.setList(li);
							lvBookSearch.setAdapter(bookAdapter);
						}else{
							llBookResult.setVisibility(View.GONE);
						}
						
						if((albumArray!=null)&&(albumArray.length()>0)){
							llAlbumResult.setVisibility(View.VISIBLE);
							ArrayList<AlbumInfo> li = new ArrayList<AlbumInfo>();
							for (int i = 0; i < albumArray.length(); i++) {
								AlbumInfo albumInfo = new AlbumInfo();
								JSONObject jsonObject = albumArray.optJSONObject(i);
								albumInfo.setId(jsonObject.optInt("id"));
								albumInfo.setTitle(jsonObject.optString("title"));
								albumInfo.setIntro(jsonObject.optString("intro"));
								albumInfo.setImage(jsonObject.optString("image"));
								li.add(albumInfo);
							}
							// Albums reuse the album row layout with SearchAlbumItemHolder and
							// share the same keyword array.
							albumAdapter = new HolderBaseAdapter<AlbumInfo>(SearchActivity.this, SearchAlbumItemHolder.class, R.layout.layout_album_item, objects);
							albumAdapter.setList(li);
							lvAlbumSearch.setAdapter(albumAdapter);
						}else{
							// A section is hidden when its array is empty, even though the other
							// section may show results.
							llAlbumResult.setVisibility(View.GONE);
						}
					}else{
						llNoData.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).execute();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The method returns true only for the search action, so other editor actions keep their
		// default handling. An empty keyword is still consumed and answered with a toast.
		boolean isOk = false;
		if(actionId == EditorInfo.IME_ACTION_SEARCH){
			isOk = true;
			// The trimmed text is stored even when empty, and it is read later by the "more"
			// buttons.
			keyWord = etSearch.getText().toString().trim();
			if(!Utils.strNullMeans(keyWord)){
				loadData(keyWord);
				// The keyboard is hidden only when a search actually starts.
				ViewUtils.hideInputMethod(etSearch);
			}else{
				Utils.Toast(this, "搜索关键字不能为空！");
			}
		}
		return isOk;
	}

	@Override
	public void onClick(View v) {
		if(Utils.isNotFastDoubleClick()){
			if(v==tvMoreBook){
				Bundle bundle = new Bundle();
				// The more screens receive keyWord as last read, which may be empty or null if no
				// search has run.
				bundle.putString("keyWord", keyWord);
				IntentUtils.goTo(this, MoreBookSearchActivity.class, bundle);
			} else if(v==tvMoreAlbum){
				Bundle bundle = new Bundle();
				bundle.putString("keyWord", keyWord);
				IntentUtils.goTo(this, MoreAlbumSearchActivity.class, bundle);
			}else if(v==tvCancel){
				exitActvity();
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The parent list decides which adapter and detail screen apply. The position is used
		// directly as the adapter index.
		if(parent==lvBookSearch){
			//馆藏图书列表
			Bundle bundle = new Bundle();
			bundle.putInt("id", bookAdapter.getItem(position).getId());
			IntentUtils.goTo(this, BookDetailActivity.class, bundle);
		}else if(parent==lvAlbumSearch){
			//精品专辑列表
			Bundle bundle = new Bundle();
			bundle.putInt("id", albumAdapter.getItem(position).getId());
			IntentUtils.goTo(this, AlbumDetailActivity.class, bundle);
		}
	}

}
