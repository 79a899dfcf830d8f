/*
 * Binds a list of BookmarkBean records to swipe-to-delete rows, each showing the bookmark's
 * content and its formatted date. getView reuses a ViewHolder stored as the view tag and wires two
 * click listeners again on each bind. It also scrolls a swiped row back to the start, so a
 * recycled row does not stay open. A tap on the content area reaches uu only when the row's scroll
 * view reports isCanClick(), and a tap on the delete area reaches deleteUu; both pass the bound
 * BookmarkBean.
 */
package com.ixvavan.readbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.BookmarkBean;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.ScreenUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.view.DeleteHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class BookmarkSecondAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Content width in pixels, shared by all rows; the first ViewHolder computes it and later
	 * holders reuse it, and 0 means not yet computed.
	 */
	private int width = 0;
	private UpdateUi uu;
	private UpdateUi deleteUu;
	private List<BookmarkBean> datas = new ArrayList<BookmarkBean>();

	public BookmarkSecondAdapter(Context context, List<BookmarkBean> datas, UpdateUi uu, UpdateUi deleteUu) {
		this.uu = uu;
		this.deleteUu = deleteUu;
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows, so the list shows nothing instead of failing.
		return datas == null ? 0 : datas.size();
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
		ViewHolder vh;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_bookmark_second, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else
			vh = (ViewHolder) convertView.getTag();
		final DeleteHorizontalScrollView scrollView = vh.deleteHorizontalScrollView;
		// 设置删除按钮
		vh.llDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Listeners are set again on every bind, so a recycled row always acts on its
				// current position. The delete callback runs only when Utils.isNotFastDoubleClick()
				// returns true.
				if (Utils.isNotFastDoubleClick()) {
					if (deleteUu != null)
						deleteUu.updateUI(datas.get(position));
				}
			}
		});
		// 设置点击内容
		vh.llContent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isNotFastDoubleClick()) {
					// The content callback runs only when the row's scroll view reports
					// isCanClick(), so taps that the scroll view refuses are not forwarded to uu.
					if (scrollView.isCanClick())
						if (uu != null)
							uu.updateUI(datas.get(position));
				}
			}
		});
		// 初始化scrollview位置
		if (vh.deleteHorizontalScrollView.getScrollX() != 0)
			vh.deleteHorizontalScrollView.smoothScrollTo(0, 0);
		// 设置显示信息
		vh.tvContent.setText(Utils.getFitStr(datas.get(position).getContent()));
		// The raw datetime first goes through Utils.getFitStr and is then handed to Utils.showDate
		// together with the pattern yyyy-MM-dd HH:mm:ss.
		vh.tvDate.setText(Utils.showDate(Utils.getFitStr(datas.get(position).getDatetime()), "yyyy-MM-dd HH:mm:ss"));
		return convertView;
	}

	public class ViewHolder {
		public TextView tvContent;
		public TextView tvDate;
		public LinearLayout llDelete;
		public LinearLayout llContent;
		public DeleteHorizontalScrollView deleteHorizontalScrollView;

		public ViewHolder(View v) {
			tvContent = (TextView) v.findViewById(R.id.tv_content_bookmark_second);
			tvDate = (TextView) v.findViewById(R.id.tv_date_bookmark_second);
			llDelete = (LinearLayout) v.findViewById(R.id.item_bookmark_ll_delete);
			llContent = (LinearLayout) v.findViewById(R.id.item_bookmark_ll_content);
			deleteHorizontalScrollView = (DeleteHorizontalScrollView) v.findViewById(R.id.item_bookmark_dsv_content);
			if (width == 0) {
				// Width is the screen width minus 80dp minus two layout_margin_22 margins. For
				// example, a 1080px screen, 240px from dpToPx and a 33px margin give 1080 - 240 -
				// 66 = 774.
				width = ScreenUtils.getScreenWidth(context) - Utils.dpToPx(context, 80.0F) - (int) context.getResources().getDimension(R.dimen.layout_margin_22) * 2;
			}
			// The cast assumes llContent sits in a LinearLayout; when it has no params yet, new
			// ones are made with the computed width and wrap_content height.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llContent.getLayoutParams();
			if (params == null)
				params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
			else
				params.width = width;
			llContent.setLayoutParams(params);
		}
	}

}
