/*
 * Loads one page of a book list for a HistoryView, sending the model's id and sort order with the
 * requested page and storing the returned BookInfo for the view to read through getInfo.
 */
package com.ixvavan.readbook.presenter;

import android.content.Context;
import android.content.Intent;

import com.ixvavan.readbook.async.BookListAsync;
import com.ixvavan.readbook.bean.BookInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.mode.HistoryModel;
import com.ixvavan.readbook.view.HistoryView;

public class HistoryPresenter implements BasePresenter {
    private HistoryView view;
    private HistoryModel model;

    public HistoryPresenter (HistoryView view) {
        this.view = view;
        model = new HistoryModel();
        this.view.setPersenter(this);
    }

    public void getBookList(Context context, int page) {
        // Call getIntent and setSort first, since the id and sort held in the model are what this
        // request sends; a null result calls onBookFail and keeps the previous BookInfo.
        new BookListAsync(true, model.getId(), page, model.getSort(), context, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                if (ob != null) {
                    model.setInfo((BookInfo) ob);
                    view.onBookSuccess();
                }else{
                    view.onBookFail();
                }
            }
        }).execute();
    }

    public BookInfo getInfo(){
        return model.getInfo();
    }

    public int getId(){
        return model.getId();
    }

    public void getIntent(Intent intent){
        if (intent.hasExtra("id")) {
            model.setId(intent.getIntExtra("id", 0));
        }
    }

    public void setSort(int sort){
        model.setSort(sort);
    }

}
