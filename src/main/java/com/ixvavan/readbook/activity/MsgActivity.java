/*
 * Shows the user's messages in a paged, refreshable list, with MsgPresenter doing the fetching,
 * marking as read and deleting. The activity is the presenter's MsgView, so results come back
 * through refreshSuccess, refreshFail, readSuccess and deleteMsgSuccess. The adapter gets two
 * callbacks that receive a row index: one marks an unread row read, the other deletes the row. The
 * read and delete results carry both the index and the message id, and the activity uses them to
 * patch the adapter's list in place. DeleteHorizontalScrollView.clear() runs at startup and at the
 * start of every presenter result.
 */
package com.ixvavan.readbook.activity;

import android.view.View;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.adapter.MsgAdapter;
import com.ixvavan.readbook.adapter.OtherBaseAdapter;
import com.ixvavan.readbook.bean.MsgInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.presenter.MsgPresenter;
import com.ixvavan.readbook.publics.view.DeleteHorizontalScrollView;
import com.ixvavan.readbook.view.MsgView;

import java.util.List;

public class MsgActivity extends RefreshDataListViewActivity<MsgInfo> implements MsgView {

	private MsgPresenter msgPresenter;

	@Override
	protected int getLayoutRes() {
		return R.layout.activity_msg;
	}

	@Override
	protected void initView() {
		super.initView();
		DeleteHorizontalScrollView.clear();
		msgPresenter = new MsgPresenter(this);

		// The presenter is created before autoRefresh because loadNetData goes through
		// msgPresenter.
		autoRefresh();
	}

	@Override
	protected int getListViewID() {
		return R.id.msg_lv_info;
	}

	@Override
	protected OtherBaseAdapter<MsgInfo> initAdaper() {
		return new MsgAdapter(this, new UpdateUi() {

			@Override
			public void updateUI(Object ob) {
				int indext = (Integer) ob;
				// Only unread rows (isread 0) are sent to the presenter; tapping an already read
				// row sends nothing.
				if (adapter.getList().get(indext).getIsread() == 0) {
					// Passing both index and id lets readSuccess check that the row still holds
					// the same message.
					msgPresenter.setRead(indext, false, MsgActivity.this,
							adapter.getList().get(indext).getId());
				}
			}
		}, new UpdateUi() {

			@Override
			public void updateUI(Object ob) {
				int indext = (Integer) ob;
				msgPresenter.deleteMsg(indext, true, MsgActivity.this, adapter
						.getList().get(indext).getId());
			}
		});
	}

	@Override
	protected void loadNetData() {
		getMsgList();
	}

	/**
	 * Mark-all is sent only when isCanClick finds at least one unread loaded row.
	 */
	public void onRightClick(View v) {
		if (isCanClick()) {
			setAllRead();
		}
	}

	@Override
	public void getMsgList() {
		msgPresenter.getMsgList(this, page + 1);
	}

	@Override
	public void refreshSuccess() {
		DeleteHorizontalScrollView.clear();
		// Load-more stops once the presenter's current page equals its page count.
		if (msgPresenter.getMsgInfo().getPage_count() == msgPresenter
				.getMsgInfo().getPage()) {
			listView.isLoadData(false);
		} else {
			listView.isLoadData(true);
		}
		onComplete(msgPresenter.getList(), false);
	}

	@Override
	public void refreshFail() {
		DeleteHorizontalScrollView.clear();
		onComplete(null, false);
	}

	@Override
	public void setAllRead() {
		// Index 0 with id 0 means every message; readSuccess takes the id 0 branch and marks each
		// loaded row read.
		msgPresenter.setRead(0, true, this, 0);
	}

	@Override
	public void readSuccess(int indext, int id) {
		DeleteHorizontalScrollView.clear();
		List<MsgInfo> lists = adapter.getList();
		if (lists != null && lists.size() > 0) {
			// id 0 can only come from setAllRead, because single-row reads pass the row's own id.
			if (id == 0) {
				for (int i = 0; i < lists.size(); i++) {
					lists.get(i).setIsread(1);
				}
				adapter.notifyDataSetChanged();
			} else {
				// The row at indext may no longer hold this message, or no longer exist, if the list
				// changed during the request. In that case the message is found by id, and an id
				// not in the list changes nothing.
				if (indext >= lists.size() || lists.get(indext).getId() != id) {
					for (int i = 0; i < lists.size(); i++) {
						if (id == lists.get(i).getId()) {
							lists.get(i).setIsread(1);
							break;
						}
					}
				} else {
					lists.get(indext).setIsread(1);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void deleteMsgSuccess(int indext, int id) {
		DeleteHorizontalScrollView.clear();
		// Removing from adapter.getList() and then notifying updates the visible list without a
		// refetch.
		List<MsgInfo> lists = adapter.getList();
		if (lists != null && lists.size() > 0) {
			// Same position check as readSuccess. If the row at indext is gone or no longer has
			// this id, the message is found by id and removed.
			if (indext >= lists.size() || lists.get(indext).getId() != id) {
				for (int i = 0; i < lists.size(); i++) {
					if (id == lists.get(i).getId()) {
						lists.remove(i);
						break;
					}
				}
			} else {
				lists.remove(indext);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns true at the first unread row; a null list, an empty list or an all-read list gives
	 * false.
	 */
	private boolean isCanClick() {
		if (adapter.getList() != null && adapter.getList().size() > 0) {
			for (int i = 0; i < adapter.getList().size(); i++) {
				if (adapter.getList().get(i).getIsread() == 0) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void setPersenter(MsgPresenter persenter) {
	}

}
