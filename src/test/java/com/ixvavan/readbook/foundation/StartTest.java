/*
 * Tests the launch path through InitActivity. With nothing saved, it goes to Home with three tabs
 * and loads the app info. With a saved phone, token and autoLogin flag, it logs in before Home;
 * with a wrong token, it lands on LoginActivity instead. A splash image URL that cannot be reached
 * does not stop it. save writes the login settings under "setting" before a launch, so each test's
 * starting state is set before launchAndWaitForNext runs.
 */
package com.ixvavan.readbook.foundation;

import android.content.Intent;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ixvavan.readbook.HomeActivity;
import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.LoginActivity;
import com.ixvavan.readbook.fragment.FragmentHome;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.publics.view.FragmentTabHost;
import com.ixvavan.readbook.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The start: splash, timer and /home/init, then Home, or auto-login by the saved token first. */
public class StartTest extends Screens {

    @Test
    public void firstLaunchGoesToHomeWithThreeTabs() {
        Intent next = launchAndWaitForNext();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The app info is filled from /home/init during the start.
        assertEquals("读书", GlobalInfo.appInfo.getApp_name());

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        FragmentTabHost host = home.findViewById(android.R.id.tabhost);
        TabWidget tabs = host.getTabWidget();
        assertEquals(3, tabs.getTabCount());
        String[] names = {"首页", "已购", "我的"};
        for (int i = 0; i < 3; i++) {
            TextView label = tabs.getChildTabViewAt(i).findViewById(R.id.btn_text);
            assertEquals(names[i], label.getText().toString());
        }
        assertEquals(0, host.getCurrentTab());
        // The first tab's fragment is registered under tag "a".
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("a") instanceof FragmentHome);
        // With no saved token, nobody is logged in.
        assertNull(GlobalInfo.userInfo);
    }

    @Test
    public void savedTokenLogsInFirst() {
        Store.User user = server.store.addUser("13900000001", "123456");
        // The store's real token for this user is saved, so the auto-login succeeds.
        save("13900000001", user.token);

        Intent next = launchAndWaitForNext();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(GlobalInfo.userInfo);
        assertEquals("13900000001", GlobalInfo.userInfo.getMobile());
    }

    @Test
    public void failedTokenLoginLandsOnLogin() {
        server.store.addUser("13900000002", "123456");
        // A token the store does not hold makes the auto-login fail.
        save("13900000002", "not-the-token");

        Intent next = launchAndWaitForNext();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(GlobalInfo.userInfo);
    }

    @Test
    public void aSplashImageThatFailsToLoadStillLeadsOn() throws Exception {
        int closed;
        // A server socket takes a free port and is closed at once, leaving that port with nothing
        // listening when the splash image is fetched.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Only the port in the base url is swapped, so the image link points at the closed port on
        // the same host.
        String deadLink = server.baseUrl().replace(":" + server.getListeningPort(), ":" + closed) + "/init.png";
        // "initImgage" is the key name exactly as the app stores it.
        Utils.saveLocalInfo(RuntimeEnvironment.getApplication(), "setting", "initImgage", deadLink);
        Intent next = launchAndWaitForNext();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    private static void save(String phone, String token) {
        Utils.saveLocalInfo(RuntimeEnvironment.getApplication(), "setting", "loginphone", phone);
        Utils.saveLocalInfo(RuntimeEnvironment.getApplication(), "setting", "token", token);
        // The flag is saved as the string "true".
        Utils.saveLocalInfo(RuntimeEnvironment.getApplication(), "setting", "autoLogin", "true");
    }
}
