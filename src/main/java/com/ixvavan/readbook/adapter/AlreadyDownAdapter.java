/*
 * Builds each row with HolderBaseAdapter and then only shows or hides that row's selection mark
 * according to the current mode.
 */
package com.ixvavan.readbook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.adapter.holder.BaseViewHolder;

/**
 * Downloaded chapters of one book (rows item_downing): in browse mode (type 0) the rows play, in edit mode
 * (type 1) each row shows its selection mark so chapters can be chosen for deletion.
 */
public class AlreadyDownAdapter<T> extends HolderBaseAdapter<T> {
    private int type = 0;

    public AlreadyDownAdapter(Context context, Class<? extends BaseViewHolder<T>> mClass, int layoutRes, Object... objects) {
        super(context, mClass, layoutRes, objects);
    }

    public void setType(int type) {
        // Does not refresh the list by itself; rows already on screen change only when they are
        // bound again, for example after notifyDataSetChanged.
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        View choose = view.findViewById(R.id.item_downing_tv_choose);
        if (choose != null) {
            // Any value other than 1 hides the mark. Visibility is set on every bind because a
            // recycled row keeps whatever it had for its previous position.
            choose.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        }
        return view;
    }
}
