/*
 * Base for the list row holders: it keeps the row's root View and offers typed view lookup and the
 * row's Context, while subclasses bind data in update. A holder either wraps an existing layout or
 * inflates getLayoutRes() itself, and the varargs forms also keep extra arguments in objects.
 */
package com.ixvavan.readbook.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * ListView和GridView的基础ViewHolder类
 *
 * @param <T> 列表中数据实体的类型
 */

public abstract class BaseViewHolder<T> {

    protected View layout;
    /**
     * Only the varargs constructors set this; the holders here call super(layout) and read their
     * own varargs, so it stays null in them.
     */
    protected Object[] objects;

    public BaseViewHolder(View layout) {
        this.layout = layout;
    }

    public BaseViewHolder(View layout, Object... objects) {
        this(layout);
        this.objects = objects;
    }

    public BaseViewHolder(LayoutInflater inflater) {
        // getLayoutRes() is called from this constructor, before subclass fields are set, so an
        // override must not depend on them; the default 0 is no layout, so subclasses using these
        // constructors must override it.
        layout = inflater.inflate(getLayoutRes(), null);
    }

    public BaseViewHolder(LayoutInflater inflater, Object... objects) {
        this(inflater);
        this.objects = objects;
    }


    public int getLayoutRes() {
        return 0;
    }


    public abstract void update(T entity, int position, int count);


    /**
     * 从convertView中获取View
     *
     * @param id convertView中View对应的id
     * @return 该ID对应的View
     */
    public <O extends View> O get(int id) {
        // Unchecked cast whose type is inferred from the assignment, so a mismatch throws
        // ClassCastException where the result is stored.
        return (O) layout.findViewById(id);
    }

    public View getLayout() {
        return layout;
    }

    /**
     * 从convertView中获取上下文
     *
     * @return convertView的上下文
     */
    public Context getContext() {
        return layout.getContext();
    }
}
