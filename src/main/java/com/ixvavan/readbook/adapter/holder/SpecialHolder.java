/*
 * Fills a special-topic row from a SpecialBean with its picture, falling back to the album default
 * drawable, plus its name and info text; a null bean leaves the row unchanged.
 */
package com.ixvavan.readbook.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.SpecialBean;
import com.ixvavan.readbook.publics.util.BitmapUtils;

public class SpecialHolder extends BaseViewHolder<SpecialBean> {
	private ImageView ivPic;
	private TextView tvBookName;
	private TextView tvBookInfo;

	/**
	 * The single-argument base constructor is used, so this holder takes no extra arguments.
	 */
	public SpecialHolder(View itemView) {
		super(itemView);
		ivPic = get(R.id.iv_pic_special);
		tvBookName = get(R.id.tv_bookname_special);
		tvBookInfo = get(R.id.tv_bookinfo_special);
	}

	@Override
	public void update(SpecialBean entity, int positon, int count) {
		if (entity != null) {
            BitmapUtils.setHttpImage(entity.getBookPicUrl(), ivPic, R.drawable.image_album_default,null);
			tvBookName.setText(entity.getBookName());
			tvBookInfo.setText(entity.getInfo());
		}
	}
}
