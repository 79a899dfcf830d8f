/*
 * A pull-to-refresh header that shows an arrow, a hint, the last update time and a progress bar in
 * three states: normal, ready and refreshing. setState does nothing for a repeated state;
 * otherwise it swaps the arrow and progress bar and sets the hint. It rotates the arrow by 180
 * degrees when moving into READY and back when leaving it. Its visible height is set by resizing
 * the inner content layout, but it is read back as this view's measured height, which changes only
 * after the next layout pass.
 */
package com.ixvavan.readbook.publics.loadlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavan.readbook.R;

public class CustomListViewHeader extends FrameLayout {

	private TextView mHintTextView;
	private ImageView mArrowImageView;
	private TextView timeTV;
	private RelativeLayout headLayout;

	private ProgressBar mProgressBar;

	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;

	/**
	 * Last state applied by setState; finishView leaves it unchanged.
	 */
	private int mState = STATE_NORMAL;

	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;

	/**
	 * Milliseconds for each arrow flip.
	 */
	private final int ROTATE_ANIM_DURATION = 180;

	public CustomListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public CustomListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		inflate(context, R.layout.custom_listview_header, this);
		headLayout = (RelativeLayout) findViewById(R.id.listview_head_content);
		mArrowImageView = (ImageView) findViewById(R.id.header_image_con);
		mHintTextView = (TextView) findViewById(R.id.listview_header_title);
		timeTV = (TextView) findViewById(R.id.listview_header_time);
		mProgressBar = (ProgressBar) findViewById(R.id.header_progressbar);

		// Rotates the arrow about its own centre; fillAfter keeps it flipped once the animation
		// ends.
		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
		mRotateDownAnim.setFillAfter(true);
	}

	public TextView getTimeTextView() {
		return timeTV;
	}

	/**
	 * Hides the progress bar and shows a success or failure icon and message.
	 */
	public void finishView(boolean isOk) {
		mProgressBar.setVisibility(View.GONE);
		if (isOk) {
			mArrowImageView.setImageResource(R.drawable.load_succeed_gray);
			mHintTextView.setText(R.string.refresh_succeed);
		} else {
			mArrowImageView.setImageResource(R.drawable.load_failed_gray);
			mHintTextView.setText(R.string.refresh_fail);
		}
		mArrowImageView.setVisibility(View.VISIBLE);
	}

	public void setState(int state) {
		// Repeated calls during a drag return here, so the animations are not restarted.
		if (state == mState)
			return;
		// REFRESHING shows only the progress bar; every other state shows the arrow icon and hides
		// the progress bar.
		if (state == STATE_REFRESHING) {
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mArrowImageView.setVisibility(View.VISIBLE);
			mArrowImageView.setImageResource(R.drawable.pullup_icon_big);
			mProgressBar.setVisibility(View.INVISIBLE);
		}
		switch (state) {
		case STATE_NORMAL:
			// Leaving READY rotates the arrow back; leaving REFRESHING only clears any leftover
			// rotation.
			if (mState == STATE_READY) {
				mArrowImageView.startAnimation(mRotateDownAnim);
			}
			if (mState == STATE_REFRESHING) {
				mArrowImageView.clearAnimation();
			}
			mHintTextView.setText(R.string.header_hint_normal);
			break;
		case STATE_READY:
			if (mState != STATE_READY) {
				mArrowImageView.clearAnimation();
				mArrowImageView.startAnimation(mRotateUpAnim);
				mHintTextView.setText(R.string.header_hint_ready);
			}
			break;
		case STATE_REFRESHING:
			mHintTextView.setText(R.string.refreshing);
			break;
		default:
		}

		mState = state;
	}

	/**
	 * Negative heights become 0. A height taller than a laid-out parent is ignored, so the header
	 * never grows past the list's height. Exceptions are printed and swallowed.
	 */
	public void setVisiableHeight(int height) {
		if (height < 0)
			height = 0;
		try {
			View parentView = ((View) getParent());
			if (parentView == null || parentView.getHeight() == 0
					|| height <= parentView.getHeight()) {
				ViewGroup.LayoutParams lp = headLayout
						.getLayoutParams();
				if (lp != null) {
					lp.height = height;
				}
				headLayout.setLayoutParams(lp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports the measured height of the whole header, which catches up with setVisiableHeight
	 * only after layout.
	 */
	public int getVisiableHeight() {
		return getMeasuredHeight();
	}

}
