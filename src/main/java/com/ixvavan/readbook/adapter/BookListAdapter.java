/*
 * Binds AudioHearInfo chapters into item_book_list rows showing a title and a formatted duration,
 * in one of two modes picked by type. In type 0 the choose icon is hidden and each title is
 * coloured by its place relative to mPosition. In any other type titles stay dark and the choose
 * icon shows each chapter's selection. The icon is hidden when the chapter has no audio, has a
 * size of 0, or has its audio key already in map.
 */
package com.ixvavan.readbook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.bean.AudioHearInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.Utils;

import java.util.Map;

public class BookListAdapter extends OtherBaseAdapter<AudioHearInfo> {
    /**
     * mPosition and type are read only in getView, so after setPosition or setType the rows change
     * only when the list is redrawn.
     */
    private int mPosition;
    private UpdateUi uu;
    private Map<String, AudioHearInfo> map;
    public BookListAdapter(Context context, UpdateUi uu, Map<String, AudioHearInfo> map) {
        super(context);
        this.uu = uu;
        this.map = map;
    }
    public int type = 0;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_book_list, null);
            vh = new ViewHolder(convertView);
            // The left clock drawable is set once at inflation, and recycled rows keep it.
            Utils.setTextViewDrawableLeft(vh.tvTime, 14, 14, 8, R.drawable.icon_down_time);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final AudioHearInfo audioHearInfo = getItem(position);

        if (type == 0) {
            vh.ivChoose.setVisibility(View.GONE);
            // Example with mPosition 2: rows 0 and 1 turn light, row 2 blue, and rows 3 onward
            // dark.
            if (position == mPosition) {
                vh.tvTitle.setTextColor(context.getResources().getColor(R.color.text_blue));
            } else if (position < mPosition) {
                vh.tvTitle.setTextColor(context.getResources().getColor(R.color.text_light));
            } else {
                vh.tvTitle.setTextColor(context.getResources().getColor(R.color.text_dark));
            }
        } else {
            vh.tvTitle.setTextColor(context.getResources().getColor(R.color.text_dark));
            if(Utils.strNullMeans(audioHearInfo.getAudio()) || audioHearInfo.getSize() == 0) {
                // INVISIBLE rather than GONE keeps the icon's space in the row.
                vh.ivChoose.setVisibility(View.INVISIBLE);
            }else if(map != null && map.containsKey(audioHearInfo.getAudio())){
                vh.ivChoose.setVisibility(View.INVISIBLE);
            }else{
                vh.ivChoose.setVisibility(View.VISIBLE);
                vh.ivChoose.setSelected(audioHearInfo.isSelector());
            }
        }
        vh.tvTitle.setText(Utils.getFitStr(audioHearInfo.getTitle()));
        vh.tvTime.setText("" + Utils.formatTime(audioHearInfo.getDuration()));
        return convertView;
    }

    public class ViewHolder {
        public TextView tvTime, tvTitle;
        public ImageView ivChoose;

        public ViewHolder(View v) {
            tvTime = (TextView) v.findViewById(R.id.item_bookList_tv_time);
            tvTitle = (TextView) v.findViewById(R.id.item_bookList_tv_title);
            ivChoose = (ImageView) v.findViewById(R.id.item_bookList_iv_choose);
        }
    }
}
