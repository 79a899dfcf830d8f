/*
 * Shows an album search hit: cover, title and intro, with the title drawn by
 * Utils.setTextContentColor from the search keyword (the first extra constructor argument, kept by
 * the base class) and a blue color.
 */
package com.ixvavan.readbook.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.AlbumInfo;
import com.ixvavan.readbook.publics.util.BitmapUtils;
import com.ixvavan.readbook.publics.util.Utils;

public class SearchAlbumItemHolder extends BaseViewHolder<AlbumInfo>{
    private ImageView ivCover;
    private TextView tvTitle,tvIntro;
    private int color;

    public SearchAlbumItemHolder(View itemView, Object[] objects) {
        super(itemView, objects);
        ivCover = get(R.id.iv_cover_album);
        tvTitle = get(R.id.tv_title_album);
        tvIntro = get(R.id.tv_intro_album);

        // The color is resolved once per holder instead of on every bind, since it is the same for
        // each row.
        color = getContext().getResources().getColor(R.color.text_blue);
    }

    @Override
    public void update(AlbumInfo entity, int positon, int count) {
        if (entity != null) {
            BitmapUtils.setHttpImage(entity.getImage(),ivCover,R.drawable.image_album_default,null);
            // objects[0] must be the keyword String; any other type fails the cast.
            Utils.setTextContentColor(tvTitle,entity.getTitle(),(String) objects[0], color);
            tvIntro.setText(entity.getIntro());
        }
    }
}
