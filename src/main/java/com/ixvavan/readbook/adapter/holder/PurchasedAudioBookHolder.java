/*
 * Binds a purchased audiobook row: cover, title, dynasty/author line, intro and the listened
 * percentage from PurchasedAudioBookInfo. Taps on the download label are throttled by
 * Utils.isNotFastDoubleClick and forwarded with the row position to the UpdateUi supplied as the
 * first extra constructor argument, leaving the real action to the host.
 */
package com.ixvavan.readbook.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.PurchasedAudioBookInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.BitmapUtils;
import com.ixvavan.readbook.publics.util.Utils;

public class PurchasedAudioBookHolder extends BaseViewHolder<PurchasedAudioBookInfo> {
    private ImageView ivCover;
    private TextView tvTitle,tvProgress,tvDownload,tvPlay,tvAuthor,tvIntro;
    private UpdateUi uu;

    /**
     * The extras are not handed to the base constructor; the callback is kept in uu instead.
     */
    public PurchasedAudioBookHolder(View itemView,Object... objects) {
        super(itemView);
        ivCover = get(R.id.iv_cover_purchased_abook);
        tvTitle = get(R.id.tv_title_purchased_abook);
        tvProgress = get(R.id.tv_progress_purchased_abook);
        tvDownload = get(R.id.tv_download_purchased_abook);
        tvPlay = get(R.id.tv_play_purchased_abook);
        tvAuthor = get(R.id.tv_author_purchased_abook);
        tvIntro = get(R.id.tv_intro_purchased_abook);
        // An empty extras array throws here, and a non-UpdateUi first argument fails the cast.
        uu = (UpdateUi) objects[0];
    }

    @Override
    public void update(final PurchasedAudioBookInfo entity, final int positon, int count) {
        if (entity != null) {
            BitmapUtils.setHttpImage(entity.getImage(),ivCover,R.drawable.icon_defulat_book,null);
            tvTitle.setText(entity.getName());
            StringBuilder sb=new StringBuilder();
            if(!Utils.strNullMeans(entity.getDynasty())){
                sb.append("["+entity.getDynasty()+"]").append("   ");
            }
            sb.append(entity.getAuthor()+" 著");
            tvAuthor.setText(sb.toString());
            tvIntro.setText(entity.getIntro());

            // A hear_percent of 35 shows "已听35%".
            tvProgress.setText("已听"+entity.getHear_percent()+"%");

            // The listener is replaced on each bind so it reports this row's position; a null uu
            // makes the tap do nothing.
            tvDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isNotFastDoubleClick()) {
                        if(uu!=null){
                            uu.updateUI(positon);
                        }
                    }
                }
            });
        }
    }
}
