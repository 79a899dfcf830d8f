/*
 * Fills a notes-list row from a BookBean with the cover (or a default drawable while it is
 * missing), name, dynasty/author line and intro. A null entity leaves the row's views as they
 * were.
 */
package com.ixvavan.readbook.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.BookBean;
import com.ixvavan.readbook.publics.util.BitmapUtils;
import com.ixvavan.readbook.publics.util.Utils;

public class NotesHolder extends BaseViewHolder<BookBean> {
	private ImageView ivBookPic;
	private TextView tvBookName,tvBookEditor;
	private TextView tvInfo;
	private LinearLayout llUpdate;

	public NotesHolder(View itemView) {
		super(itemView);
		ivBookPic = get(R.id.iv_pic_books);
		tvBookName = get(R.id.tv_bookname_books);
		tvBookEditor = get(R.id.tv_author_books);
		tvInfo = get(R.id.tv_bookinfo_books);
		llUpdate = get(R.id.ll_other_books);
	}

	@Override
	public void update(BookBean entity, int positon, int count) {
		if (entity != null) {
			BitmapUtils.setHttpImage(entity.getImage(),ivBookPic,R.drawable.icon_defulat_book,null);
			tvBookName.setText(entity.getName());
			// The bracketed dynasty and three spaces are prefixed only when strNullMeans returns
			// false; otherwise the line is the author followed by " 著".
			StringBuilder sb=new StringBuilder();
			if(!Utils.strNullMeans(entity.getDynasty())){
				sb.append("["+entity.getDynasty()+"]").append("   ");
			}
			sb.append(entity.getAuthor()+" 著");
			tvBookEditor.setText(sb.toString());
			tvInfo.setText(entity.getIntro());

			// The layout's update area is hidden on every bind for these rows.
			llUpdate.setVisibility(View.GONE);
		}
	}
}
