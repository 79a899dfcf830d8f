/*
 * Opens HomeActivity as a logged-in user, switches to the third tab and waits for the nickname
 * view to fill from the server. It then taps each entry in turn and checks which activity that
 * entry starts. The table pairs view ids with the expected activities. lastStarted drains older
 * starts first, so each assertion sees only the Intent of the tap just made.
 */
package com.ixvavan.readbook.my;

import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixvavan.readbook.HomeActivity;
import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.CouponListActivity;
import com.ixvavan.readbook.activity.DownLoadActivity;
import com.ixvavan.readbook.activity.MsgActivity;
import com.ixvavan.readbook.activity.MyAccountActivity;
import com.ixvavan.readbook.activity.MyCollectionActivity;
import com.ixvavan.readbook.activity.MyInfoActivity;
import com.ixvavan.readbook.activity.SettingActivity;
import com.ixvavan.readbook.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** 我的 tab (FragmentMy): the user's nickname and the entries to the user's own screens. */
public class MyTabTest extends MyTestBase {

    @Test
    public void myTabShowsTheUserAndOpensEachEntry() {
        Store.User user = login("13900000801");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
        // The view exists only once the tab's fragment is inflated, and has text only once the
        // user info arrives, so both are waited for.
        waitFor(() -> home.findViewById(R.id.tv_nickname_my) != null
                && ((TextView) home.findViewById(R.id.tv_nickname_my)).getText().length() > 0);
        assertEquals(user.nickname, ((TextView) home.findViewById(R.id.tv_nickname_my)).getText().toString());

        Object[][] entries = {
                {R.id.rl_head_my, MyInfoActivity.class},
                {R.id.tv_account_my, MyAccountActivity.class},
                {R.id.tv_collect_my, MyCollectionActivity.class},
                {R.id.tv_coupon_my, CouponListActivity.class},
                {R.id.tv_download_my, DownLoadActivity.class},
                {R.id.tv_msg_my, MsgActivity.class},
                {R.id.tv_setting_my, SettingActivity.class}};
        // Clears the Intents from setup and the tab switch before the loop.
        lastStarted(home);
        for (Object[] e : entries) {
            // tap pauses first, so consecutive entries are not dropped as fast double clicks.
            tap(home.findViewById((Integer) e[0]));
            Intent next = lastStarted(home);
            assertEquals(((Class<?>) e[1]).getName(), next.getComponent().getClassName());
        }
    }
}
