/*
 * Binds a collected album (AlbumInfo) into a swipe-to-delete row showing cover, title and intro.
 * The constructor takes two UpdateUi callbacks from its varargs, the first for content taps and
 * the second for the delete button, each called with the row position. For a null entity update
 * does nothing, leaving the views and listeners from whatever the row showed before.
 */
package com.ixvavan.readbook.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.AlbumInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.BitmapUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.view.DeleteHorizontalScrollView;

public class CollectAlbumHolder extends BaseViewHolder<AlbumInfo> {

    private ImageView ivCover;
    private TextView tvTitle, tvIntro;
    private DeleteHorizontalScrollView deleteHorizontalScrollView;
    public LinearLayout llDelete, llContent;
    private UpdateUi uu, deleteUu;

    public CollectAlbumHolder(View layout, Object... objects) {
        super(layout);
        // get infers the view type from each field, so these ids must name an ImageView and
        // TextViews.
        ivCover = get(R.id.iv_cover_album);
        tvTitle = get(R.id.tv_title_album);
        tvIntro = get(R.id.tv_intro_album);
        deleteHorizontalScrollView = (DeleteHorizontalScrollView) layout.findViewById(R.id.item_collectAlbum_dsv_content);
        llDelete = (LinearLayout) layout.findViewById(R.id.item_collectAlbum_ll_delete);
        llContent = (LinearLayout) layout.findViewById(R.id.item_collectAlbum_ll_content);
        // Requires at least two varargs of type UpdateUi; a null one makes its tap do nothing.
        uu = (UpdateUi) objects[0];
        deleteUu = (UpdateUi) objects[1];
    }

    @Override
    public void update(final AlbumInfo entity, final int position, int count) {
        if (entity != null) {
            // image_album_default is passed as the fallback drawable for the cover.
            BitmapUtils.setHttpImage(entity.getImage(), ivCover, R.drawable.image_album_default, null);
            tvTitle.setText(Utils.getFitStr(entity.getTitle()));
            tvIntro.setText(Utils.getFitStr(entity.getIntro()));
            // Listeners are rebound on each call so they carry the current position.
            llDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isNotFastDoubleClick() && deleteUu != null) {
                        deleteUu.updateUI(position);
                    }
                }
            });
            llContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A content tap also needs isCanClick() from the swipe container, which the
                    // delete button skips.
                    if (Utils.isNotFastDoubleClick() && deleteHorizontalScrollView.isCanClick() && uu != null) {
                        uu.updateUI(position);
                    }
                }
            });
        }
    }
}
