/*
 * Binds CouponListItem entries to rows showing a cover, the name, a "[dynasty] author 著" line and
 * the remaining gift count. A gift button is shown only while that count is above zero. Tapping
 * the content opens BookDetailActivity with the item id and category_id 0. Tapping the gift button
 * opens PresentBookDetailActivity with the whole item in a Bundle under "CouponListItem".
 */
package com.ixvavan.readbook.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.BookDetailActivity;
import com.ixvavan.readbook.activity.PresentBookDetailActivity;
import com.ixvavan.readbook.bean.CouponListItem;
import com.ixvavan.readbook.publics.util.BitmapUtils;
import com.ixvavan.readbook.publics.util.IntentUtils;
import com.ixvavan.readbook.publics.util.Utils;

import java.io.Serializable;
import java.util.List;

public class CouponAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<CouponListItem> datas;

	public CouponAdapter(List<CouponListItem> datas, Context mContext) {
		this.datas = datas;
		this.mContext = mContext;
		this.inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_coupon, null);
			viewHolder.ivBookPic = (ImageView) convertView.findViewById(R.id.iv_bookpic_item);
			viewHolder.tvBookName = (TextView) convertView.findViewById(R.id.tv_bookname_item);
			viewHolder.tvBookEditor = (TextView) convertView.findViewById(R.id.tv_bookeditor_item);
			viewHolder.tvPresent = (TextView) convertView.findViewById(R.id.tv_present_item);
			viewHolder.tvTimes = (TextView) convertView.findViewById(R.id.tv_times_item);
			viewHolder.vContent = convertView.findViewById(R.id.item_coupon_rl_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		BitmapUtils.setHttpImage(datas.get(position).getImage(), viewHolder.ivBookPic, R.drawable.icon_defulat_book, null);
		viewHolder.tvBookName.setText(datas.get(position).getName());
		StringBuilder sb = new StringBuilder();
		// The dynasty prefix appears only when strNullMeans is false, e.g. dynasty X and author Y
		// give "[X]   Y 著".
		if (!Utils.strNullMeans(datas.get(position).getDynasty()))
			sb.append("[").append(datas.get(position).getDynasty() + "]   ");
		sb.append(datas.get(position).getAuthor() + " 著");
		viewHolder.tvBookEditor.setText(sb.toString());

		// 控制赠送按钮显示
		if (datas.get(position).getNumber() > 0) {
			// The button is shown only for a count above zero.
			viewHolder.tvPresent.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the button's space, so the row layout does not
			// shift when the count reaches 0.
			viewHolder.tvPresent.setVisibility(View.INVISIBLE);
		}
		// The count is always shown, e.g. a count of 3 reads "余3次可赠" and a count of 0 reads
		// "余0次可赠".
		viewHolder.tvTimes.setText("余" + datas.get(position).getNumber() + "次可赠");

		// 设置点击事件
		viewHolder.vContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isNotFastDoubleClick()) {
					Bundle bundle = new Bundle();
					bundle.putInt("id", datas.get(position).getId());
					// Coupon rows belong to no category, so 0 is sent as the category id.
					bundle.putInt("category_id", 0);
					IntentUtils.goTo(mContext, BookDetailActivity.class, bundle);
				}
			}
		});
		// A final copy of position for the gift listener; it holds the same value as position.
		final int index = position;
		// 设置赠送事件
		viewHolder.tvPresent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the content click, this handler has no isNotFastDoubleClick check.
				Bundle bundle = new Bundle();
				// The cast requires CouponListItem to implement Serializable; if it does not, a
				// ClassCastException is thrown when the button is tapped.
				bundle.putSerializable("CouponListItem", (Serializable) datas.get(index));
				IntentUtils.goTo(mContext, PresentBookDetailActivity.class, bundle);
			}
		});
		return convertView;
	}

	class ViewHolder {
		private ImageView ivBookPic;
		private TextView tvBookName;
		private TextView tvBookEditor;
		private TextView tvPresent;
		private TextView tvTimes;
		private View vContent;
	}
}
