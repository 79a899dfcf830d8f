/*
 * Binds banner cards in a RecyclerView and turns a tap into navigation. Each card shows its image
 * and title. The click listener captures that card's SliderBean and puts its target under "id".
 * For a book it also adds "category_id" and opens BookDetailActivity; for an album it opens
 * AlbumDetailActivity. A tap navigates only when Utils.isNotFastDoubleClick() returns true.
 */
package com.ixvavan.readbook.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.AlbumDetailActivity;
import com.ixvavan.readbook.activity.BookDetailActivity;
import com.ixvavan.readbook.bean.SliderBean;
import com.ixvavan.readbook.publics.util.BitmapUtils;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.util.Utils;

import java.util.List;

/**
 * 首页banner卡片。Works on the caller's list, which FragmentHome refills in place; a card opens
 * the book (type 1) or the album (type 2) it points at.
 */
public class RecyclerCardAdapter extends RecyclerView.Adapter<RecyclerCardAdapter.CardHolder> {

    private List<SliderBean> datas;
    private Context mContext;
    private LayoutInflater inflater;

    public RecyclerCardAdapter(List<SliderBean> datas, Context mContext) {
        this.datas = datas;
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The card is inflated against the parent but not attached to it; the RecyclerView
        // attaches it later.
        return new CardHolder(inflater.inflate(R.layout.item_card_banner, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        // The bean is final so the listener captures this position's data; a recycled holder gets
        // a fresh listener on every bind.
        final SliderBean bean = datas.get(position);
        BitmapUtils.setHttpImage(bean.getImage(), holder.ivCard, R.drawable.image_album_default, null);
        holder.tvTitle.setText(Utils.getFitStr(bean.getTitle()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNotFastDoubleClick()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", bean.getTarget());
                    // Any type other than TYPE_BOOK or TYPE_ALBUM builds the bundle but opens
                    // nothing.
                    if (bean.getType() == SliderBean.TYPE_BOOK) {
                        bundle.putInt("category_id", bean.getCategory_id());
                        IntentUtils.goTo(mContext, BookDetailActivity.class, bundle);
                    } else if (bean.getType() == SliderBean.TYPE_ALBUM) {
                        IntentUtils.goTo(mContext, AlbumDetailActivity.class, bundle);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero cards, so onBindViewHolder is never called with it.
        return datas == null ? 0 : datas.size();
    }

    /**
     * The holder is a static nested class, so it keeps no reference to the adapter.
     */
    static class CardHolder extends RecyclerView.ViewHolder {
        ImageView ivCard;
        TextView tvTitle;

        CardHolder(View itemView) {
            super(itemView);
            ivCard = (ImageView) itemView.findViewById(R.id.iv_card_banner);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_card_banner);
        }
    }
}
