/*
 * Shows one chapter match from an in-book search: the chapter title as plain text and the matching
 * passage drawn by Utils.setTextContentColor against the keyword, which is the first extra
 * constructor argument, in blue.
 */
package com.ixvavan.readbook.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.SearchChapterBean;
import com.ixvavan.readbook.publics.util.Utils;

public class SearchInBookItemHolder extends BaseViewHolder<SearchChapterBean> {
    private TextView tvTitle,tvIntro;
    private int color;

    public SearchInBookItemHolder(View itemView, Object[] objects) {
        super(itemView, objects);
        tvTitle = get(R.id.tv_title_search_in_book);
        tvIntro = get(R.id.tv_intro_search_in_book);

        color = getContext().getResources().getColor(R.color.text_blue);
    }

    @Override
    public void update(SearchChapterBean entity, int positon, int count) {
        if (entity != null) {
            // The cast requires objects[0] to be a String; a null entity skips the bind and leaves
            // the old texts.
            Utils.setTextContentColor(tvIntro,entity.getResult(),(String) objects[0], color);
            tvTitle.setText(entity.getTitle());
        }
    }
}
