/*
 * Paged list of special items loaded through SpecialMorePresenter; tapping an item opens its album
 * detail screen. initView creates the presenter and starts an automatic refresh, and each load
 * asks the presenter for page + 1. The presenter reports back through onSuccess or onFail.
 * onSuccess reads the page info and list the presenter stored, hands the list to the inherited
 * list handling, and uses the page numbers to decide whether more pages can load.
 */
package com.ixvavan.readbook.activity;

import android.os.Bundle;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.adapter.HolderBaseAdapter;
import com.ixvavan.readbook.adapter.OtherBaseAdapter;
import com.ixvavan.readbook.adapter.holder.SpecialHolder;
import com.ixvavan.readbook.bean.ListInfo;
import com.ixvavan.readbook.bean.SpecialBean;
import com.ixvavan.readbook.presenter.BasePresenter;
import com.ixvavan.readbook.presenter.SpecialMorePresenter;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.view.SpecialMoreView;

public class SpecialMoreActivity extends RefreshDataListViewActivity<SpecialBean> implements SpecialMoreView {

    private SpecialMorePresenter specialMorePresenter;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_special_more;
    }

    @Override
    protected int getListViewID() {
        return R.id.lv_special;
    }

    @Override
    protected OtherBaseAdapter<SpecialBean> initAdaper() {
        return new HolderBaseAdapter<SpecialBean>(this, SpecialHolder.class, R.layout.item_special);
    }

    @Override
    protected void loadNetData() {
        getSpecialList();
    }

    @Override
    protected void initView() {
        super.initView();
        // The presenter must be created before autoRefresh, because loadNetData goes through
        // getSpecialList, which uses it.
        specialMorePresenter = new SpecialMorePresenter(this);
        autoRefresh();
    }

    @Override
    public void getSpecialList() {
        // page is 0-based here, so the first request asks for page 1.
        specialMorePresenter.getSpecialList(this, (page+1));
    }

    @Override
    public void onSuccess() {
        ListInfo listInfo = specialMorePresenter.getListInfo();
        if (listInfo != null) {
            if (page == 0) {

            }
            // For example, page 3 of 3 turns loading more off, while page 2 of 3 leaves it on.
            if (listInfo.getPage() == listInfo.getPage_count()) {//表示此数据集的界面加载完毕
                //adapter要传进去的值为了判断是否已经加载到最后一页
                listView.isLoadData(false);
            } else
                listView.isLoadData(true);
            onComplete(specialMorePresenter.getList(), false);
        } else {
            // Missing page info is handled the same way as a failed request.
            onFail();
        }
    }

    @Override
    public void onFail() {
        // A failure completes the load with no data.
        onComplete(null, false);
    }

    @Override
    public void setPersenter(BasePresenter persenter) {

    }

    @Override
    public void onItemClick(SpecialBean entity, int position) {
        super.onItemClick(entity, position);
        Bundle bundle = new Bundle();
        // The detail screen receives the item's id as an int under "id".
        bundle.putInt("id",entity.getId());
        IntentUtils.goTo(SpecialMoreActivity.this, AlbumDetailActivity.class,bundle);
    }
}
