// Stand-in for android.percent.support.PercentLinearLayout, a percent-layout LinearLayout that no
// served package provides (the support "percent" library ships only PercentFrameLayout and
// PercentRelativeLayout). BookSuccessActivity only inflates it, casts to it and sets its
// visibility, so a plain LinearLayout under that name is all it needs.
package android.percent.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PercentLinearLayout extends LinearLayout {

    public PercentLinearLayout(Context context) {
        super(context);
    }

    public PercentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
