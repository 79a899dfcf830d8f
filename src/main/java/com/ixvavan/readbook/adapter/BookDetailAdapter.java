/*
 * Binds a book's LeaveMsg comments into item_book_detail rows with nickname, an avatar loaded by
 * BitmapUtils.setIMHeadImage, text, a like count and an optional reply labelled as coming from the
 * author. Tapping a row's like icon sends the flipped state through MsgLoveAsync. The item's like
 * flag and count change, and the list redraws, only after a non-null result arrives.
 */
package com.ixvavan.readbook.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.async.MsgLoveAsync;
import com.ixvavan.readbook.bean.LeaveMsg;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.BitmapUtils;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.view.FolderTextView;

public class BookDetailAdapter extends OtherBaseAdapter<LeaveMsg> {

    public BookDetailAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // A holder is built only for a freshly inflated view; recycled views return theirs from
        // the tag, so every value below is rebound on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_book_detail, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        LeaveMsg msg = getItem(position);
        vh.tvName.setText(Utils.getFitStr(msg.getNickname()));
        BitmapUtils.setIMHeadImage(msg.getFace(), vh.ivIcon);
        vh.tvContent.setText(Utils.getFitStr(msg.getContent()));
        // Any nonzero mylove marks the icon as already liked by this user.
        vh.ivLike.setSelected(msg.getMylove() != 0);
        // A count of zero or less hides the number instead of showing 0.
        if (msg.getLove() > 0) {
            vh.tvLike.setVisibility(View.VISIBLE);
            vh.tvLike.setText("" + msg.getLove());
        } else {
            vh.tvLike.setVisibility(View.GONE);
        }
        // The reply block is hidden for a null or blank reply, which also clears it on recycled
        // rows.
        if (!Utils.strNullMeans(msg.getReply())) {
            vh.llReContent.setVisibility(View.VISIBLE);
            vh.tvReName.setText("作者");
            vh.tvShow.setText(msg.getReply());
        } else {
            vh.llReContent.setVisibility(View.GONE);
        }
        vh.ivLike.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toggle goes ahead only when isNotFastDoubleClick() is true and needsLogin(...)
                // returns false. The context must be an Activity, or the cast throws.
                if (Utils.isNotFastDoubleClick() && !Utils.needsLogin((Activity) context)) {
                    // Target state, not a delta. For example, a liked item (mylove 1, love 5)
                    // sends 0, and on success becomes mylove 0 with love 4.
                    final int love = getItem(position).getMylove() == 0 ? 1 : 0;
                    new MsgLoveAsync(true, getItem(position).getId(), love, context, new UpdateUi() {
                        @Override
                        public void updateUI(Object ob) {
                            // On a null result nothing local changes, so the row keeps showing the
                            // state from before the tap.
                            if (ob != null) {
                                getItem(position).setMylove(love);
                                if (love > 0) {
                                    getItem(position).setLove(getItem(position).getLove() + 1);
                                } else {
                                    getItem(position).setLove(getItem(position).getLove() - 1);
                                }
                                notifyDataSetChanged();
                            }
                        }
                    }).execute();
                }
            }
        });
        return convertView;
    }

    public class ViewHolder {
        public TextView tvName, tvLike, tvContent, tvReName;
        public ImageView ivLike, ivIcon;
        public FolderTextView tvShow;
        public LinearLayout llReContent;

        public ViewHolder(View view) {
            tvShow = (FolderTextView) view.findViewById(R.id.item_bookDetail_tv_show);
            tvName = (TextView) view.findViewById(R.id.item_bookDetail_tv_name);
            tvLike = (TextView) view.findViewById(R.id.item_bookDetail_tv_like);
            tvContent = (TextView) view.findViewById(R.id.item_bookDetail_tv_des);
            tvReName = (TextView) view.findViewById(R.id.item_bookDetail_tv_reName);
            ivLike = (ImageView) view.findViewById(R.id.item_bookDetail_iv_like);
            ivIcon = (ImageView) view.findViewById(R.id.item_bookDetail_iv_icon);
            llReContent = (LinearLayout) view.findViewById(R.id.item_bookDetail_ll_reContent);
            // Set when the holder is created, so it holds for the life of the recycled row.
            tvShow.setFoldLine(5);
        }
    }
}
