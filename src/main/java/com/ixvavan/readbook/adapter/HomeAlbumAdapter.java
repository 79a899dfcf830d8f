/*
 * Shows AlbumInfo items from OtherBaseAdapter as rows with an image, a title and an intro. The
 * views are found once in a ViewHolder and reused through the view tag. The title and intro pass
 * through Utils.getFitStr before display, and the image shows image_album_default until the
 * network image is set.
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

public class HomeAlbumAdapter extends OtherBaseAdapter<AlbumInfo> {

    public HomeAlbumAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // view管理器
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_home_album, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // getItem returns AlbumInfo directly through OtherBaseAdapter's type parameter, so no cast
        // is needed.
        AlbumInfo albumInfo = getItem(position);
        //显示专题图片
        BitmapUtils.setHttpImage(albumInfo.getImage(),vh.ivPicSpecial, R.drawable.image_album_default, null);
        //显示专题标题和简介
        vh.tvNameSpecial.setText(Utils.getFitStr(albumInfo.getTitle()));
        vh.tvInfoSpecial.setText(Utils.getFitStr(albumInfo.getIntro()));
        return convertView;
    }

    public class ViewHolder {
        private ImageView ivPicSpecial;
        private TextView tvNameSpecial;
        private TextView tvInfoSpecial;

        /**
         * Child views are looked up once here, so each later bind only sets content.
         */
        public ViewHolder(View view) {
            ivPicSpecial = (ImageView) view.findViewById(R.id.iv_pic_special);
            tvNameSpecial = (TextView) view.findViewById(R.id.tv_bookname_special);
            tvInfoSpecial = (TextView) view.findViewById(R.id.tv_bookinfo_special);
        }
    }

}
