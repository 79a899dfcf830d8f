/*
 * Lists bookmarks grouped by chapter. Each row shows a chapter title and a nested ListView, whose
 * BookmarkSecondAdapter receives that chapter's bookmarks and both callbacks handed to this
 * adapter.
 */
package com.ixvavan.readbook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.BookmarkInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.Utils;

public class BookmarkAdapter extends OtherBaseAdapter<BookmarkInfo> {
    /**
     * uu and deleteUu are only passed on to each BookmarkSecondAdapter; this adapter does not call
     * them itself.
     */
    private UpdateUi uu, deleteUu;

    public BookmarkAdapter(Context context, UpdateUi uu, UpdateUi deleteUu) {
        super(context);
        this.uu = uu;
        this.deleteUu = deleteUu;
    }

    private int width = 0;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_bookmark, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.tvTitle.setText(Utils.getFitStr(getItem(position).getChapter_title()));

        // A new inner adapter is built on every getView, including for recycled rows, so the
        // nested list always shows the current item's bookmarks.
        vh.lvNote.setAdapter(new BookmarkSecondAdapter(context, getItem(position).getList(), uu, deleteUu));
        return convertView;
    }

    public class ViewHolder {
        public TextView tvTitle;
        public ListView lvNote;

        public ViewHolder(View v) {
            tvTitle = (TextView) v.findViewById(R.id.tv_title_bookmark);
            lvNote = (ListView) v.findViewById(R.id.lv_bookmark);
        }
    }
}
