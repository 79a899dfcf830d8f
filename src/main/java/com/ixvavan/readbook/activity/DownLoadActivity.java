/*
 * Hosts two fragment tabs, one for finished downloads and one for downloads in progress, and opens
 * on the tab the calling intent chooses. Each tab gets a TabButton indicator with its own label
 * and a left or right background. Every tab switch calls DeleteHorizontalScrollView.clear().
 */
package com.ixvavan.readbook.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.fragment.AlreadyDownFragment;
import com.ixvavan.readbook.fragment.DowningFragment;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.view.DeleteHorizontalScrollView;
import com.ixvavan.readbook.publics.view.FragmentTabHost;
import com.ixvavan.readbook.publics.view.TabButton;

public class DownLoadActivity extends BaseActivity {

    /**
     * Index of the starting tab, taken from the intent extra type: 0 selects the finished tab and
     * 1 the in-progress tab, in the order addFragment adds them.
     */
    private int type = 0;
    private FragmentTabHost mTabHost;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_down_load;
    }

    @Override
    protected void initView() {
        if (getIntent().hasExtra("type")) {
            type = getIntent().getIntExtra("type", 0);
        }
        initTab();
    }

    private void initTab() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup runs before any addTab, so the host already has its fragment manager and content
        // container when the tabs arrive.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realcontent);
        addFragment("a", R.string.down_1, R.drawable.selector_bg_tran_white_l,
                AlreadyDownFragment.class, null);
        addFragment("b", R.string.down_2, R.drawable.selector_bg_tran_white_r,
                DowningFragment.class, null);
        // The current tab is selected only after both tabs exist, so index 0 or 1 refers to a real
        // tab.
        mTabHost.setCurrentTab(type);
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                DeleteHorizontalScrollView.clear();
            }
        });
    }

    private TabButton addFragment(String tabSpec, int tabName, int backRes,
                                  Class<?> fragmentClass, Bundle bundle) {
        TabButton tabButton = new TabButton(this, tabName, backRes);
        mTabHost.addTab(mTabHost.newTabSpec(tabSpec)
                .setIndicator(tabButton), fragmentClass, bundle);
        return tabButton;
    }

    /**
     * Back handler that ignores fast repeated taps and then leaves the screen through exitActvity.
     */
    public void onBack(View view) {
        if (Utils.isNotFastDoubleClick()) {
            exitActvity();
        }
    }

}
