/*
 * Text view that toggles between foldLine lines, ending in an ellipsis, and unlimited lines each
 * time it is tapped.
 */
package com.ixvavan.readbook.publics.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 可折叠的文字：超过 setFoldLine 设定的行数时折叠显示（结尾省略号），点击展开或收起。
 */
public class FolderTextView extends TextView implements View.OnClickListener {
    /**
     * Starts unlimited, so taps change nothing visible until setFoldLine is called.
     */
    private int foldLine = Integer.MAX_VALUE;
    private boolean folded = true;

    public FolderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
        setOnClickListener(this);
    }

    /** 折叠时显示的行数 */
    public void setFoldLine(int foldLine) {
        this.foldLine = foldLine;
        // A new limit always shows collapsed, even if the view was expanded before.
        folded = true;
        setMaxLines(foldLine);
    }

    @Override
    public void onClick(View v) {
        folded = !folded;
        setMaxLines(folded ? foldLine : Integer.MAX_VALUE);
    }
}
