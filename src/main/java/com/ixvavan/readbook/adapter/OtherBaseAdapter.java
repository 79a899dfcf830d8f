/*
 * Base for the list adapters. A subclass supplies only getView and reads its rows through getItem,
 * using the protected context and inflater.
 */
package com.ixvavan.readbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 列表适配器的基类：持有数据列表（可为 null，此时没有条目）、context 和 inflater；
 * setList 替换、addList 追加、clearData 清空，都会刷新列表。
 */
public abstract class OtherBaseAdapter<T> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    protected List<T> list;

    public OtherBaseAdapter(Context context) {
        // The cast selects the List constructor; a bare null would match both the List and the
        // array constructor and would not compile.
        this(context, (List<T>) null);
    }

    public OtherBaseAdapter(Context context, List<T> list) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public OtherBaseAdapter(Context context, T[] array) {
        // The array is copied into an ArrayList because Arrays.asList is fixed-size, and addList
        // or clearData would throw UnsupportedOperationException on it.
        this(context, array == null ? null : new ArrayList<T>(Arrays.asList(array)));
    }

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        // The caller's list object is kept, so later addList and clearData calls change that same
        // list.
        this.list = list;
        notifyDataSetChanged();
    }

    public void addList(List<T> more) {
        if (list == null) {
            // A null list becomes an empty ArrayList before appending; a null argument appends
            // nothing but still refreshes the list.
            list = new ArrayList<T>();
        }
        if (more != null) {
            list.addAll(more);
        }
        notifyDataSetChanged();
    }

    public void clearData() {
        if (list != null) {
            list.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        // Returns null only when no list is set, which is also when getCount is 0.
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
