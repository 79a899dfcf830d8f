/*
 * Binds album rows from OtherBaseAdapter's list. A ViewHolder stored as each row's tag keeps the
 * three looked-up views, so a recycled row skips findViewById and only has its image and texts
 * replaced.
 */
package com.ixvavan.readbook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.AlbumInfo;
import com.ixvavan.readbook.publics.util.BitmapUtils;
import com.ixvavan.readbook.publics.util.Utils;

/**
 * 书籍详情页的推荐专辑行：图片、标题和简介。行布局的根是 header_bookDetail_ll_other，
 * 点击交给详情页的 onClick，打开推荐专辑。
 */
public class BookDetailAlbumAdapter extends OtherBaseAdapter<AlbumInfo> {

    public BookDetailAlbumAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            // The row is inflated without a parent, so layout parameters on the layout's root are
            // not applied by the list.
            convertView = inflater.inflate(R.layout.item_book_detail_album, null);
            vh = new ViewHolder(convertView);
            // Storing the holder as the tag is what lets the else branch reuse the looked-up views
            // on later binds.
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // getItem returns null only when the list is null, and then getCount is 0, so this line is
        // not reached with a null item.
        AlbumInfo albumInfo = getItem(position);
        // The image is set on every bind so a recycled row does not keep the icon of the album it
        // showed before.
        BitmapUtils.setHttpImage(albumInfo.getImage(), vh.ivIcon, R.drawable.icon_album_default, null);
        vh.tvTitle.setText(Utils.getFitStr(albumInfo.getTitle()));
        vh.tvIntro.setText(Utils.getFitStr(albumInfo.getIntro()));
        return convertView;
    }

    /**
     * Holds the icon, title and intro views found once per inflated row.
     */
    public class ViewHolder {
        private ImageView ivIcon;
        private TextView tvTitle;
        private TextView tvIntro;

        public ViewHolder(View view) {
            ivIcon = (ImageView) view.findViewById(R.id.item_bookDetailAlbum_iv_icon);
            tvTitle = (TextView) view.findViewById(R.id.item_bookDetailAlbum_tv_title);
            tvIntro = (TextView) view.findViewById(R.id.item_bookDetailAlbum_tv_intro);
        }
    }
}
