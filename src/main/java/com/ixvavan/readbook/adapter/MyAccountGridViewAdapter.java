/*
 * Fills a grid of coin packages, each cell showing the coin amount with "阅读币" and the price with
 * "元", e.g. coin 100 and price 6 give "100阅读币" and "6元". Selection is read from
 * CoinInfo.isSelect() on every bind, so a caller changes it on the items and then refreshes the
 * grid. The selected cell gets the solid red background with white text, the others the outlined
 * background.
 */
package com.ixvavan.readbook.adapter;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.CoinInfo;

/**
 * 我的阅读币界面GridView布局的Adapter
 */

public class MyAccountGridViewAdapter extends OtherBaseAdapter<CoinInfo> {

    public MyAccountGridViewAdapter(Context context) {
        super(context);
    }
    
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	@Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final ViewHolder viewHolder;
        // The three views are looked up once per inflated cell and then kept in the tag.
        if(view == null){
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.layout_myaccount_grid_item, null, false);
            viewHolder.llItem = (LinearLayout) view.findViewById(R.id.ll_myaccount_grid_item);
            viewHolder.tvCoin = (TextView) view.findViewById(R.id.tv_coin_myaccount_grid_item);
            viewHolder.tvRMB = (TextView) view.findViewById(R.id.tv_rmb_myaccount_grid_item);

            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) view.getTag();
        }

        CoinInfo info = getItem(i);

        viewHolder.tvCoin.setText(info.getCoin()+"阅读币");
        viewHolder.tvRMB.setText(info.getPrice()+"元");

        // Both branches set the background and both text colors, so a recycled cell never keeps
        // the previous item's look.
        if(info.isSelect()){
            viewHolder.llItem.setBackgroundResource(R.drawable.shape_bg_red_round_solid);
            viewHolder.tvCoin.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.tvRMB.setTextColor(context.getResources().getColor(R.color.white_half));
        }else{
            viewHolder.llItem.setBackgroundResource(R.drawable.shape_bg_red_round);
            viewHolder.tvCoin.setTextColor(context.getResources().getColor(R.color.color_main_theme));
            viewHolder.tvRMB.setTextColor(context.getResources().getColor(R.color.text_light));
        }


        return view;
    }

    private final class ViewHolder {
        LinearLayout llItem;
        TextView tvCoin;
        TextView tvRMB;
    }
}
