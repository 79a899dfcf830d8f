package com.ixvavan.readbook.my;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvavan.readbook.AppTestBase;

import static org.robolectric.Shadows.shadowOf;

/** Small view helpers shared by the 我的 / 已购 tests. */
abstract class MyTestBase extends AppTestBase {

    /** The first shown TextView under root whose text contains text, or null. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The nearest ancestor of v (or v) with this id. */
    static View up(View v, int id) {
        while (v != null && v.getId() != id) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** A user's tap: the app ignores taps closer than 300 ms to the last one (Utils.isFastDoubleClick). */
    static void tap(View v) {
        pause();
        v.performClick();
    }

    static void pause() {
        try {
            Thread.sleep(320);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The last activity started from a, skipping earlier ones. */
    static Intent lastStarted(Activity a) {
        Intent last = null;
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            last = i;
        }
        return last;
    }
}
