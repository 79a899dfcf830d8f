/*
 * Binds a book search result: cover, name drawn against the keyword, dynasty/author line, intro
 * and the number of matches inside the book. Tapping that count opens SearchInBookActivity for the
 * book, passing its id, a type flag and the same keyword, so the in-book search runs on the term
 * the list was built from. The keyword is the first extra constructor argument kept by the base
 * class.
 */
package com.ixvavan.readbook.adapter.holder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.SearchInBookActivity;
import com.ixvavan.readbook.bean.SearchBookInfo;
import com.ixvavan.readbook.publics.util.BitmapUtils;
import com.ixvavan.readbook.publics.util.Utils;

public class SearchBookItemHolder extends BaseViewHolder<SearchBookInfo> {
    private ImageView ivCover;
    private TextView tvTitle,tvAuthor,tvIntro,tvResultCount;
    private int color;

    public SearchBookItemHolder(View itemView, Object[] objects) {
        super(itemView, objects);
        ivCover = get(R.id.iv_pic_search_book_item);
        tvTitle = get(R.id.tv_bookname_search_book_item);
        tvAuthor = get(R.id.tv_author_search_book_item);
        tvIntro = get(R.id.tv_bookinfo_search_book_item);
        tvResultCount = get(R.id.tv_result_count_search_book_item);

        color = getContext().getResources().getColor(R.color.text_blue);
    }

    @Override
    public void update(final SearchBookInfo entity, int positon, int count) {
        if (entity != null) {
            BitmapUtils.setHttpImage(entity.getImage(),ivCover,R.drawable.book_none,null);
            Utils.setTextContentColor(tvTitle,entity.getName(),(String) objects[0], color);
            StringBuilder sb=new StringBuilder();
            if(!Utils.strNullMeans(entity.getDynasty())){
                sb.append("["+entity.getDynasty()+"]").append("   ");
            }
            sb.append(entity.getAuthor()+" 著");
            tvAuthor.setText(sb.toString());
            tvIntro.setText(entity.getIntro());
            // A result of 12 shows "包含12条结果".
            tvResultCount.setText("包含"+entity.getResult()+"条结果");
            // entity is final so the listener reads this row's book; each bind replaces the
            // previous listener.
            tvResultCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent=new Intent(getContext(), SearchInBookActivity.class);
                    // Concatenating with "" stores the id as a String extra whatever type getId
                    // returns.
                    intent.putExtra("book_id",""+entity.getId());
                    intent.putExtra("type","unbook");
                    intent.putExtra("keyWord", (String) objects[0]);
                    getContext().startActivity(intent);
                }
            });
        }
    }
}
