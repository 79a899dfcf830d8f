/*
 * A load-more footer that shows an arrow, a hint and a progress bar in the normal, ready and
 * loading states. setState works as it does in the header, with load texts, and ignores a repeated
 * state. Its visible height is set by resizing the inner content layout, and that layout's
 * laid-out height is what is reported back. Unlike the header, the height is not capped by the
 * parent list.
 */
package com.ixvavan.readbook.publics.loadlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavan.readbook.R;

public class CustomListViewNewFooter extends FrameLayout {
	private RelativeLayout footerLayout;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;

	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;
	/**
	 * Last state applied by setState; finishView leaves it unchanged.
	 */
	private int mState = STATE_NORMAL;

	private final int ROTATE_ANIM_DURATION = 180;

	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;

	public CustomListViewNewFooter(Context context) {
		super(context);
		initView(context);
	}

	public CustomListViewNewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		inflate(context, R.layout.custom_listview_new_footer, this);
		footerLayout = (RelativeLayout) findViewById(R.id.listview_footer_content);
		mArrowImageView = (ImageView) findViewById(R.id.footer_image_con);
		mHintTextView = (TextView) findViewById(R.id.loadstate_tv);
		mProgressBar = (ProgressBar) findViewById(R.id.header_progressbar);

		// Rotates the arrow about its own centre; fillAfter keeps it flipped after the animation.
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

	/**
	 * Returns the inner content layout whose height is resized, not this frame itself.
	 */
	public View getLoadFooterView() {
		return footerLayout;
	}

	/**
	 * Hides the progress bar and shows a success or failure icon and message.
	 */
	public void finishView(boolean isOk) {
		mProgressBar.setVisibility(View.GONE);
		if (isOk) {
			mArrowImageView.setImageResource(R.drawable.load_succeed_gray);
			mHintTextView.setText(R.string.load_succeed);
		} else {
			mArrowImageView.setImageResource(R.drawable.load_failed_gray);
			mHintTextView.setText(R.string.load_fail);
		}
		mArrowImageView.setVisibility(View.VISIBLE);
	}

	public void setState(int state) {
		// Repeated calls during a drag return here, so the animations are not restarted.
		if (state == mState)
			return;
		// LOADING shows only the progress bar; other states show the arrow icon and hide the
		// progress bar.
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
			mHintTextView.setText(R.string.pullup_to_load);
			break;
		case STATE_READY:
			if (mState != STATE_READY) {
				mArrowImageView.clearAnimation();
				mArrowImageView.startAnimation(mRotateUpAnim);
				mHintTextView.setText(R.string.release_to_load);
			}
			break;
		case STATE_REFRESHING:
			mHintTextView.setText(R.string.loading);
			break;
		default:
		}

		mState = state;
	}

	/**
	 * Negative heights become 0, and there is no upper cap. Exceptions are printed and swallowed.
	 */
	public void setVisiableHeight(int height) {
		if (height < 0)
			height = 0;
		try {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) footerLayout
					.getLayoutParams();
			if (lp != null) {
				lp.height = height;
			}
			footerLayout.setLayoutParams(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The content layout's height from the last layout pass, so it lags behind setVisiableHeight
	 * until the next layout.
	 */
	public int getVisiableHeight() {
		return footerLayout.getHeight();
	}

}
