/*
 * Lays a flat item list out as list rows of numColumns items, each row a horizontal LinearLayout
 * holding items i*numColumns up to i*numColumns+numColumns-1. Subclasses supply the item count and
 * one view per item through getItemCount and getItemView. getView builds a new row or refills a
 * recycled one, adding or removing children so that a shorter last row shows only its own items.
 */
package com.ixvavan.readbook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 以GridView或其他类似布局展示的列表适配器基类
 */

public abstract class ListAsGridBaseAdapter<T> extends OtherBaseAdapter {

    /**
     * Items per row; it must be at least 1, as getCount and getView divide by it.
     */
    private int numColumns = 1;

    public ListAsGridBaseAdapter(Context context) {
        super(context);
    }

    public ListAsGridBaseAdapter(Context conext, List list) {
        super(conext, list);
    }

    public ListAsGridBaseAdapter(Context context, Object[] array) {
        super(context, array);
    }

    public abstract int getItemCount();
    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    public int getNumColumns() {
        return numColumns;
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
    }

    @Override
    public int getCount() {
        // Number of rows, rounded up: 7 items in 3 columns give ceil(7 / 3.0) = 3 rows, the last
        // holding one item.
        return (int) Math.ceil(getItemCount() * 1.0f / getNumColumns());
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        int parentWidth = 0;
        // Each column gets an equal share of the parent width, e.g. 1080 px over 3 columns gives
        // 360 px; with no parent the width is 0.
        if (viewGroup != null)
            parentWidth = viewGroup.getWidth() / numColumns;
        LinearLayout view_created;
        if (view == null) {
            view_created = createItemRowView(i, parentWidth, viewGroup);
        } else {
            view_created = (LinearLayout) view;
            updateItemRowView(i, parentWidth, viewGroup, view_created);
        }

        return view_created;
    }

    private void updateItemRowView(int i, int parentWidth, ViewGroup viewGroup,
                                   LinearLayout view_created) {
        int position;
        int keepValue = 0;
        for (int j = 0; j < numColumns; j++) {
            position = i * numColumns + j;
            if (position < getItemCount()) {
                View itemView = view_created.getChildAt(j);
                // A row recycled from a shorter last row lacks this child, so a new item view is
                // added with the column width; children that already exist keep the width they
                // were given before.
                if (itemView == null) {
                    itemView = getItemView(position, itemView, viewGroup);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.width = parentWidth;
                    itemView.setLayoutParams(params);
                    view_created.addView(itemView);
                } else {
                    itemView = getItemView(position, itemView, viewGroup);
                }
            } else {
                // Surplus children are removed, and keepValue counts removals so the index follows
                // the shift: reusing a full 3-column row for the last row of 7 items removes child
                // 1 at j = 1, then the former child 2, now at index 1, at j = 2.
                View itemView = view_created.getChildAt(j - keepValue);
                if (itemView != null) {
                    view_created.removeView(itemView);
                    keepValue = keepValue + 1;
                }
            }
        }
    }

    LinearLayout createItemRowView(int i, int parentWidth, ViewGroup viewGroup) {
        LinearLayout layout_row = new LinearLayout(context);
        layout_row.setOrientation(LinearLayout.HORIZONTAL);

        int position;
        for (int j = 0; j < numColumns; j++) {
            position = i * numColumns + j ;
            if (position >= getItemCount()) break;

            View itemView = getItemView(position, null, viewGroup);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.width = parentWidth;
            itemView.setLayoutParams(params);
            layout_row.addView(itemView);
        }
        return layout_row;
    }



}
