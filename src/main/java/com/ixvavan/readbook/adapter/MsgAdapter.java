/*
 * Shows messages as swipeable rows, each item_msg row holding a content area and a delete area
 * inside a DeleteHorizontalScrollView. Tapping delete hands the row position to deleteUu; for
 * unread items (getIsread() == 0), tapping the content hands the position to uu, but only while
 * the scroll view reports isCanClick(). Unread titles are black and read ones grey, and title and
 * time both pass through Utils.getFitStr.
 */
package com.ixvavan.readbook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.MsgInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.view.DeleteHorizontalScrollView;

/**
 * 未读消息 已读消息 adapter
 */
public class MsgAdapter extends OtherBaseAdapter<MsgInfo> {

	private UpdateUi uu, deleteUu;

	public MsgAdapter(Context context, UpdateUi uu, UpdateUi deleteUu) {
		super(context);
		this.uu = uu;
		this.deleteUu = deleteUu;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_msg, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final DeleteHorizontalScrollView scrollView = vh.deleteHorizontalScrollView;
		// The listener is set again on every bind, so a recycled row reports its current position
		// rather than the one it was first made for.
		vh.llDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete callback runs only when Utils.isNotFastDoubleClick() returns true.
				if (Utils.isNotFastDoubleClick()) {
					if (deleteUu != null) {
						deleteUu.updateUI(position);
					}
				}
			}
		});
		if (getItem(position).getIsread() == 0) {
			vh.llContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Utils.isNotFastDoubleClick()) {
						if (scrollView.isCanClick()) {
							if (uu != null) {
								uu.updateUI(position);
							}
						}
					}
				}
			});
			// An unread row that was recycled while swiped open is slid back to show its content;
			// read rows are not reset here.
			if (vh.deleteHorizontalScrollView.getScrollX() != 0) {
				vh.deleteHorizontalScrollView.smoothScrollTo(0, 0);
			}
			vh.tvTitle.setTextColor(Color.parseColor("#000000"));
		} else {
			// a recycled row may still carry the listener of an earlier unread item
			vh.llContent.setOnClickListener(null);
			vh.tvTitle.setTextColor(Color.parseColor("#666666"));
		}

		// The title view shows the message content itself.
		vh.tvTitle.setText(Utils.getFitStr(getItem(position).getContent()));
		vh.tvTime.setText(Utils.getFitStr(getItem(position).getDatetime()));

		return convertView;
	}

	public class ViewHolder {
		public TextView tvTitle;
		public TextView tvTime;
		public LinearLayout llDelete;
		public LinearLayout llContent;
		public DeleteHorizontalScrollView deleteHorizontalScrollView;

		public ViewHolder(View v) {
			this.tvTime = (TextView) v.findViewById(R.id.item_msg_tv_date);
			this.tvTitle = (TextView) v.findViewById(R.id.item_msg_tv_title);
			this.llDelete = (LinearLayout) v.findViewById(R.id.item_msg_ll_delete);
			this.llContent = (LinearLayout) v.findViewById(R.id.item_msg_ll_content);
			this.deleteHorizontalScrollView = (DeleteHorizontalScrollView) v.findViewById(R.id.item_msg_dsv_content);
		}
	}
}
