/*
 * Gives the browsing tests shared helpers on top of AppTestBase. settle advances Robolectric's
 * paused main looper by a span of virtual time. tap and tapItem click a view or an adapter row
 * after a real 320 ms sleep. opened and drainOpened read the intents the activity under test has
 * queued through startActivity. A test usually waits for data, settles so rows are laid out, taps,
 * and then calls opened to pop and check the next queued start, so its checks must follow the
 * order of its taps.
 */
package com.ixvavan.readbook.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvavan.readbook.AppTestBase;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the home and browsing tests: settle the views, tap as a user, read what was opened. */
public abstract class BrowseTestBase extends AppTestBase {

    /** Lets layout passes and short delayed posts (list appends after 1 s) run. */
    protected static void settle(long millis) {
        // idleFor moves the looper's clock forward and runs every message due within that span, so
        // settle(1100) also fires a post delayed by 1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The app drops a click within 300 ms of the last one (Utils.isNotFastDoubleClick). */
    protected static void tap(View v) {
        // This is a real sleep rather than looper time, so more than 300 ms of clock time passes
        // between taps and the second of two quick taps is not dropped.
        pause();
        v.performClick();
    }

    /** Taps the adapter item at index (header rows come first in the list). */
    protected static void tapItem(AdapterView<?> list, int index) {
        settle(50);
        // Example: a ListView with one header and index 0 gives position 1, while a GridView has
        // no headers, so its position equals the index.
        int position = index + (list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0);
        pause();
        // getChildAt takes an index among the views on screen, so the first visible position is
        // subtracted; the settle above lets layout create those children first.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
    }

    private static void pause() {
        try {
            Thread.sleep(320);
        } catch (InterruptedException e) {
            // The interruption is rethrown unchecked so the helpers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** The activity the screen opened, checked against the expected class. */
    protected static Intent opened(Activity from, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next start
        // in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was opened", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static void drainOpened(Activity from) {
        // Empties the queue so the next opened() sees only starts made after this call.
        while (shadowOf(from).getNextStartedActivity() != null) {
            // earlier starts (e.g. a pending gift) are not what the test looks at
        }
    }
}
