/*
 * WebView whose only constructor, used for inflation from XML, sets everything once: JavaScript
 * and DOM storage on, a page-defined wide viewport zoomed out to the screen width, and UTF-8 as
 * the default text encoding.
 */
package com.ixvavan.readbook.publics.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 打开 H5 页面的 WebView：启用 JavaScript、DOM 存储，页面按屏幕宽度缩放。
 */
public class HTML5WebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public HTML5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
    }
}
