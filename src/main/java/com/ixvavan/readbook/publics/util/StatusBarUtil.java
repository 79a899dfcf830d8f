/*
 * Resolves a colour resource with ContextCompat and passes it, together with the target window, to
 * ViewUtils.initStatusBarChangeColor. The dialog variant does nothing for a dialog without a
 * window and resolves the colour from the given Context.
 */
package com.ixvavan.readbook.publics.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * 设置界面或对话框所在窗口的状态栏颜色（颜色资源）。
 */
public class StatusBarUtil {

    public static void setStatusBarColor(Activity activity, int colorRes) {
        ViewUtils.initStatusBarChangeColor(activity.getWindow(), ContextCompat.getColor(activity, colorRes));
    }

    public static void setStatusBarColor(Dialog dialog, Context context, int colorRes) {
        if (dialog.getWindow() != null) {
            ViewUtils.initStatusBarChangeColor(dialog.getWindow(), ContextCompat.getColor(context, colorRes));
        }
    }
}
