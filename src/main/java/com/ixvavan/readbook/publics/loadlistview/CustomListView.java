/*
 * A ListView with a pull-down refresh header, a pull-up load-more footer and a placeholder for
 * when there is no data. While a finger moves, the header or footer grows by the vertical movement
 * divided by OFFSET_RADIO. On release, each one either settles at its threshold height and fires
 * the callback, or collapses. Both animations share one Scroller, and computeScroll applies its
 * current value to whichever view mScrollBack names. onScroll keeps isBottom current, and pulling
 * up depends on it. A FrameLayout footer added at construction pads short lists and holds the
 * no-data layout.
 */
package com.ixvavan.readbook.publics.loadlistview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.interfaces.OnLayoutWidthHeihtListener;
import com.ixvavan.readbook.publics.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CustomListView extends ListView implements AbsListView.OnScrollListener {
	private float deltaY;// 这个变量是手指移动的距离
	private float deltaX;// 这个变量是手指移动的距离
	/**
	 * Set from raw screen coordinates on each ACTION_DOWN in onInterceptTouchEvent and reset on
	 * release; every ACTION_MOVE measures its delta from here.
	 */
	private float mLastY = -1; // save event y
	private float mLastX = 0; // save event x
	/**
	 * Only the Y coordinate is used: its current value is the visible height of the header or
	 * footer being animated.
	 */
	private Scroller mScroller; // used for scroll back
	private OnScrollListener mOnScrollListener;

	// -- header view
	private CustomListViewHeader mHeaderView;
	/**
	 * Always-present footer, added before the load footer so it sits above it; its height pads the
	 * list or holds noDataLayout.
	 */
	private FrameLayout tempView;
	/**
	 * Pull distance that arms a refresh, and the height the header rests at while refreshing.
	 */
	private int mHeaderViewHeight; // header view's height
	private static final int SCROLL_DURATION = 400; // scroll back duration
	private static final int SCROLLBACK_HEADER = 0;
	private static final int SCROLLBACK_FOOTER = 1;
	/**
	 * For example, a 90 px finger drag grows the header by 90 / 1.8 = 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f; // support iOS like pull 拉动系数
	private CustomListViewNewFooter mFooterView;
	private int mFooterViewHeight;
	/**
	 * Last height given to showNotDataLayout; showNoHaveDataLayout reuses it once it is positive.
	 */
	private int noDataLayoutHeight;
	private int noDataLayoutDefHeight;

	/**
	 * Tells computeScroll whether mScroller's value belongs to the header or the footer.
	 */
	private int mScrollBack;
	private OnScrollLoadDataCallBack downDataCallBack;
	private boolean isRefreshData = false;// 判断是否能下拉刷新
	private boolean isLoadData = false;// 判断是否能上拉加载
	/**
	 * Once set by a long enough pull, updateHeaderHeight stops switching states, so pulling back
	 * below the threshold still refreshes; refreshHeadView clears it.
	 */
	private boolean isLoadHead = false;// 判断头部是否已触发刷新
	private boolean isLoadFooter = false;// 判断脚部是否已触发加载
	private boolean isFooterLoading = false;// 加载中，refreshFooterView 结束
	/**
	 * Item count at the last padding measurement; showFooterTopMargin skips work while the count
	 * is unchanged.
	 */
	private int itemCount = 0;
	private View.OnTouchListener listener;
	private View noDataLayout;
	/**
	 * False while the no-data layout is shown, which turns pull-up loading off.
	 */
	private boolean isHaveData = true;

	public void setTouchListener(View.OnTouchListener listener) {
		this.listener = listener;
	}

	public CustomListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	/**
	 * Recomputed on every onScroll call; true when the rows before the footers are all on screen.
	 */
	private boolean isBottom;

	private void initWithContext(Context context) {
		setFooterDividersEnabled(false);
		setHeaderDividersEnabled(false);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// The list listens to itself, so outside scroll listeners go through setmOnScrollListener
		// and receive forwarded calls.
		setOnScrollListener(this);
		tempView = new FrameLayout(getContext());
		tempView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		addFooterView(tempView, null, false);
		noDataLayoutDefHeight = Utils.dpToPx(getContext(), 120f);
	}

	/**
	 * Pull-down refreshing is only enabled here, because isRefreshData starts false.
	 */
	public void initHeaderView() {
		mHeaderView = new CustomListViewHeader(getContext());
		addHeaderView(mHeaderView, null, false);
		mHeaderViewHeight = Utils.dpToPx(getContext(), 70f);// 请确认这个是根据你的头布局的高度来的，不一样的话可能需要修改;
		mHeaderView.getTimeTextView().setText("");
		isRefreshData = true;// 允许下拉刷新
	}

	/**
	 * Pull-up loading is only enabled here, because isLoadData starts false.
	 */
	public void initFooterView() {
		mFooterView = new CustomListViewNewFooter(getContext());
		addFooterView(mFooterView, null, false);
		mFooterViewHeight = Utils.dpToPx(getContext(), 70f);// 请确认这个是根据你的脚布局的高度来的，不一样的话可能需要修改;
		isLoadData = true;// 允许上拉加载
	}

	// 修改加载和刷新的背景
	public void setHeadFooter(int resid) {
		mFooterView.setBackgroundResource(resid);
		mHeaderView.setBackgroundResource(resid);
	}

	// 是否拉动刷新
	public void isRefurbishData(boolean isRefreshData) {
		this.isRefreshData = isRefreshData;
	}

	// 是否上拉加载
	public void isLoadData(boolean isLoadData) {
		this.isLoadData = isLoadData;
	}

	// 是否能加载
	public void isLoad(boolean isLoad) {
		// Arms the header refresh from outside and opens a closed header to full height, so a
		// following refreshData fires onRefresh.
		isLoadHead = isLoad;
		if (mHeaderView.getVisiableHeight() == 0)
			mHeaderView.setVisiableHeight(mHeaderViewHeight);
	}

	/**
	 * 刷新头部显示的更新时间
	 */
	@SuppressLint("SimpleDateFormat")
	public void refreshTime() {
		if (mHeaderView != null) {
			SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
			String time = sf.format(new Date());
			mHeaderView.getTimeTextView().setText(
					"最后更新 :\t" + "今天" + time);
		}
	}

	/**
	 * 重置listview的头部高度，使其隐藏不显示
	 */
	public void resetVisiableHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		mScrollBack = SCROLLBACK_HEADER;
		// Animates from the current height down to 0 over 700 ms; computeScroll applies each step.
		mScroller.startScroll(0, height, 0, -height, 700);
	}

	/**
	 * 重置listview的脚部高度，使其隐藏不显示
	 */
	public void resetVisiableFooterHeight(int time) {
		int height = mFooterView.getVisiableHeight();
		mScrollBack = SCROLLBACK_FOOTER;
		mScroller.startScroll(0, height, 0, -height, time);
	}

	/**
	 * 当下拉大于规定的值的时候，释放加载数据（改变头部UI）
	 * 
	 * @param delta
	 */
	private void updateHeaderHeight(float delta) {
		// The delta is added to the current height; a negative sum is clamped to 0 by
		// setVisiableHeight.
		mHeaderView.setVisiableHeight((int) delta
				+ mHeaderView.getVisiableHeight());
		if (isRefreshData && !isLoadHead) {
			if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
				mHeaderView
						.setState(CustomListViewHeader.STATE_READY);
				isLoadHead = true;
			} else {
				mHeaderView
						.setState(CustomListViewHeader.STATE_NORMAL);
				isLoadHead = false;
			}
		}
		// Keeps the header pinned at the top while it grows.
		setSelection(0); // scroll to top each time
	}

	/**
	 * 当上拉大于规定的值的时候，释放加载数据（改变脚部UI）
	 * 
	 * @param delta
	 */
	private void updateFooterHeight(float delta) {
		mFooterView.setVisiableHeight((int) delta
				+ mFooterView.getVisiableHeight());
		// As with the header, an armed footer stays armed until refreshFooterView clears the flag.
		if (isLoadData && !isLoadFooter) {
			if (mFooterView.getVisiableHeight() > mFooterViewHeight) {
				mFooterView
						.setState(CustomListViewNewFooter.STATE_READY);
				isLoadFooter = true;
			} else {
				mFooterView
						.setState(CustomListViewNewFooter.STATE_NORMAL);
				isLoadFooter = false;
			}
		}
		invalidate();
	}

	/**
	 * 判断listView是否到达底部
	 * 
	 * @param listView
	 */
	public boolean isListViewReachBottomEdge(ListView listView) {
		// True only when the last adapter position is visible and its bottom edge lies within the
		// list's height; the child index is that position's offset from the first visible one.
		boolean result = false;
		if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
			View bottomChildView = listView.getChildAt(listView
					.getLastVisiblePosition()
					- listView.getFirstVisiblePosition());
			if (listView.getHeight() >= bottomChildView.getBottom())
				result = true;
			else
				result = false;
		}
		return result;
	}

	/**
	 * 重置脚部UI
	 */
	@SuppressWarnings("deprecation")
	private void resetFooterHeight() {
		// Does nothing unless pull-up is enabled and the footer exists.
		if (isLoadData && mFooterView != null) {
			int height = mFooterView.getVisiableHeight();
			// A short pull collapses over 700 ms. A longer one arms loading and eases back to the
			// threshold; for example, a height of 260 with a threshold of 210 gives startScroll(0,
			// 260, 0, -50, 400).
			if (height < mFooterViewHeight) { // 高度不到时间上拉加载

				resetVisiableFooterHeight(700);

			} else {
				isLoadFooter = true;
				mFooterView.setState(CustomListViewNewFooter.STATE_REFRESHING);
				mScrollBack = SCROLLBACK_FOOTER;
				mScroller.startScroll(0, height, 0, mFooterViewHeight - height,
						SCROLL_DURATION);
			}
			invalidate();
		}
	}

	/**
	 * 重置头部UI
	 */
	@SuppressWarnings("deprecation")
	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		// Only a refresh armed by a pull past mHeaderViewHeight settles at full height; a shorter
		// pull or a tap while the header closes collapses it and calls no onRefresh.
		if (height != 0) {
			mScrollBack = SCROLLBACK_HEADER;
			// With a threshold of 140 px, an armed header at 200 moves by -60, while an unarmed
			// one moves by -200 and closes.
			mScroller.startScroll(0, height, 0, (isLoadHead ? mHeaderViewHeight : 0) - height,
					SCROLL_DURATION);
		}
	}

	public void startLoadMore() {
		if (downDataCallBack != null) {
			downDataCallBack.onLoadMore();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// onInterceptTouchEvent still receives ACTION_DOWN when a child row handles the touch, so
		// the start point and downData fire for every touch; the intercept decision is left to the
		// superclass.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:// 触屏
			mLastY = ev.getRawY();
			mLastX = ev.getRawX();
			if (downDataCallBack != null) {
				downDataCallBack.downData();
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	// 下拉刷新和上拉加载（只需修改默认的刷新布局就行）
	@SuppressWarnings("deprecation")
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			// The outside listener is notified first and its return value is ignored; the list
			// still handles the event.
			if (listener != null) {
				listener.onTouch(this, ev);
			}

			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:// 触屏
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mLastY = -1;
				mLastX = 0;
				// When the whole list fits, position 0 is visible at the bottom too, so both the
				// header and the footer are released.
				if (isRefreshData && getFirstVisiblePosition() == 0) {
					// 判断下拉刷新
					mHeaderView
							.setState(CustomListViewHeader.STATE_REFRESHING);
					resetHeaderHeight();
					// 头部被释放出来
					if (downDataCallBack != null) {
						if (isLoadHead) {
							downDataCallBack.onRefresh();
						}
					}
				}
				// Uses the isBottom flag from onScroll rather than isListViewReachBottomEdge.
				if (isLoadData && isHaveData && isLastPosition()) {// 判断上拉加载
					resetFooterHeight();
					// 脚部被释放出来; a load already started is not started again
					if (isLoadFooter && !isFooterLoading) {
						isFooterLoading = true;
						startLoadMore();
					}
				}
				break;

			case MotionEvent.ACTION_MOVE:// 按住别放
				deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				deltaX = ev.getRawX() - mLastX;
				mLastX = ev.getRawX();
				// Only mostly vertical moves resize the header or footer, so sideways swipes leave
				// them alone.
				if (Math.abs(deltaY) > Math.abs(deltaX)) {// 判断是拉动
					// The header grows only on a downward move while position 0 is visible; the
					// footer grows only on an upward move at the bottom while data is shown.
					if (isRefreshData
							&& getFirstVisiblePosition() == 0 && deltaY > 0) {// 下拉刷新
						updateHeaderHeight(deltaY / OFFSET_RADIO);// 随手指Y轴滑动而滑动顶部加载容器
					} else if (isLoadData && isHaveData && isLastPosition()
							&& deltaY < 0) {// 上拉加载
						updateFooterHeight(-deltaY / OFFSET_RADIO);// 随手指Y轴滑动而滑动底部加载（脚步）容器
					}// 判断滑动（上拉或下拉）
				}// 判断落点方向
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Steps the header through READY and then REFRESHING so each state's visuals are applied;
	 * onRefresh fires only if a refresh is already armed, for example by isLoad(true).
	 */
	public void refreshData() {
		setSelection(0);
		mHeaderView.setState(CustomListViewHeader.STATE_READY);// 先切换到准备刷新的UI
		mHeaderView.setState(CustomListViewHeader.STATE_REFRESHING);// 立即马上刷新
		if (downDataCallBack != null) {
			if (isLoadHead) {
				downDataCallBack.onRefresh();
			}
		}
	}

	public boolean isLastPosition() {
		return isBottom;
	}

	@Override
	public void computeScroll() {
		// Runs every frame while the scroller is active; postInvalidate schedules the next frame
		// until the animation ends.
		if (mScroller.computeScrollOffset()) {
			try {
				if (mScrollBack == SCROLLBACK_HEADER) {
					mHeaderView.setVisiableHeight(mScroller.getCurrY());
				} else {
					mFooterView.setVisiableHeight(mScroller.getCurrY());
				}
				postInvalidate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.computeScroll();
	}

	/**
	 * 下拉刷新和上拉加载触发的回调
	 * 
	 * @param downDataCallBack
	 */
	public void setOnScrollCallBack(OnScrollLoadDataCallBack downDataCallBack) {
		this.downDataCallBack = downDataCallBack;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	public CustomListViewNewFooter getFrooterLayout() {
		return mFooterView;
	}

	public CustomListViewHeader getHeadLayout() {
		return mHeaderView;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first 10, visible 6, total 18 and 2 footers give 16 >= 16, which is true.
		// The footer count includes tempView and the load footer.
		isBottom = (firstVisibleItem + visibleItemCount >= totalItemCount
				- getFooterViewsCount());
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	/**
	 * Disarms the refresh, shows success or failure with the current time, then collapses the
	 * header over 700 ms.
	 */
	public void refreshHeadView(boolean isOk) {
		if (mHeaderView != null) {
			isLoadHead = false;
			mHeaderView.finishView(isOk);
			refreshTime();
			resetVisiableHeaderHeight();
			invalidate();
		}
	}

	/**
	 * Only changes the footer's icon and text; refreshFooterView is what collapses the footer and
	 * allows the next load.
	 */
	public void refreshFooterInfo(boolean isOk) {
		if (mFooterView != null) {
			mFooterView.finishView(isOk);
		}
	}

	/**
	 * Clears both footer flags so another pull can start a load, then collapses the footer over
	 * 300 ms.
	 */
	public void refreshFooterView() {
		if (mFooterView != null) {
			isLoadFooter = false;
			isFooterLoading = false;
			resetVisiableFooterHeight(300);
			invalidate();
		}
	}

	/**
	 * Subtracts the visible heights of added header views other than the pull header. The first
	 * getHeaderViewsCount children are headers only while the list is scrolled to the top.
	 */
	public int getItemContentHeight(int height) {
		int lenght = getHeaderViewsCount();
		View child;
		for (int i = 0; i < lenght; i++) {
			child = getChildAt(i);
			if (child != null) {
				if (child != mHeaderView && child != mFooterView
						&& child != tempView) {
					if (child.getVisibility() == View.VISIBLE) {
						height -= child.getMeasuredHeight();
					}
				}
			}
		}
		return height;
	}

	public void showFooterTopMargin(boolean isFlag) {
		// Runs only when there is data, the count has changed since the last measurement and the
		// list is not empty, and only if forced or tempView already has padding.
		if (isHaveData && itemCount != getCount() && getCount() > 0) {
			if (isFlag || (tempView != null && tempView.getHeight() > 0)) {
				// The 500 ms delay lets the new rows be laid out before they are measured.
				postDelayed(new Runnable() {

					@Override
					public void run() {
						itemCount = getCount();
						int height = getMeasuredHeight();
						int len = getCount();
						View child;
						// getChildAt returns only laid-out rows, so rows past the screen are
						// skipped as null.
						for (int i = 0; i < len; i++) {
							child = getChildAt(i);
							if (child != null) {
								if (child != tempView && child != mHeaderView
										&& child != mFooterView) {
									if (child.getVisibility() == View.VISIBLE) {
										height -= child.getMeasuredHeight();
										if (height <= 0) {
											// The rows already fill the list, so no padding is
											// needed.
											setTmepViewHeight(0);
											return;
										}
									}
								}
							}
						}
						// The leftover space pads the list; for example, a 1000 px list with two
						// 300 px rows gives a 400 px tempView.
						setTmepViewHeight(height);
					}
				}, 500);
			}
		}
	}

	/**
	 * tempView's layout params are set in initWithContext, so the null check only guards later
	 * replacement.
	 */
	public void setTmepViewHeight(int height) {
		AbsListView.LayoutParams lp;
		lp = (AbsListView.LayoutParams) tempView.getLayoutParams();
		if (lp != null) {
			lp.height = height;
			tempView.setLayoutParams(lp);
		}
	}

	/**
	 * Turns pull-up loading back on and removes the placeholder's padding.
	 */
	public void hideNotDataLayout() {
		isHaveData = true;
		if (noDataLayout != null) {
			noDataLayout.setVisibility(View.GONE);
			setTmepViewHeight(0);
		}
	}

	@SuppressLint("InflateParams")
	public void showNotDataLayout(int imageRes, String name,
			final PointF imageWidthHeight, final int height) {
		// Pull-up loading stays off while the placeholder is shown, and resetting itemCount makes
		// the next showFooterTopMargin measure again.
		isHaveData = false;
		noDataLayoutHeight = height;
		itemCount = 0;
		if (noDataLayout == null) {
			noDataLayout = LayoutInflater.from(getContext()).inflate(
					R.layout.custom_listview_no_data_layout, null);
			// This floor applies only when the layout is first inflated. At 2x density the default
			// is 240 px, so a requested 200 px becomes 360 px.
			if (noDataLayoutHeight < noDataLayoutDefHeight) {
				noDataLayoutHeight = (int) (noDataLayoutDefHeight * 1.5f);
			}
			tempView.addView(noDataLayout,new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		} else {
			if (noDataLayout.getVisibility() != View.VISIBLE)
				noDataLayout.setVisibility(View.VISIBLE);
		}
		// The image and its size change only for a positive resource id, and the size only when
		// both layout params and a size are given.
		if (imageRes > 0) {
			ImageView iv = (ImageView) noDataLayout.findViewById(R.id.image_iv);
			iv.setImageResource(imageRes);
			if (imageWidthHeight != null) {
				ViewGroup.LayoutParams params = iv.getLayoutParams();
				if (params != null) {
					params.width = (int) imageWidthHeight.x;
					params.height = (int) imageWidthHeight.y;
					iv.setLayoutParams(params);
				}
			}
		}
		// The title is changed only when Utils.strNullMeans returns false for the name.
		if (!Utils.strNullMeans(name)) {
			TextView tv = (TextView) noDataLayout.findViewById(R.id.title_tv);
			tv.setText(name);
		}
		setTmepViewHeight(noDataLayoutHeight);
	}

	/**
	 * 设置要显示的无数据的相关信息
	 * 
	 * @param imageRes
	 *            显示的图片资源
	 * @param name
	 *            显示的标题
	 * @param imageWidthHeight
	 *            图片的大小[宽，高]
	 */
	public void showNoHaveDataLayout(final int imageRes,
			final String name, final PointF imageWidthHeight) {
		// Picks the height from the remembered placeholder height, then from the measured list
		// height minus extra headers, and otherwise waits for Utils.getWidthAndHeight to report
		// the laid-out size.
		if (tempView != null) {
			if (noDataLayoutHeight > 0) {
				showNotDataLayout(imageRes, name, imageWidthHeight,
						noDataLayoutHeight);
			} else {
				if (getMeasuredHeight() > 0) {
					showNotDataLayout(imageRes, name, imageWidthHeight,
							getItemContentHeight(getMeasuredHeight()));
				} else {
					Utils.getWidthAndHeight(this,
							new OnLayoutWidthHeihtListener() {
		
								@Override
								public void onLayout(int width, int height) {
									showNotDataLayout(imageRes, name,
											imageWidthHeight,
											getItemContentHeight(height));
								}
							});
				}
			}
		}
	}

	public AbsListView.OnScrollListener getmOnScrollListener() {
		return mOnScrollListener;
	}

	public void setmOnScrollListener(AbsListView.OnScrollListener mOnScrollListener) {
		this.mOnScrollListener = mOnScrollListener;
	}
}
