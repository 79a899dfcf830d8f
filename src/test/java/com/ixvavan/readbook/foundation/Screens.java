/*
 * Helpers shared by the foundation tests on top of AppTestBase. launchAndWaitForNext launches
 * InitActivity as the launcher would and hands back the screen it moves on to. tap presses a view
 * the way a user would, past the app's double-tap guard. findByText finds a TextView anywhere in a
 * view tree by its exact text.
 */
package com.ixvavan.readbook.foundation;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvavan.readbook.AppTestBase;
import com.ixvavan.readbook.activity.InitActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the foundation tests: the launcher start, taps and finding a view by its text. */
abstract class Screens extends AppTestBase {

    /** Launches InitActivity as the launcher does and returns the screen it goes on to. */
    static Intent launchAndWaitForNext() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), InitActivity.class);
        final Activity init = Robolectric.buildActivity(InitActivity.class, launch).setup().get();
        final Intent[] next = {null};
        // The assignment inside the condition keeps the intent that ended the wait; each poll
        // takes one started intent off the queue.
        waitFor(() -> (next[0] = shadowOf(init).getNextStartedActivity()) != null);
        // The wait also covers InitActivity finishing, so callers know the splash has closed.
        waitFor(init::isFinishing);
        return next[0];
    }

    /** A user's tap: the app ignores taps closer than 300 ms to the last one. */
    static void tap(View v) {
        try {
            // 320 ms clears the 300 ms gap with a 20 ms margin.
            Thread.sleep(320);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        v.performClick();
    }

    static TextView findByText(View root, String text) {
        // contentEquals compares characters whatever the CharSequence type, so styled text matches
        // too; only an exact, whole match counts.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // The search is depth-first and returns the first match in child order, or null
                // when nothing matches.
                TextView found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
