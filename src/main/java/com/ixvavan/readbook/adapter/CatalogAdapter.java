/*
 * Lists chapters from OtherBaseAdapter's list. Each title is indented by its level, and the row at
 * currentIndex is drawn in the theme colour. setCurrentIndex both redraws the list and reports the
 * new position to the UpdateUi callback.
 */
package com.ixvavan.readbook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.ChapterInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.Utils;

import java.util.List;

/**
 * 目录：每章一行，正在读的一章用主题色标出，下级章节缩进
 */
public class CatalogAdapter extends OtherBaseAdapter<ChapterInfo> {
    private UpdateUi uu;
    /**
     * This is a list position, not a chapter id. It starts at 0, so the first row is highlighted
     * before any call to setCurrentIndex.
     */
    private int currentIndex = 0;

    /**
     * @param uu 当前章变化时收到它的位置（Integer）
     */
    public CatalogAdapter(Context context, List<ChapterInfo> list, UpdateUi uu) {
        super(context, list);
        this.uu = uu;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
        // The list is redrawn before the callback, so the highlight moves even when no UpdateUi
        // was given.
        notifyDataSetChanged();
        if (uu != null) {
            // The int is autoboxed, so the callback receives an Integer.
            uu.updateUI(index);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_catalog, parent, false);
        }
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title_catalog);
        ChapterInfo info = getItem(position);
        tvTitle.setText(Utils.getFitStr(info.getTitle()));
        // Levels below 1 count as 1, so level 0 or 1 gives 16 dp, level 2 gives 32 dp and level 3
        // gives 48 dp of left padding.
        int indent = Utils.dpToPx(context, 16 * Math.max(1, info.getLevel()));
        tvTitle.setPadding(indent, tvTitle.getPaddingTop(), tvTitle.getPaddingRight(), tvTitle.getPaddingBottom());
        // The colour is set on every bind because a recycled row keeps the colour of its previous
        // position.
        tvTitle.setTextColor(context.getResources().getColor(
                position == currentIndex ? R.color.color_main_theme : R.color.text_dark));
        return convertView;
    }
}
