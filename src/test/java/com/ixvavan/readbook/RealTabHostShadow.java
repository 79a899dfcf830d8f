/*
 * Robolectric shadows that override no methods, so TabHost and TabSpec run the framework's real
 * code.
 */
package com.ixvavan.readbook;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its real code under Robolectric (registered in robolectric.properties).
 * Robolectric's own ShadowTabHost adds each tab indicator to the TabHost instead of its TabWidget,
 * so getTabWidget().getChildTabViewAt(i), which HomeActivity, DownLoadActivity and
 * MyCollectionActivity use, finds nothing. These shadows replace it and its TabSpec shadow with
 * ones that change nothing.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

    /**
     * Because this shadow is empty, setIndicator and setContent on a TabSpec also run unshadowed.
     */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
