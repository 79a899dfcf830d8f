/*
 * Lists notes grouped by chapter: each NotesInfo item supplies a chapter title and a list of
 * NotesBean, and its row holds the title plus a container with one item_notes_second view per
 * note. Each note view is a DeleteHorizontalScrollView with a fixed-width content pane and a
 * delete area, and tapping delete hands that NotesBean to deleteUu. The container is cleared and
 * rebuilt on every getView, so inner note views are never recycled.
 */
package com.ixvavan.readbook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.NotesBean;
import com.ixvavan.readbook.bean.NotesInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.ScreenUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.view.DeleteHorizontalScrollView;
import com.ixvavan.readbook.publics.view.FolderTextView;
import com.ixvavan.readbook.txtreader.utils.DisPlayUtil;

import java.util.List;

/**
 * 笔记适配器
 */
public class NotesAdapter extends OtherBaseAdapter<NotesInfo> {
	private Context mContext;
	private UpdateUi uu, deleteUu;
	/**
	 * Content pane width in pixels, computed on first use and then shared by all note views; 0
	 * means it is not computed yet.
	 */
	private int width = 0;

	public NotesAdapter(Context context, UpdateUi uu, UpdateUi deleteUu) {
		super(context);
		this.mContext = context;
		this.uu = uu;
		this.deleteUu = deleteUu;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_notes, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		vh.tvTitle.setText(Utils.getFitStr(getItem(position).getChapter_title()));
		// Rows after the first get 20dp left and right, 15dp top; the first row gets the layout's
		// 10dp top back, as a recycled row may carry the later rows' margin.
		if (position > 0) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vh.tvTitle.getLayoutParams();
			params.setMargins(DisPlayUtil.dip2px(mContext, 20), DisPlayUtil.dip2px(mContext, 15), DisPlayUtil.dip2px(mContext, 20), 0);
			vh.tvTitle.setLayoutParams(params);
		} else {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) vh.tvTitle.getLayoutParams();
			params.topMargin = DisPlayUtil.dip2px(mContext, 10);
			vh.tvTitle.setLayoutParams(params);
		}
        final List<NotesBean> notes = getItem(position).getList();
        // Clearing first keeps the notes of a recycled row's earlier chapter out of this one.
        vh.linear_container.removeAllViews();
        for (int i = 0; i < notes.size(); i++) {
        	final NotesBean nb = notes.get(i);
            View noteView = inflater.inflate(R.layout.item_notes_second, null);
            FolderTextView tvText = (FolderTextView) noteView.findViewById(R.id.tv_text_note_second);
            TextView tvContent = (TextView) noteView.findViewById(R.id.tv_content_note_second);
            tvText.setFoldLine(5);
            TextView tvDate = (TextView) noteView.findViewById(R.id.tv_date_note_second);
            LinearLayout llDelete = (LinearLayout) noteView.findViewById(R.id.item_note_ll_delete);
            LinearLayout llContent = (LinearLayout) noteView.findViewById(R.id.item_note_ll_content);
        	View vline = noteView.findViewById(R.id.v_note_line);
        	// The divider under the last note is hidden; since every note view is freshly
        	// inflated, the others keep the layout's default visibility.
        	if(i == notes.size()-1){
        		vline.setVisibility(View.INVISIBLE);
        	}

        	final DeleteHorizontalScrollView deleteHorizontalScrollView = (DeleteHorizontalScrollView) noteView.findViewById(R.id.item_note_dsv_content);
        	if(width == 0){
        		// Screen width less 80dp less twice layout_margin_22, e.g. a 1080 px screen at
        		// density 3 with a 66 px margin gives 1080 - 240 - 132 = 708 px.
        		width = ScreenUtils.getScreenWidth(context) - Utils.dpToPx(context, 80) - (int)context.getResources().getDimension(R.dimen.layout_margin_22)*2;
        	}
        	LayoutParams params = (LayoutParams) llContent.getLayoutParams();
        	// Existing params keep their other settings and only the width changes; when there are
        	// none, new ones with wrap-content height are made.
        	if(params == null){
        		params = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
        	}else{
        		params.width = width;
        	}
        	llContent.setLayoutParams(params);
            // Delete reports the NotesBean captured for this note, not a list position.
            llDelete.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			if(Utils.isNotFastDoubleClick()){
        				if(deleteUu != null){
        					deleteUu.updateUI(nb);
        				}
        			}
        		}
        	});

            // Any horizontal offset is reset so the note first shows its content pane.
            if(deleteHorizontalScrollView.getScrollX() != 0){
            	deleteHorizontalScrollView.smoothScrollTo(0, 0);
			}

            tvText.setText(Utils.getFitStr(nb.getText()), TextView.BufferType.NORMAL);
            tvContent.setText(Utils.getFitStr(nb.getNote()));
            tvDate.setText(Utils.showDate(Utils.getFitStr(nb.getDatetime()), "yyyy-MM-dd HH:mm:ss"));
            vh.linear_container.addView(noteView);
        }

		return convertView;
	}

	public class ViewHolder {
		public TextView tvTitle;
		public LinearLayout linear_container;

		public ViewHolder(View v) {
			this.tvTitle = (TextView) v.findViewById(R.id.tv_title_notes);
			this.linear_container = (LinearLayout) v.findViewById(R.id.linear_container);
		}
	}
}
