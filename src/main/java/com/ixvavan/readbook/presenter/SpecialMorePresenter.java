/*
 * Loads one page of special listings for SpecialMoreView and caches the result in
 * SpecialMoreModel. A successful load stores both the whole ListInfo and its list, then calls
 * onSuccess. getList and getListInfo later read those stored values.
 */
package com.ixvavan.readbook.presenter;

import android.content.Context;

import com.ixvavan.readbook.async.SpecialListAsync;
import com.ixvavan.readbook.bean.ListInfo;
import com.ixvavan.readbook.bean.SpecialBean;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.mode.SpecialMoreModel;
import com.ixvavan.readbook.view.SpecialMoreView;

import java.util.List;

public class SpecialMorePresenter implements BasePresenter {
    private SpecialMoreView view ;
    private SpecialMoreModel model ;
    public SpecialMorePresenter(SpecialMoreView view){
        this.view = view ;
        model = new SpecialMoreModel();
        view .setPersenter(this);
    }

    public void getSpecialList(final Context context , int page){
        // The page number is sent as its decimal string, so page 2 becomes "2".
        new SpecialListAsync(false, String.valueOf(page), context, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                // A null result passes the unchecked cast and goes to onFail, leaving the
                // previously stored page untouched.
                ListInfo<SpecialBean> listInfo = (ListInfo<SpecialBean>) ob ;
                if(listInfo != null){
                    model .setListInfo(listInfo);
                    model .setList(listInfo.getList());
                    view .onSuccess();
                }else{
                    view .onFail();
                }
            }
        }).execute();
    }

    public List<SpecialBean> getList(){
        return model .getList();
    }
    public ListInfo getListInfo(){
        return model .getListInfo();
    }
}
