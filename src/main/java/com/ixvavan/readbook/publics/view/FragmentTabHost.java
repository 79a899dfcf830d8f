/*
 * Gives each TabHost tab a Fragment class. The tab widgets get empty content views, and the real
 * page lives in a separate container. setup must come before addTab, because addTab uses the
 * context and fragment manager that setup stores. A tab change flows through onTabChanged into
 * doTabChanged, which detaches the fragment named by mLastTab and attaches or creates the new one
 * in a single transaction. Nothing is committed while the host is off the window;
 * onAttachedToWindow catches up by showing whichever tab is current.
 */
package com.ixvavan.readbook.publics.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * 每个标签对应一个 Fragment 的 TabHost：标签的 Fragment 第一次选中时创建并放进 setup 给定的容器，
 * 切换标签时分离 / 重新附上，所以每次显示都会走 onResume。
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
    /**
     * Kept in addTab order; doTabChanged searches it by tag.
     */
    private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
    private Context mContext;
    private FragmentManager mFragmentManager;
    private int mContainerId;
    private OnTabChangeListener mOnTabChangeListener;
    /**
     * The tab whose fragment is attached now; null before the first switch.
     */
    private TabInfo mLastTab;
    /**
     * Gates the commits in onTabChanged and the fragment reuse in addTab.
     */
    private boolean mAttached;

    static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        /**
         * Filled lazily by doTabChanged, or by addTab when the manager already holds a fragment
         * under this tag.
         */
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    /** 标签本身不带内容，内容放在 Fragment 容器中 */
    static class DummyTabFactory implements TabContentFactory {
        private final Context mContext;

        DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            // Zero minimum size, so the empty content takes no room next to the fragment
            // container.
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    public FragmentTabHost(Context context) {
        super(context, null);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 布局中须有 android:id/tabs 和 android:id/tabcontent；Fragment 放进 containerId */
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup();
        mContext = context;
        mFragmentManager = manager;
        mContainerId = containerId;
        // Registers with the superclass directly, because the override below only stores an
        // outside listener and would not replace this one.
        super.setOnTabChangedListener(this);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        // An outside listener is called after the fragment switch in onTabChanged instead of
        // replacing it.
        mOnTabChangeListener = l;
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        // Needs mContext from setup.
        tabSpec.setContent(new DummyTabFactory(mContext));
        TabInfo info = new TabInfo(tabSpec.getTag(), clss, args);
        if (mAttached) {
            // 重建时沿用已有的 Fragment，先分离
            info.fragment = mFragmentManager.findFragmentByTag(info.tag);
            if (info.fragment != null && !info.fragment.isDetached()) {
                mFragmentManager.beginTransaction().detach(info.fragment).commit();
            }
        }
        mTabs.add(info);
        // TabHost can select the first added tab and call onTabChanged at once, so the TabInfo is
        // added to mTabs before this call.
        addTab(tabSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        // Shows the current tab now that transactions are allowed. commitAllowingStateLoss
        // tolerates running after state was saved, and executePendingTransactions builds the
        // fragment right away rather than on a later pass.
        FragmentTransaction ft = doTabChanged(getCurrentTabTag(), null);
        if (ft != null) {
            ft.commitAllowingStateLoss();
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        // While detached, only the outside listener hears about the change, and onAttachedToWindow
        // shows the tab later.
        if (mAttached) {
            FragmentTransaction ft = doTabChanged(tabId, null);
            if (ft != null) {
                ft.commit();
            }
        }
        if (mOnTabChangeListener != null) {
            mOnTabChangeListener.onTabChanged(tabId);
        }
    }

    private FragmentTransaction doTabChanged(String tabId, FragmentTransaction ft) {
        TabInfo newTab = null;
        // There is no break, so if two tabs share a tag the last one wins.
        for (TabInfo tab : mTabs) {
            if (tab.tag.equals(tabId)) {
                newTab = tab;
            }
        }
        // Reselecting the shown tab, or an unknown tag, builds nothing and returns ft unchanged,
        // which is null when the caller passed null.
        if (newTab != null && mLastTab != newTab) {
            if (ft == null) {
                ft = mFragmentManager.beginTransaction();
            }
            if (mLastTab != null && mLastTab.fragment != null) {
                ft.detach(mLastTab.fragment);
            }
            if (newTab.fragment == null) {
                // Checks the manager first, so a fragment it already holds is reused rather than
                // instantiated a second time.
                newTab.fragment = mFragmentManager.findFragmentByTag(newTab.tag);
            }
            if (newTab.fragment == null) {
                // Creates the class by name with args as its arguments, then adds it under the tab
                // tag so later lookups by tag find it.
                newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
                ft.add(mContainerId, newTab.fragment, newTab.tag);
            } else {
                ft.attach(newTab.fragment);
            }
            mLastTab = newTab;
        }
        return ft;
    }
}
