/*
 * Adds three helpers to AppTestBase for the 我的 and 已购 tests: climbing the view tree, spacing
 * clicks apart, and draining an activity's started Intents.
 */
package com.ixvavan.readbook.my;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixvavan.readbook.AppTestBase;

import static org.robolectric.Shadows.shadowOf;

/** Small view helpers shared by the 我的 / 已购 tests. */
abstract class MyTestBase extends AppTestBase {

    /** The nearest ancestor of v (or v) with this id. */
    static View up(View v, int id) {
        // Walks parent by parent from v itself, so v is returned when it already has the id.
        while (v != null && v.getId() != id) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** A user's tap: the app ignores taps closer than 300 ms to the last one (Utils.isNotFastDoubleClick). */
    static void tap(View v) {
        pause();
        v.performClick();
    }

    static void pause() {
        try {
            // 320 ms clears the 300 ms window with a 20 ms margin. The sleep is real time, not
            // looper time.
            Thread.sleep(320);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The last activity started from a, skipping earlier ones. */
    static Intent lastStarted(Activity a) {
        Intent last = null;
        // getNextStartedActivity removes each Intent it returns, so the loop leaves the queue
        // empty and a later call sees only newer starts.
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            last = i;
        }
        return last;
    }
}
