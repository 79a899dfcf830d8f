/*
 * A generic adapter that hands row creation and binding to a BaseViewHolder subclass built by
 * reflection. With a positive layout resource, getView inflates it and builds the holder from that
 * View. Otherwise the holder is built from the LayoutInflater and supplies its own root through
 * getLayout(). Extra constructor arguments are forwarded to the holder as one Object[] when there
 * are any. Each bind calls update(item, position, count).
 */
package com.ixvavan.readbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvavan.readbook.adapter.holder.BaseViewHolder;

import java.util.Arrays;
import java.util.List;

public class HolderBaseAdapter<T> extends OtherBaseAdapter<T>{

	protected Class<? extends BaseViewHolder<T>> mClass;
	
	/**
	 * Extra holder-constructor arguments; when non-empty, the (View or LayoutInflater, Object[])
	 * constructor is used instead of the single-argument one.
	 */
	private Object[] objects;
	
	/**
	 * 0 means the holder builds its own layout from the inflater.
	 */
	protected int layoutRes = 0;
	public HolderBaseAdapter(Context context,List<T> list, Class<? extends BaseViewHolder<T>> mClass,int layoutRes,Object ...objects) {
		super(context, list);
		this.mClass = mClass;
		this.layoutRes = layoutRes;
		this.objects = objects;
	}
	
	public HolderBaseAdapter(Context context, Class<? extends BaseViewHolder<T>> mClass,int layoutRes,Object... objects) {
		this(context, (List<T>)null, mClass,layoutRes,objects);
	}
	
	public HolderBaseAdapter(Class<? extends BaseViewHolder<T>> mClass,Context context, Object... objects) {
		// Passes layoutRes 0, so rows go through the inflater-based holder constructor.
		this(context,  mClass, 0,objects);
	}
	
	public HolderBaseAdapter(Context context, T[] list,Class<? extends BaseViewHolder<T>> mClass,int layoutRes, Object... objects) {
		// Arrays.asList wraps the array as a fixed-size list view of it.
		this(context, Arrays.asList(list), mClass,layoutRes, objects);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseViewHolder<T> viewHolder;
		if (convertView == null) {
			// Goes through getLayoutRes() rather than the field, so a subclass override decides
			// which path is taken.
			if (getLayoutRes() > 0) {
				convertView = inflater.inflate(getLayoutRes(), null);
				viewHolder = getHolderView(convertView);
			} else {
				viewHolder = getHolderView(inflater);
				convertView = viewHolder.getLayout();
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BaseViewHolder<T>) convertView.getTag();
		}
		viewHolder.update(getItem(position), position, getCount());
		return convertView;
	}
	
	protected BaseViewHolder<T> getHolderView(View convertView){
		if (mClass != null) {
			try {
				// getConstructor finds only public constructors, so the holder class needs a
				// public (View, Object[]) or (View) constructor. Any reflection failure is printed
				// and null is returned.
				if (objects != null && objects.length != 0)
					return mClass.getConstructor(View.class,
							Object[].class).newInstance(convertView, objects);
				else
					return mClass.getConstructor(View.class)
							.newInstance(convertView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	protected BaseViewHolder<T> getHolderView(LayoutInflater inflater){
		if (mClass != null) {
			try {
				// Same lookup as the View variant, but it needs a public (LayoutInflater,
				// Object[]) or (LayoutInflater) constructor.
				if (objects != null && objects.length != 0)
					return mClass.getConstructor(LayoutInflater.class,
							Object[].class).newInstance(inflater, objects);
				else
					return mClass.getConstructor(LayoutInflater.class)
							.newInstance(inflater);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * A subclass may override this to pick the layout per adapter instead of through the
	 * constructor.
	 */
	protected int getLayoutRes() {
		return layoutRes;
	}
	
}
