/*
 * A tab for a horizontal LinearLayout, built in one of three ways. It can be an icon over a label
 * from the tab_button layout, the same from a layout the caller supplies, or a label-only TextView
 * with a background. The icon-and-label forms take weight 1 with zero width, so every such tab
 * gets an equal share of the row. Each builder logs and swallows exceptions through Utils.Log,
 * which can leave a partly built button.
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
public class TabButton extends FrameLayout {

	/**
	 * The Context and AttributeSet constructors build nothing, leaving the FrameLayout empty.
	 */
	public TabButton(Context context) {
		super(context);
	}

	public TabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Assigned by the constructors that build the button's text; setTextSize relies on it.
	 */
	private TextView tv;

	// 图标在上面 文字在下面
	public TabButton(Context context, int drawable, int tabName, int colorRes) {
		super(context);
		try {
			inflate(context, R.layout.tab_button, this);
			LinearLayout.LayoutParams aParams = new LinearLayout.LayoutParams(0,                //宽度设为0，这样在用weight的情况下，子控件就会按照weight的比例瓜分父容器的宽度，这样的好处是不管子控件的内容是多少子控件的宽度都不变
					LinearLayout.LayoutParams.MATCH_PARENT);
			aParams.weight = 1;
			// Weight and gravity take effect only when the parent is a LinearLayout.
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
	public TabButton(Context context, int lineDrawable,
			int tabName, int colorRes, int layout) {
		super(context);
		try {
			// The supplied layout needs views with the ids btn_img and btn_text, which the lookups
			// below use.
			inflate(context, layout, this);
			LinearLayout.LayoutParams aParams = new LinearLayout.LayoutParams(0,                //宽度设为0，这样在用weight的情况下，子控件就会按照weight的比例瓜分父容器的宽度，这样的好处是不管子控件的内容是多少子控件的宽度都不变
					LinearLayout.LayoutParams.MATCH_PARENT);
			aParams.weight = 1;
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
	public TabButton(Context context, int tabName,
			int backRes) {
		super(context);
		try {

			// Added directly to the FrameLayout without a layout resource.
			TextView textView = new TextView(context);
			tv = textView;
			// This button wraps its width instead of taking a weight share, so it grows with its
			// label.
			LinearLayout.LayoutParams aParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			aParams.gravity = Gravity.CENTER;
			setLayoutParams(aParams);
			textView.setText(tabName);

			aParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			// setMinEms(5) keeps short labels at least five ems wide, and the text color comes
			// from the selector_down_red_white state list.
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
