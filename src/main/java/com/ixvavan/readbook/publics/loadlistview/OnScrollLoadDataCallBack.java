/*
 * Callbacks CustomListView fires on refresh, load-more and each touch-down.
 */
package com.ixvavan.readbook.publics.loadlistview;

public interface OnScrollLoadDataCallBack {
	public void onRefresh();

	public void onLoadMore();

	public void downData();
}
