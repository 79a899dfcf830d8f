/*
 * Static helpers for Android views and windows: restyling a view's GradientDrawable border,
 * setting a background across API levels, reading the status bar height by reflection, colouring
 * the status bar or making it translucent, forcing focus onto an EditText, caching child lookups
 * in a view's tag, unwrapping a ListView's header adapter, and hiding the soft keyboard. The
 * methods share no state. changeViewFrameBackgroundColor passes its mutated drawable through
 * setViewBackground, and get keeps its cache in the view itself.
 */
package com.ixvavan.readbook.publics.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;

public class ViewUtils {

    /**
     * 改变View边框颜色
     * @param view
     * @param backgroundColor 边框颜色资源
     * @param frameWidth 边框宽度
     */
    public static void changeViewFrameBackgroundColor(View view, int backgroundColor, int frameWidth){
        if(view!=null){
            // The background is cast, so it must be a GradientDrawable; any other drawable type
            // throws ClassCastException. It is mutated first, so the new stroke stays on this view
            // and other views with the same background resource keep theirs; it is then set back
            // on the view.
            GradientDrawable myGrad =(GradientDrawable)view.getBackground();
            if(myGrad!=null){
                myGrad = (GradientDrawable) myGrad.mutate();
                // getColor treats backgroundColor as a colour resource id, not a raw ARGB value,
                // and setStroke takes frameWidth in pixels.
                myGrad.setStroke(frameWidth,view.getResources().getColor(backgroundColor));
                setViewBackground(view,myGrad);
            }
        }
    }

    /**
     * 设置背景
     * @param view
     * @param drawable
     */
    @SuppressLint("NewApi")
    public static void setViewBackground(View view, Drawable drawable) {
        // setBackground exists only from API 16, so older devices fall back to the deprecated
        // setBackgroundDrawable; the NewApi suppression covers this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * 获取系统通知栏的高度
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            // Reads the status_bar_height id from the internal dimension class by reflection. Any
            // failure, such as the class or field being absent, is printed and the method returns
            // 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resId = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(resId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 改变状态栏颜色
     * @param window
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    public static void initStatusBarChangeColor(Window window, int color) {
        // From Lollipop the window paints the bar itself in the given colour. On KitKat only a
        // translucent bar is set and color is ignored, and below KitKat nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //由窗口绘制系统栏背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);//通知栏所需颜色
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            if(window!=null){
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * 设置EditText是否获取焦点
     * @param inputET
     * @param isFocus
     */
    public static void requestEtFocus(EditText inputET, boolean isFocus){
        if (inputET!=null) {
            inputET.setFocusable(isFocus);
            inputET.setFocusableInTouchMode(isFocus);
            // Focus is requested even when isFocus is false; requestFocus then fails because the
            // view was just made unfocusable.
            inputET.requestFocus();
            inputET.requestFocusFromTouch();//确保在触屏情况下，也能正常获取焦点。
        }
    }

    /**
     * ViewHolder /避免重复创建view
     */
    public static <O extends View> O get(final View view, final int id) {
        // The tag holds a per-view SparseArray from id to child, so the view's tag must not be
        // used for anything else or this cast fails. A lookup that finds nothing stores null and
        // is repeated on the next call.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (O) childView;
    }

    /**
     * 判断ListView是否有添加Header 处理一下加了Header处理
     */
    public static ListAdapter getListViewAdapter(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        // Once headers or footers are added, getAdapter returns a HeaderViewListAdapter wrapper.
        // Unwrapping returns the adapter the caller set, whose positions do not count header rows.
        if (adapter != null && adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter;
    }

    /**
     * 隐藏输入键盘
     */
    public static void hideInputMethod(View view) {
        // Uses the view's window token, so the view must be attached to a window for the keyboard
        // to be hidden. Flag 0 hides it whether it was shown explicitly or implicitly.
        InputMethodManager m = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        m.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
