/*
 * Lists the notes of one chapter as swipeable rows, backed by a caller-supplied List<NotesBean>.
 * Each item_notes_second row has a folding note text, the note, a date and a delete area inside a
 * DeleteHorizontalScrollView. Tapping delete hands the position to deleteUu, and tapping the
 * content hands it to uu only while the scroll view reports isCanClick(). The content pane width
 * is worked out when the first holder is built and reused by every later one.
 */
package com.ixvavan.readbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.NotesBean;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.ScreenUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.view.DeleteHorizontalScrollView;
import com.ixvavan.readbook.publics.view.FolderTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔记适配器
 */
public class NotesSecondAdapter extends BaseAdapter {
	private Context context;
	private ListView listView;
	private LayoutInflater inflater;
	private List<NotesBean> datas = new ArrayList<NotesBean>();
	private UpdateUi uu, deleteUu;
	private int width = 0;

	public NotesSecondAdapter(Context context, ListView listview, List<NotesBean> datas, UpdateUi uu, UpdateUi deleteUu) {
		this.uu = uu;
		this.deleteUu = deleteUu;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.datas = datas;
		this.listView = listview;
	}

	@Override
	public int getCount() {
		// A null list yields 0 rows, so the list asks for no items or views.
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
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_notes_second, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		final DeleteHorizontalScrollView scrollView = vh.deleteHorizontalScrollView;
		// Listeners are set again on every bind with the current position, since a recycled row
		// would otherwise report the position it was first bound to.
		vh.llDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Utils.isNotFastDoubleClick()){
					if(deleteUu != null){
						deleteUu.updateUI(position);
					}
				}
			}
		});
		vh.llContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Utils.isNotFastDoubleClick()){
					if(scrollView.isCanClick()){
						if(uu != null){
							uu.updateUI(position);
						}
					}
				}
			}
		});

		// A row recycled while swiped open is slid back so its content shows.
		if(vh.deleteHorizontalScrollView.getScrollX() != 0){
			vh.deleteHorizontalScrollView.smoothScrollTo(0, 0);
		}


		vh.tvText.setText(Utils.getFitStr(datas.get(position).getText()), TextView.BufferType.NORMAL);
		vh.tvContent.setText(Utils.getFitStr(datas.get(position).getNote()));
		// The date is shown as stored, without reformatting.
		vh.tvDate.setText(Utils.getFitStr(datas.get(position).getDatetime()));

		return convertView;
	}

	public class ViewHolder {
		public FolderTextView tvText;
		public TextView tvContent;
		public TextView tvDate;

		public LinearLayout llDelete;
		public LinearLayout llContent;
		public DeleteHorizontalScrollView deleteHorizontalScrollView;

		public ViewHolder(View v) {
			this.tvText = (FolderTextView) v.findViewById(R.id.tv_text_note_second);
			this.tvContent = (TextView) v.findViewById(R.id.tv_content_note_second);
			this.tvText.setFoldLine(5);
			this.tvDate = (TextView) v.findViewById(R.id.tv_date_note_second);

			this.llDelete = (LinearLayout) v.findViewById(R.id.item_note_ll_delete);
			this.llContent = (LinearLayout) v.findViewById(R.id.item_note_ll_content);
			this.deleteHorizontalScrollView = (DeleteHorizontalScrollView) v.findViewById(R.id.item_note_dsv_content);

			// The holder is an inner class sharing the adapter's width field, so screen width less
			// 80dp less twice layout_margin_22 is computed for the first holder only.
			if(width == 0){
				width = ScreenUtils.getScreenWidth(context) - Utils.dpToPx(context, 80) - (int)context.getResources().getDimension(R.dimen.layout_margin_22)*2;
			}
        	LayoutParams params = (LayoutParams) llContent.getLayoutParams();
        	// Existing params keep their other settings and only the width is replaced; without
        	// params, new ones with wrap-content height are made.
        	if(params == null){
        		params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        	}else{
        		params.width = width;
        	}
        	llContent.setLayoutParams(params);
		}
	}
}
