/*
 * Shared helpers for the book-area Robolectric tests: each test starts from a reset GlobalInfo,
 * then drives the real app screens and async tasks against the test server inherited from
 * AppTestBase. buy and openBook set up ownership and open a book page. tap and next step from one
 * screen to the intent it starts. row, rowsText, texts and dialogWith read back what a screen
 * shows as plain text. Every helper that waits does so through waitFor until a view, dialog or
 * callback result appears, so the asserts that follow never read a half-loaded screen.
 */
package com.ixvavan.readbook.book;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavan.readbook.AppTestBase;
import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.BookDetailActivity;
import com.ixvavan.readbook.async.BuyBookAsync;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.server.Store;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** View and flow helpers for the book, album, buying and gift tests. */
abstract class BookTestBase extends AppTestBase {

    /**
     * Runs before every test in the subclasses; these statics keep their values from one test to
     * the next unless reset, so a balance or code left by an earlier test would carry over.
     */
    @Before
    public void freshApp() {
        // A fresh start of the app has no cached balance (GlobalInfo.init).
        GlobalInfo.myCoin = 0;
        // GiftTest compares gifiCode with a link's code and expects "" after a claim, so every
        // test must begin with it empty.
        GlobalInfo.gifiCode = "";
        GlobalInfo.bookId = "";
    }

    /** Buys a book for the logged-in user with coins credited for it, through the app's BuyBookAsync. */
    static void buy(Store.User user, int bookId, double price) {
        // The coins are credited on the server before the task runs, so the purchase is covered as
        // long as price is at least the book's cost.
        server.store.credit(user.mobile, price);
        // A one-element array lets the lambda store the result; null in it means the callback has
        // not run yet.
        Object[] got = {null};
        // A null callback value is stored as "" so that the wait below still ends when the
        // purchase fails.
        new BuyBookAsync(false, bookId, RuntimeEnvironment.getApplication(), ob -> got[0] = ob == null ? "" : ob).execute();
        // Blocks until the callback has fired, whether the purchase succeeded or not; buy itself
        // asserts nothing about the outcome.
        waitFor(() -> got[0] != null);
    }

    /** Opens a book page the way the app does ({id, category_id}) and waits until it has loaded. */
    static BookDetailActivity openBook(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class);
        // The page reads id as the book to show; category_id is always passed as 0 here.
        intent.putExtra("id", id);
        intent.putExtra("category_id", 0);
        // setup() runs the activity through its create, start and resume steps before the page's
        // loading is awaited.
        BookDetailActivity a = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        TextView buy = a.findViewById(R.id.bookDetail_tv_buy);
        View owned = a.findViewById(R.id.ll_giving_listen_read);
        // Loading counts as done when either the buy button or the give/listen/read strip is on
        // screen; which one shows is left to the caller to assert.
        waitFor(() -> buy.isShown() || owned.isShown());
        return a;
    }

    /**
     * Builds and sets up the activity for an intent, typically one taken from next(); unlike
     * openBook it waits for nothing.
     */
    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Row position of a list (headers included), built as the list would show it. */
    static View row(ListView lv, int position) {
        // Asks the adapter for a new view with no convertView, so the result is a fresh copy
        // rather than the view the ListView has on screen.
        return lv.getAdapter().getView(position, null, lv);
    }

    /** The text of every list row (headers left out). */
    static String rowsText(ListView lv) {
        StringBuilder sb = new StringBuilder();
        // Starts at getHeaderViewsCount because the adapter's positions count header rows first;
        // for example, one header and two items give a count of 3, and positions 1 and 2 are read.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount(); i++) {
            sb.append(texts(row(lv, i))).append('\n');
        }
        return sb.toString();
    }

    static String texts(View v) {
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Empty texts add nothing and others get a trailing space, so a row holding "A" and
            // "B" reads "A B "; GiftTest's expected strings rely on this spacing.
            return t.length() == 0 ? "" : t + " ";
        }
        StringBuilder sb = new StringBuilder();
        // Children are visited depth-first in child order; a view that is neither a TextView nor a
        // ViewGroup yields "".
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The dialog on top once it shows text (loading prompts come and go before it). */
    static Dialog dialogWith(String text) {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The latest dialog must be showing and contain the text somewhere in its window, so a
            // loading prompt that appears first fails the check and the wait goes on.
            return d != null && d.isShowing() && findText(d.getWindow().getDecorView(), text) != null;
        });
        // Read again after the wait; this is the dialog the last check matched unless another one
        // opened in between.
        return ShadowDialog.getLatestDialog();
    }

    /** The share dialog's five targets (微信, 朋友圈, QQ, 空间, 微博), once laid out. */
    static ViewGroup shareTargets() {
        ViewGroup tab = dialogWith("分享到").findViewById(R.id.dialog_share_ll_tab);
        // The targets are added after the dialog shows, hence the wait for all five before callers
        // pick one by index.
        waitFor(() -> tab.getChildCount() == 5);
        return tab;
    }

    /** A user's tap: the app ignores taps closer than 300 ms to the last one (Utils.isNotFastDoubleClick). */
    static void tap(View v) {
        try {
            // 320 ms clears the 300 ms gap with a 20 ms margin.
            Thread.sleep(320);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        v.performClick();
    }

    /** The next activity started from a (skipping none), or fails. */
    static Intent next(Activity a) {
        // getNextStartedActivity removes the intent it returns, so successive calls walk through
        // the started activities in order.
        Intent i = shadowOf(a).getNextStartedActivity();
        if (i == null) {
            // Fails at once with a clear message instead of a NullPointerException in the caller.
            throw new AssertionError("no activity started");
        }
        return i;
    }
}
