/*
 * Binds each HearBean to an item_home_day row: a cover image loaded from its URL with a default
 * book icon, the name, an author line and the intro. A ViewHolder stored in the row's tag lets
 * recycled rows skip the view lookups, and the items come from OtherBaseAdapter through getItem.
 */
package com.ixvavan.readbook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.HearBean;
import com.ixvavan.readbook.publics.util.BitmapUtils;
import com.ixvavan.readbook.publics.util.Utils;

/**
 * 星期一至星期天适配器
 */

public class HomeDayAdapter extends OtherBaseAdapter<HearBean> {

    public HomeDayAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // A row is inflated only when the list has none to recycle, and its holder is then kept in
        // the tag for later binds.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_home_day, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        HearBean hearBean = getItem(position);
        BitmapUtils.setHttpImage(hearBean.getImage(), vh.ivPicListenBook, R.drawable.icon_defulat_book, null);
        vh.tvNameListenBook.setText(hearBean.getName());

        // Builds the author line, e.g. dynasty X and author Y give "[X]   Y 著"; the bracketed part
        // and its three spaces are added only when Utils.strNullMeans returns false for the
        // dynasty.
        StringBuilder sb = new StringBuilder();
        if (!Utils.strNullMeans(hearBean.getDynasty())){
            sb.append("[" + hearBean.getDynasty() +"]" + "   ");
        }
        sb.append(hearBean.getAuthor() + " 著");
        vh.tvAuthorListenBook.setText(sb.toString());

        vh.tvInfoListenBook.setText(hearBean.getIntro());

        return convertView;
    }

    public class ViewHolder {
        public ImageView ivPicListenBook;
        public TextView tvNameListenBook;
        public TextView tvAuthorListenBook;
        public TextView tvInfoListenBook;

        public ViewHolder(View view) {
            this.ivPicListenBook = (ImageView) view.findViewById(R.id.iv_pic_listenbook);
            this.tvNameListenBook = (TextView) view.findViewById(R.id.tv_bookname_listenbook);
            this.tvAuthorListenBook = (TextView) view.findViewById(R.id.tv_author_listenbook);
            this.tvInfoListenBook = (TextView) view.findViewById(R.id.tv_bookinfo_listenbook);
        }
    }
}
