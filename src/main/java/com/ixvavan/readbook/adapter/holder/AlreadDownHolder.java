/*
 * Binds one downloaded book (a BookInfo) into a row that can be swiped sideways to reveal a delete
 * button. The constructor looks up the row's views and takes two callbacks from its varargs: the
 * first for tapping the content, the second for tapping delete, both receiving the row position.
 * update first returns a swiped row to its start, then rebinds listeners, cover, title, the
 * dynasty and author line, and the episode count with formatted size.
 */
package com.ixvavan.readbook.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.downbook.bean.BookInfo;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.view.DeleteHorizontalScrollView;

public class AlreadDownHolder extends BaseViewHolder<BookInfo> {
    private ImageView ivIcon;
    private TextView tvName, tvAuthor, tvSize;
    private DeleteHorizontalScrollView deleteHorizontalScrollView;
    public LinearLayout llDelete, llContent;
    private UpdateUi uu, deleteUu;

    public AlreadDownHolder(View layout, Object... objects) {
        super(layout);
        ivIcon = (ImageView) layout.findViewById(R.id.item_alreadyDown_iv_icon);
        tvName = (TextView) layout.findViewById(R.id.item_alreadyDown_tv_title);
        tvAuthor = (TextView) layout.findViewById(R.id.item_alreadyDown_tv_author);
        tvSize = (TextView) layout.findViewById(R.id.item_alreadyDown_tv_money);
        deleteHorizontalScrollView = (DeleteHorizontalScrollView) layout.findViewById(R.id.item_alreadyDown_dsv_content);
        llDelete = (LinearLayout) layout.findViewById(R.id.item_alreadyDown_ll_delete);
        llContent = (LinearLayout) layout.findViewById(R.id.item_alreadyDown_ll_content);
        // At least two varargs are required: fewer throws ArrayIndexOutOfBoundsException and a
        // non-UpdateUi value throws ClassCastException. Either may be null, which turns its tap
        // into a no-op.
        uu = (UpdateUi) objects[0];
        deleteUu = (UpdateUi) objects[1];
    }

    @Override
    public void update(final BookInfo entity, final int position, int count) {

        // A recycled row may still be scrolled open to its delete button, so it is scrolled back
        // before the new entity is shown.
        if (deleteHorizontalScrollView.getScrollX() != 0) {
            deleteHorizontalScrollView.smoothScrollTo(0, 0);
        }
        // Listeners are reattached on every bind because each one captures this call's position.
        llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNotFastDoubleClick() && deleteUu != null) {
                    deleteUu.updateUI(position);
                }
            }
        });
        llContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A content tap also needs isCanClick() from the swipe container, a check the
                // delete button does not make.
                if (Utils.isNotFastDoubleClick() && deleteHorizontalScrollView.isCanClick() && uu != null) {
                    uu.updateUI(position);
                }
            }
        });
        Utils.setHttpImageLimit(entity.getImgUrl(), ivIcon);
        tvName.setText(Utils.getFitStr(entity.getBookName()));
        tvAuthor.setText(Utils.getFitStr("[", entity.getDynasty(), "] ")
                + Utils.getFitStr("", entity.getAuthor(), " 著"));
        // Shows the episode count, then 集, then the size as formatted by Utils.formetFileSize.
        tvSize.setText(entity.getNum() + "集 " + Utils.formetFileSize(entity.getSize()));
    }
}
