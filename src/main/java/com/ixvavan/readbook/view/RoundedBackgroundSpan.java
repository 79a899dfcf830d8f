/*
 * Replaces a run of text with the same text drawn inside a rounded outline. getSize reserves the
 * width, and draw paints the outline and then the text with the caller's Paint, putting the
 * Paint's style and color back afterwards.
 */
package com.ixvavan.readbook.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * 给一段文字加圆角边框底色的标签样式（如专辑的标签），并留出左右间距。
 */
public class RoundedBackgroundSpan extends ReplacementSpan {
    private static final float PADDING = 16f;
    private static final float MARGIN = 12f;
    private static final float RADIUS = 12f;
    private final int backgroundColor;
    private final int textColor;

    public RoundedBackgroundSpan(int backgroundColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // The width is the text, plus padding on both sides, plus a trailing margin: 40px of text
        // reserves 40 + 32 + 12 = 84px. fm is left untouched, so the line height does not change.
        return (int) (paint.measureText(text, start, end) + PADDING * 2 + MARGIN);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     Paint paint) {
        float width = paint.measureText(text, start, end);
        // The outline spans the text and both paddings but not MARGIN, which leaves a 12px gap
        // before the next run.
        RectF rect = new RectF(x, top, x + width + PADDING * 2, bottom);
        Paint.Style style = paint.getStyle();
        int color = paint.getColor();
        // STROKE draws only the border, so backgroundColor colours the outline rather than a fill.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(backgroundColor);
        canvas.drawRoundRect(rect, RADIUS, RADIUS, paint);
        // The style goes back before the text is drawn, so the text uses the caller's fill style.
        paint.setStyle(style);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + PADDING, y, paint);
        paint.setColor(color);
    }
}
