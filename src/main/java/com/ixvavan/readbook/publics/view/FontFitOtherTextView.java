/*
 * Shrinks the text one pixel at a time while drawing until splitLines says it fits the view, and
 * then draws it.
 */
package com.ixvavan.readbook.publics.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.ixvavan.readbook.publics.util.Utils;

public class FontFitOtherTextView extends TextView {

	public FontFitOtherTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FontFitOtherTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			// Nothing is drawn when Utils.strNullMeans is true for the text or the view has no
			// width or height yet.
			if (!Utils
					.strNullMeans(getText().toString())&&getWidth()>0&&getHeight()>0) {
				String txt = getText().toString();
				while (true) {
					boolean isSingle = splitLines(txt, getPaint(), getWidth(),
							getHeight());
					// The loop stops below 5 px even if the text still does not fit.
					if (isSingle || getTextSize() < 5) {
						break;
					} else {
						setTextSize(TypedValue.COMPLEX_UNIT_PX,
								getTextSize() - 1);
					}
				}
				super.onDraw(canvas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断文字在当前字号下能否在控件内放下
	 */
	private boolean splitLines(String txt, Paint paint, int width, int height) {
		float textWidth = paint.measureText(txt);
		if (textWidth <= width) {
			return true;
		} else {
			// Example: 250 px of text in a 100 px view gives ceil(2.5) + 1 = 4 lines. At a 20 px
			// line height that needs 80 px, so a 70 px view returns false and onDraw shrinks the
			// text.
			int count = (int) Math.ceil(textWidth / width) + 1;
			int th = Math.round(paint.getFontMetricsInt(null)
					* getLineSpacingMultiplier() + getLineSpacingExtra())
					* count;
			if (th <= height) {
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}

}
