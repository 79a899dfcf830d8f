/*
 * Dialog whose only content is a ProgressBar created in onCreate; its look and size come from the
 * theme passed to the constructor.
 */
package com.ixvavan.readbook.publics.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * 加载中对话框：只有一个转圈的进度条。
 */
public class ProDialog extends Dialog {

    public ProDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(getContext()));
    }
}
