/*
 * Full-screen list of reading notes built on RefreshDataListViewActivity. Each BookBean row is
 * drawn by NotesHolder with the item_book_home layout. The title comes from the "title" extra.
 * loadNetData builds ten identical BookBean entries in memory and hands them to onComplete, and
 * initView calls it once when the screen is set up.
 */
package com.ixvavan.readbook.activity;

import android.os.Bundle;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.adapter.HolderBaseAdapter;
import com.ixvavan.readbook.adapter.OtherBaseAdapter;
import com.ixvavan.readbook.adapter.holder.NotesHolder;
import com.ixvavan.readbook.bean.BookBean;
import com.ixvavan.readbook.publics.view.CurrencyTitleBarLayout;

import java.util.ArrayList;

/**
 * 读书札记更多
 */
public class NotesMoreActivity extends RefreshDataListViewActivity<BookBean> {
    
    private CurrencyTitleBarLayout cb;
    
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_notes_more;
    }
    
    @Override
    protected int getListViewID() {
        return R.id.lv_notes;
    }
    
    @Override
    protected OtherBaseAdapter<BookBean> initAdaper() {
        return new HolderBaseAdapter<BookBean>(this, NotesHolder.class, R.layout.item_book_home);
    }
    
    @Override
    protected void loadNetData() {
        ArrayList<BookBean> datas = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            BookBean nb = new BookBean();
            nb.setName("道咸以来朝野杂记");
            nb.setAuthor("崇彝");
            nb.setDynasty("清");
            nb.setIntro("记载清道光、咸丰以来，直到二十世纪三十年代北京的掌故旧闻的笔记。");
            nb.setImage("");
            datas.add(nb);
        }
        onComplete(datas, false);
    }
    
    @Override
    protected void initView() {
        // The base class sets up the list and adapter first, so onComplete has a list to fill when
        // loadNetData runs below.
        super.initView();
        cb = CurrencyTitleBarLayout.get(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            cb.setTitleName(bundle.getString("title"));
        }
        loadNetData();
    }
}
