/*
 * Converts a dp length to whole pixels using the screen density.
 */
package com.ixvavan.readbook.txtreader.utils;

import android.content.Context;

/**
 * 尺寸换算。
 */
public class DisPlayUtil {

    /** dp 转像素 */
    public static int dip2px(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5 = 5.
        return (int) (dip * scale + 0.5f);
    }
}
