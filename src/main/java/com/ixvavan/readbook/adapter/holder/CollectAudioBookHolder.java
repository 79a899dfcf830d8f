/*
 * Binds a collected audiobook (HearBean) into a swipe-to-delete row with cover, title, author line
 * and intro. Two UpdateUi callbacks come from the varargs: the first handles content taps, the
 * second the delete button, both receiving the row position. For a null entity update leaves the
 * row as it was.
 */
package com.ixvavan.readbook.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.HearBean;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.BitmapUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.view.DeleteHorizontalScrollView;

public class CollectAudioBookHolder extends BaseViewHolder<HearBean> {
    private ImageView ivCover;
    private TextView tvTitle, tvAuthor, tvIntro, tvEpisode;
    private DeleteHorizontalScrollView deleteHorizontalScrollView;
    public LinearLayout llDelete, llContent;
    private UpdateUi uu, deleteUu;

    public CollectAudioBookHolder(View layout, Object... objects) {
        super(layout);
        ivCover = get(R.id.iv_book_cover_audio);
        tvTitle = get(R.id.tv_book_title_audio);
        tvAuthor = get(R.id.tv_book_author_audio);
        tvIntro = get(R.id.tv_book_intro_audio);
        tvEpisode = get(R.id.tv_book_episode_audio);
        deleteHorizontalScrollView = (DeleteHorizontalScrollView) layout.findViewById(R.id.item_collectAudioBook_dsv_content);
        llDelete = (LinearLayout) layout.findViewById(R.id.item_collectAudioBook_ll_delete);
        llContent = (LinearLayout) layout.findViewById(R.id.item_collectAudioBook_ll_content);
        // At least two varargs are required, each an UpdateUi or null; a missing one throws, a
        // null one disables its tap.
        uu = (UpdateUi) objects[0];
        deleteUu = (UpdateUi) objects[1];
    }

    @Override
    public void update(final HearBean entity, final int position, int count) {
        if (entity != null) {
            // icon_defulat_book is passed as the fallback cover.
            BitmapUtils.setHttpImage(entity.getImage(), ivCover, R.drawable.icon_defulat_book, null);
            tvTitle.setText(Utils.getFitStr(entity.getName()));
            // With dynasty D and author A the line reads "[D]   A 著"; when Utils.strNullMeans
            // reports the dynasty as empty, only "A 著" is shown.
            StringBuilder sb = new StringBuilder();
            if (!Utils.strNullMeans(entity.getDynasty())) {
                sb.append("[" + entity.getDynasty() + "]   ");
            }
            // The author is concatenated directly, so a null author shows as "null 著".
            sb.append(entity.getAuthor() + " 著");
            tvAuthor.setText(sb.toString());
            tvIntro.setText(Utils.getFitStr(entity.getIntro()));
            // Listeners are rebound each time so they capture the current position.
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
                    // Unlike delete, a content tap also requires the swipe container's
                    // isCanClick().
                    if (Utils.isNotFastDoubleClick() && deleteHorizontalScrollView.isCanClick() && uu != null) {
                        uu.updateUI(position);
                    }
                }
            });
        }
    }
}
