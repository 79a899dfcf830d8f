/*
 * Loads the list of categories for a CategoryView: getCategoryList runs CategoryAsync, stores a
 * non-null result in its CategoryModel and calls onSuccess, or calls onFail on a null result; the
 * view then reads the stored list through getList.
 */
package com.ixvavan.readbook.presenter;

import android.content.Context;

import com.ixvavan.readbook.async.CategoryAsync;
import com.ixvavan.readbook.bean.CategoryInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.mode.CategoryModel;
import com.ixvavan.readbook.view.CategoryView;

import java.util.List;

public class CategoryPresenter implements BasePresenter {

    private CategoryView view;
    private CategoryModel model;

    public CategoryPresenter(CategoryView view){
        this.view=view;
        model=new CategoryModel();
        view.setPersenter(this);
    }

    /**
     * Uses plain execute(), so the task queues on AsyncTask's serial executor.
     */
    public void getCategoryList(final Context context){
        new CategoryAsync(true, context, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                if(ob!=null){
                    model.setList((List<CategoryInfo>) ob);
                    view.onSuccess();
                }else{
                    view.onFail();
                }
            }
        }).execute();
    }

    public List<CategoryInfo> getList(){
        return model.getList();
    }
}
