/*
 * Hosts the user's collections as three fragment tabs, tagged "a", "b" and "c", in a
 * FragmentTabHost: FragmentReadbook, FragmentAudiobook and FragmentAlbum. The selected tab's
 * button text is set to 22dip and the others to 18dip. The size is applied once at startup and
 * again on each tab change. Activity results go to the fragments through Utils.onActivityResult
 * before the superclass sees them.
 */
package com.ixvavan.readbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TabHost;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.fragment.FragmentAlbum;
import com.ixvavan.readbook.fragment.FragmentAudiobook;
import com.ixvavan.readbook.fragment.FragmentReadbook;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.view.FragmentTabHost;
import com.ixvavan.readbook.publics.view.TabButton;

public class MyCollectionActivity extends BaseActivity {

	private FragmentTabHost mTabHost;
	private TabButton[] mTabButtons;

	@Override
	protected int getLayoutRes() {
		return R.layout.activity_my_collection;
	}

	@Override
	protected void initView() {
		// 设置按钮
		initTab();

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Maps tags to button indexes; any tag other than "a" or "b" selects index 2.
				if ("a".equals(tabId)) {
					setTabButtonsTextSizeBig(0);
				} else if ("b".equals(tabId)) {
					setTabButtonsTextSizeBig(1);
				} else {
					setTabButtonsTextSizeBig(2);
				}
			}
		});

	}

	private void initTab() {
		mTabHost = get(android.R.id.tabhost);
		// setup must run before addTab; R.id.realcontent is the container the tab fragments are
		// placed into.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realcontent);

		mTabButtons = new TabButton[3];
		mTabButtons[0] = addFragment("a", R.string.collection_tab_1,
				R.drawable.selector_collect_tab_draw,
				R.color.selector_collect_tab_text_color, FragmentReadbook.class,
				null);
		mTabButtons[1] = addFragment("b", R.string.collection_tab_2,
				R.drawable.selector_collect_tab_draw,
				R.color.selector_collect_tab_text_color,
				FragmentAudiobook.class, null);
		mTabButtons[2] = addFragment("c", R.string.collection_tab_3,
				R.drawable.selector_collect_tab_draw,
				R.color.selector_collect_tab_text_color, FragmentAlbum.class,
				null);

		// The change listener is attached only after initTab, so the first tab's larger text is
		// applied here by hand.
		setTabButtonsTextSizeBig(0);

	}

	private TabButton addFragment(String tag, int titleId, int imageId,
			int textColorId, Class<?> fragmentClass, Bundle args) {
		// Each button inflates tab_button_2 with the given icon, title and text color selectors.
		TabButton button = new TabButton(this, imageId, titleId, textColorId,
				R.layout.tab_button_2);
		mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(button), fragmentClass,
				args);
		return button;
	}

	private void setTabButtonsTextSizeBig(int i) {
		for (int j = 0; j < mTabButtons.length; j++) {
			if (j == i)
				mTabButtons[j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
			else
				mTabButtons[j].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results are offered to the fragment manager's fragments first, then passed on to the
		// superclass.
		Utils.onActivityResult(getSupportFragmentManager(), requestCode,
				resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}

}
