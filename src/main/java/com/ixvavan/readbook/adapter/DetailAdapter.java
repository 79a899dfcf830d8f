/*
 * Binds bill rows from OtherBaseAdapter's list: the description, the time and the coin change. The
 * change is coloured by its sign, and a ViewHolder in each row's tag is reused when rows are
 * recycled.
 */
package com.ixvavan.readbook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.BillInfo;
import com.ixvavan.readbook.publics.util.Utils;

/**
 * 账单明细 adapter: what, when, and the change of the balance ("+30.0" / "-10.0").
 */
public class DetailAdapter extends OtherBaseAdapter<BillInfo> {

    public DetailAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_detail, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        BillInfo info = getItem(position);
        vh.tvContent.setText(Utils.getFitStr(info.getContent()));
        vh.tvDate.setText(Utils.getFitStr(info.getDatetime()));
        // Only values above zero get a "+" and the theme colour. Zero and negative values use the
        // dark colour and print as they are, so zero shows with no sign.
        if (info.getCoin() > 0) {
            vh.tvCoin.setText("+" + info.getCoin());
            // Text and colour are both set in each branch because a recycled row would otherwise
            // keep the previous row's colour.
            vh.tvCoin.setTextColor(context.getResources().getColor(R.color.color_main_theme));
        } else {
            // Concatenating with "" converts the number as String.valueOf would, so a negative
            // value keeps its own minus sign.
            vh.tvCoin.setText(info.getCoin() + "");
            vh.tvCoin.setTextColor(context.getResources().getColor(R.color.text_dark));
        }
        return convertView;
    }

    /**
     * Holds the three text views looked up once per inflated row.
     */
    private final class ViewHolder {
        TextView tvContent;
        TextView tvDate;
        TextView tvCoin;

        ViewHolder(View v) {
            tvContent = (TextView) v.findViewById(R.id.item_detail_tv_content);
            tvDate = (TextView) v.findViewById(R.id.item_detail_tv_date);
            tvCoin = (TextView) v.findViewById(R.id.item_detail_tv_coin);
        }
    }
}
