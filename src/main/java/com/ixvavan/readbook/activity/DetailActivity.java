/*
 * Pages through bill entries in a refreshable list. It loads the first page on open and each later
 * page through the loadNetData hook that RefreshDataListViewActivity calls.
 */
package com.ixvavan.readbook.activity;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.adapter.DetailAdapter;
import com.ixvavan.readbook.adapter.OtherBaseAdapter;
import com.ixvavan.readbook.async.GetDetailBillListAsync;
import com.ixvavan.readbook.bean.BillInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;

import java.util.ArrayList;

public class DetailActivity extends RefreshDataListViewActivity<BillInfo> {

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_detail;
    }

    @Override
    protected void initView() {
        super.initView();
        loadNetData();
    }

    @Override
    protected int getListViewID() {
        return R.id.detail_lv_info;
    }

    @Override
    protected OtherBaseAdapter<BillInfo> initAdaper() {
        return new DetailAdapter(this);
    }

    @Override
    protected void loadNetData() {
        // page counts the pages already loaded from zero, so the request asks for page + 1.
        new GetDetailBillListAsync(true, page + 1, this, new UpdateUi() {
            @Override
            public void updateUI(Object ob) {
                if (ob != null) {
                    Object[] obs = (Object[]) ob;
                    // The result is an array holding the page count followed by the entries. When
                    // the requested page equals that count, for example page 3 of 3, further
                    // loading is switched off. A null result skips onComplete entirely.
                    int pageCount = (int) obs[0];
                    if (page + 1 == pageCount) {
                        listView.isLoadData(false);
                    } else {
                        listView.isLoadData(true);
                    }
                    onComplete((ArrayList<BillInfo>) obs[1], false);
                }
            }
        }).execute();
    }

    @Override
    protected String getNotDataName() {
        return "您还没有明细信息";
    }

}
