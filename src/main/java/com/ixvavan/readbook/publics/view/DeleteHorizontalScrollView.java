/*
 * Swipe-to-reveal row: a HorizontalScrollView whose LinearLayout child holds a content view
 * stretched to the screen width, followed by a delete view. Lifting the finger snaps the row open
 * by the delete view's width or back closed. The static touchView, shared by all instances,
 * remembers the last row lifted so that touching any row closes it. clear() and isCanClick let
 * callers close rows and decide whether a tap counts as a click.
 */
package com.ixvavan.readbook.publics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ixvavan.readbook.publics.util.ScreenUtils;

public class DeleteHorizontalScrollView extends HorizontalScrollView {

    private boolean isTouch = false;
    private float downX, downY;
    private View contentView, deleteView;
    /**
     * Screen width from ScreenUtils, set in the constructor so onFinishInflate can size the
     * content view with it.
     */
    public int width;
    /**
     * Shared across every row; set on ACTION_UP and dropped only by clear().
     */
    public static DeleteHorizontalScrollView touchView;

    public DeleteHorizontalScrollView(Context context) {
        this(context, null);
    }

    public DeleteHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeleteHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        requestDisallowInterceptTouchEvent(true);
        //获取屏幕的宽度，让item填充整个屏幕
        width = ScreenUtils.getWidth(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //横向滑动容器
        LinearLayout linearLayout = (LinearLayout) getChildAt(0);
        if (linearLayout != null) {
            //内容和删除item视图
            contentView = linearLayout.getChildAt(0);
            deleteView = linearLayout.getChildAt(1);

            if (contentView != null) {
                //设置内容宽度为屏幕宽度
                ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    layoutParams.width = width;
                }
                contentView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 清除所有的滑动状态
     */
    public static void clear() {
        if (touchView != null) {
            touchView.smoothScrollTo(0, 0);
            touchView = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without both views, the row scrolls as a plain HorizontalScrollView.
        if (contentView == null || deleteView == null) {
            return super.onTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //按下，复原全部的左滑item
                if (touchView != null) {
                    touchView.smoothScrollTo(0, 0);
                }
                // Returning true keeps the following MOVE and UP events coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving in a different row closes the remembered one.
                if (touchView != null && touchView != this) {
                    touchView.smoothScrollTo(0, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                //确定哪个item是打开状态，手指抬起左滑的view滚动到左滑状态
                touchView = this;
                int scrollX = getScrollX();
                int actionW = deleteView.getWidth();
                // Snaps at half the delete width: with a 160px delete view, scrollX 70 closes the
                // row and 100 opens it to 160.
                if (scrollX < actionW / 2) {
                    smoothScrollTo(0, 0);
                } else {
                    smoothScrollTo(actionW, 0);
                }

                return true;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    public boolean isCanClick(){
        boolean isCanClick = false;
        // Clickable only when this row and the last touched row are both closed; otherwise the
        // open row is closed instead (this row, once clear() has let go of the last touched one).
        if(getScrollX() == 0 && (DeleteHorizontalScrollView.touchView == null || DeleteHorizontalScrollView.touchView.getScrollX() == 0)) {
            isCanClick = true;
        }else {
            (DeleteHorizontalScrollView.touchView != null ? DeleteHorizontalScrollView.touchView : this).smoothScrollTo(0, 0);
        }
        return isCanClick;
    }
}
