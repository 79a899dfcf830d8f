/*
 * Loads the coupon list once when the screen opens and shows it in a list view, or shows a no-data
 * layout when nothing comes back.
 */
package com.ixvavan.readbook.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.adapter.CouponAdapter;
import com.ixvavan.readbook.async.CouponListAsync;
import com.ixvavan.readbook.bean.CouponList;
import com.ixvavan.readbook.interfaces.UpdateUi;

public class CouponListActivity extends BaseActivity{

    private ListView lvCoupon;
    private LinearLayout llNo;
    private CouponAdapter adapter;

    private CouponList couponList;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_couponlist;
    }

    @Override
    protected void initView() {
        lvCoupon = get(R.id.lv_coupon_couponlist);

        llNo = get(R.id.ll_no_data);

        http();

    }

    private void http(){

        // The callback receives a CouponList or null. The list is shown only when it holds at
        // least one item; a null result or an empty or null item list leaves the no-data layout
        // visible.
        new CouponListAsync(true, "1", CouponListActivity.this, new UpdateUi(){
            @Override
            public void updateUI(Object ob) {
                if(ob != null){
                    CouponList couponList = (CouponList)ob;
                    if(couponList.getCouponListItems() != null && couponList.getCouponListItems().size() != 0){
                        // A new adapter is built for each successful load instead of refreshing an
                        // existing one.
                        adapter = new CouponAdapter(couponList.getCouponListItems(), CouponListActivity.this);
                        lvCoupon.setAdapter(adapter);
                        llNo.setVisibility(View.GONE);
                    }else{
                        llNo.setVisibility(View.VISIBLE);
                    }
                }else{
                    llNo.setVisibility(View.VISIBLE);
                }
            }
        }).execute();

    }
}
