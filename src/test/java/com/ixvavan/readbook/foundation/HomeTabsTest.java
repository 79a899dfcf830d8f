/*
 * Tests HomeActivity's tab bar and back button. home() builds Home and discards every intent its
 * start-up launched, so later getNextStartedActivity calls see only what a tap started. While
 * logged out, tabs 1 and 2 start LoginActivity with mode 1 and Home stays on tab 0. When logged
 * in, tab 1 switches and shows FragmentPurchased under tag "b". Back opens an ExitDialog, and
 * confirming it is stopped at System.exit by a temporary SecurityManager.
 */
package com.ixvavan.readbook.foundation;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ixvavan.readbook.HomeActivity;
import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.LoginActivity;
import com.ixvavan.readbook.fragment.FragmentPurchased;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.view.ExitDialog;
import com.ixvavan.readbook.publics.view.FragmentTabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's tabs 2 and 3 need a login; back asks before leaving the app. */
public class HomeTabsTest extends Screens {

    /** Home as the start opens it; the permission request its start-up makes is set aside. */
    private HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The loop body is empty because getNextStartedActivity itself removes each intent; the
        // loop ends once none are left.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // drops the permission request intent
        }
        return home;
    }

    @Test
    public void loggedOutTabsOpenLoginAndKeepTheTab() {
        HomeActivity home = home();
        FragmentTabHost host = home.findViewById(android.R.id.tabhost);
        // Tabs 1 and 2 are the second and third tabs, the two that need a login.
        for (int tab = 1; tab <= 2; tab++) {
            host.getTabWidget().getChildTabViewAt(tab).performClick();
            Intent login = shadowOf(home).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            assertEquals(1, login.getIntExtra("mode", 0));
            // Each refused switch leaves the current tab at 0.
            assertEquals(0, host.getCurrentTab());
        }
    }

    @Test
    public void loggedInTabSwitches() {
        login("13900000011");
        HomeActivity home = home();
        FragmentTabHost host = home.findViewById(android.R.id.tabhost);
        host.getTabWidget().getChildTabViewAt(1).performClick();
        // Idling the main looper lets the fragment switch complete before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, host.getCurrentTab());
        assertNull(shadowOf(home).getNextStartedActivity());
        // The second tab's fragment is registered under tag "b".
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("b") instanceof FragmentPurchased);
    }

    @Test
    public void backAsksAndLeavesOnConfirm() {
        login("13900000012");
        HomeActivity home = home();
        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog);
        assertEquals("是否退出应用？", ((TextView) dialog.findViewById(R.id.dialog_exit_tv_content)).getText().toString());

        // Confirming ends the process with System.exit(0); the test stops it there.
        SecurityManager before = System.getSecurityManager();
        final int[] exitStatus = {-1};
        // checkPermission allows everything, so installing this manager disturbs nothing else;
        // only checkExit records the status and refuses.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                // The exception unwinds out of the click listener into the catch below, so the
                // test JVM keeps running.
                throw new SecurityException("exit");
            }
        });
        try {
            tap(dialog.findViewById(R.id.dialog_exit_tv_enter));
        } catch (SecurityException expected) {
            // System.exit was reached
        } finally {
            // The previous manager is restored in finally, even when the tap throws something
            // else.
            System.setSecurityManager(before);
        }
        assertEquals(0, exitStatus[0]);
        // By the time exit is reached, Home is finishing and the logged-in user has been cleared.
        assertTrue(home.isFinishing());
        assertNull(GlobalInfo.userInfo);
    }
}
