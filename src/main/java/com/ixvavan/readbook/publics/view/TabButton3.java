/*
 * Builds a tab in one of three ways: an icon over a label from tab_button_3, an icon over a label
 * from a caller-supplied layout, or a label-only TextView with a background. Every form wraps its
 * width with no weight, so each tab is as wide as its content. Exceptions while building are
 * logged through Utils.Log and swallowed, which can leave a partly built view.
 */
package com.ixvavan.readbook.publics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.publics.util.Utils;

/** 自定义有图标的Button 默认文字是红色字体。 */
public class TabButton3 extends FrameLayout {

	/**
	 * Constructors with an AttributeSet or only a Context add no children.
	 */
	public TabButton3(Context context) {
		super(context);
	}

	public TabButton3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabButton3(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Assigned by the constructors that build the button's text; setTextSize relies on it.
	 */
	private TextView tv;

	// 图标在上面 文字在下面
	public TabButton3(Context context, int drawable, int tabName, int colorRes) {
		super(context);
		try {
			inflate(context, R.layout.tab_button_3, this);
			// These parameters, and their gravity, apply only inside a LinearLayout parent.
			LinearLayout.LayoutParams aParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			aParams.gravity = Gravity.CENTER_HORIZONTAL
					| Gravity.BOTTOM;

			setLayoutParams(aParams);
			ImageView iv = (ImageView) findViewById(R.id.btn_img);
			iv.setImageResource(drawable);
			tv = (TextView) findViewById(R.id.btn_text);
			tv.setText(getResources().getString(tabName));
			tv.setTextColor(getResources().getColorStateList(colorRes));
		} catch (Exception e) {

			Utils.Log(e.getMessage());
		}
	}

	// 图标在上面 文字在下面
	public TabButton3(Context context, int lineDrawable,
			int tabName, int colorRes, int layout) {
		super(context);
		try {
			// layout must supply the btn_img and btn_text ids looked up below. Otherwise
			// findViewById returns null and the call on it throws, which the catch only logs.
			inflate(context, layout, this);
			LinearLayout.LayoutParams aParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			aParams.gravity = Gravity.CENTER_HORIZONTAL
					| Gravity.BOTTOM;
			setLayoutParams(aParams);

			ImageView topLine = (ImageView) findViewById(R.id.btn_img);
			topLine.setImageResource(lineDrawable);
			tv = (TextView) findViewById(R.id.btn_text);
			tv.setText(getResources().getString(tabName));

			tv.setTextColor(getResources().getColorStateList(colorRes));

		} catch (Exception e) {

			Utils.Log(e.getMessage());
		}
	}

	/**
	 * Works on buttons built with the three-, four- or five-argument constructor.
	 */
	public void setTextSize(int unit, int size) {
		tv.setTextSize(unit, size);
	}

	/* 只有文字的按钮 */
	public TabButton3(Context context, int tabName,
			int backRes) {
		super(context);
		try {

			// tv is set before the later steps run, so setTextSize has a view to use even if one
			// of them fails.
			TextView textView = new TextView(context);
			tv = textView;
			LinearLayout.LayoutParams aParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			aParams.gravity = Gravity.CENTER;
			setLayoutParams(aParams);
			// setText with an int treats it as a string resource id.
			textView.setText(tabName);
			aParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.MATCH_PARENT);

			// Sets a minimum width of five ems and centred text. The color follows the
			// selector_down_red_white state list as the view's state changes.
			textView.setMinEms(5);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(getResources().getColorStateList(R.color.selector_down_red_white));
			textView.setBackgroundResource(backRes);
			addView(textView);

		} catch (Exception e) {

			Utils.Log(e.getMessage());
		}
	}
}
