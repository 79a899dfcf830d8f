/*
 * Runs a keyword search inside one book and lists the matching chapters page by page. The book id
 * and a type value come from the launching intent. A keyword either arrives as an intent extra,
 * which starts a search at once, or comes from the search action on the text box. loadNetData
 * requests the next page through SearchChapterAsync, hands the chapters to the inherited list
 * handling, turns further paging on or off from the page count, and writes the result count into
 * the header text. Tapping a result either returns the keyword and chapter id to the caller or
 * opens the chapter's web address, depending on type.
 */
package com.ixvavan.readbook.activity;

import android.content.Intent;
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
import com.ixvavan.readbook.adapter.holder.SearchInBookItemHolder;
import com.ixvavan.readbook.async.SearchChapterAsync;
import com.ixvavan.readbook.bean.SearchChapterBean;
import com.ixvavan.readbook.bean.SearchChapterInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.util.ViewUtils;
import com.ixvavan.readbook.txtreader.ui.ReadbookWebActivity;

/**
 * 在书中进行搜索
 */
public class SearchInBookActivity extends RefreshDataListViewActivity<SearchChapterBean> implements TextView.OnEditorActionListener {

    //搜索关键字
    private String keyWord = "";

    private EditText etSearch;
    private ImageView ivDelete;
    /**
     * The same array instance is given to the adapter as its extra arguments, so loadNetData
     * writing the current keyword into slot 0 updates what the adapter holds without rebuilding
     * it.
     */
    private Object[] objects = new Object[1];
    private LinearLayout llNoData;
    private TextView tvResult, tvCancel;
    private String bookId;//当前书的id,用于搜索当前书中的关键字
    private String type;//搜索过来的格式 书籍or网络

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_search_in_book;
    }

    @Override
    protected int getListViewID() {
        return R.id.lv_search_in_book;
    }

    @Override
    protected OtherBaseAdapter<SearchChapterBean> initAdaper() {
        return new HolderBaseAdapter<>(this, SearchInBookItemHolder.class,R.layout.layout_search_in_book_item,objects);
    }

    @Override
    protected void loadNetData() {
        objects[0] = keyWord;
        // page counts from 0 here while the request asks for page + 1, so the first search asks
        // for page 1.
        new SearchChapterAsync(false, keyWord, bookId, page + 1, this, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                if (ob == null) {
                    Utils.Toast(SearchInBookActivity.this, "SearchChapterAsync result null");
                } else {
                    // The result is an Object array with the page count as an Integer in slot 0
                    // and a SearchChapterInfo in slot 1.
                    Object[] obs = (Object[]) ob;
                    int pageCount = (Integer) obs[0];
                    // Paging stops when the page just requested is the last one: with pageCount 3,
                    // requesting page 3 (page is 2) turns loading more off, while pages 1 and 2
                    // leave it on.
                    if (page + 1 == pageCount) {
                        listView.isLoadData(false);
                    } else
                        listView.isLoadData(true);
                    tvResult.setVisibility(View.VISIBLE);
                    SearchChapterInfo searchChapterInfo = (SearchChapterInfo) obs[1];
                    onComplete(searchChapterInfo.getSearchChapterBeanList(), false);
                    // The count is passed a second time as its own string so only that substring
                    // is coloured blue; with a count of 12, only "12" is coloured.
                    Utils.setTextContentColor(tvResult,"包含“"+keyWord+"”的搜索结果共有"+searchChapterInfo.getCount()+"条",""+searchChapterInfo.getCount(),getResources().getColor(R.color.text_blue));
                }

            }
        }).execute();
    }

    @Override
    protected void initView() {
        super.initView();
        bookId = getIntent().getStringExtra("book_id");
        type = getIntent().getStringExtra("type");
        tvResult = get(R.id.tv_search_in_book);
        ivDelete = get(R.id.iv_delete_search);
        etSearch = get(R.id.et_search);
        tvCancel = get(R.id.tv_cancel_search);
        etSearch.addTextChangedListener(Utils.getTextWatcher(etSearch, ivDelete));
        etSearch.setOnEditorActionListener(this);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns result code 10 with no intent; onItemClick also uses 10 but
                // attaches data, so the caller can tell the two apart by whether data is present.
                setResult(10,null);
                finish();
            }
        });
        tvResult.setVisibility(View.GONE);
        llNoData = get(R.id.ll_no_search_data);

        // A keyword passed by the caller fills the box and starts a search right away, without
        // waiting for the search action.
        if (getIntent()!=null && getIntent().hasExtra("keyWord")){
            keyWord = getIntent().getStringExtra("keyWord");
            etSearch.setText(keyWord);
            // The clear icon is shown explicitly because the box already holds text.
            if (ivDelete.getVisibility()!=View.VISIBLE){
                ivDelete.setVisibility(View.VISIBLE);
            }
            loadNetData();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean flag = false;
        // Only the search action is handled. It returns true even when the keyword is empty, which
        // consumes the action; every other action returns false and keeps its default behaviour.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            keyWord = etSearch.getText().toString().trim();
            if (!Utils.strNullMeans(keyWord)) {
                // A new keyword restarts from the first page instead of continuing the previous
                // search's paging.
                page = 0;
                loadNetData();
                ViewUtils.hideInputMethod(etSearch);
            } else {
                Utils.Toast(this, "搜索关键字不能为空！");
            }
            flag = true;
        }
        return flag;
    }

    @Override
    public void onItemClick(SearchChapterBean entity, int position) {
        super.onItemClick(entity, position);
        // For "book", the keyword and chapter id go back to the caller as the result and this
        // screen closes; any other type opens the entry's web address in ReadbookWebActivity and
        // leaves this screen open.
        if (type.equals("book")){
            Intent intent = new Intent();
            intent.putExtra("kw",keyWord);
            intent.putExtra("chapterId",entity.getId());
            setResult(10,intent);
            finish();
        }else{
            Bundle bundle = new Bundle();
            bundle.putString("url",entity.getWeb());
            IntentUtils.goTo(SearchInBookActivity.this,ReadbookWebActivity.class,bundle);
        }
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
