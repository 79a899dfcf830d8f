/*
 * Drives MyCollectionActivity against the server's Store. Each test logs in a fresh user through
 * collector, which seeds two favourite books and one favourite album, then builds the activity and
 * waits for the rows to arrive. It then taps, swipes or drags rows and checks two things: the
 * Intents the activity starts, and the user's favourites left in the Store. Every tap goes through
 * MyTestBase.tap, so it is preceded by a pause. lastStarted is called once before a tap to drain
 * older starts, so the call after the tap returns only the Intent that tap caused.
 */
package com.ixvavan.readbook.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.AlbumDetailActivity;
import com.ixvavan.readbook.activity.BookDetailActivity;
import com.ixvavan.readbook.activity.MyCollectionActivity;
import com.ixvavan.readbook.async.DelCollectAsync;
import com.ixvavan.readbook.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Collections (MyCollectionActivity): 电子书, 有声书 and 专题 tabs; open a row, swipe-delete, results. */
public class MyCollectionTest extends MyTestBase {

    /**
     * Each test passes its own mobile, so the seeded favourites belong to a distinct user. The ids
     * are added to the Store user directly, so the activity sees them only through its own list
     * request.
     */
    private Store.User collector(String mobile) {
        Store.User user = login(mobile);
        user.favoriteBooks.add(1);   // 论语, with audio
        user.favoriteBooks.add(3);   // 孙子兵法, text only
        user.favoriteAlbums.add(1);  // 儒家入门
        return user;
    }

    /** The shown list of the tab's fragment (each tab keeps its own fragment). */
    private static View tab(MyCollectionActivity a, String tag) {
        // Each tab keeps its fragment under a tag, so the list is found through the fragment's own
        // view rather than the activity's.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        // Yields null until the fragment exists and has a view, so waitFor conditions built on it
        // keep polling. Tag c is searched for the album list id; any other tag is searched for the
        // audiobook list id.
        return f == null || f.getView() == null ? null : f.getView().findViewById(tag.equals("c") ? R.id.clv_album : R.id.clv_audiobook);
    }

    @Test
    public void tabsListRowsThatOpenAndSwipeDeleteUncollects() {
        Store.User user = collector("13900000831");
        MyCollectionActivity a = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        // The first tab's fragment is shown by setup, so its list is reachable from the activity
        // directly.
        ListView ebooks = a.findViewById(R.id.clv_audiobook);
        waitFor(() -> findText(ebooks, "论语") != null && findText(ebooks, "孙子兵法") != null);

        // Drains any Intent started during setup, so the lastStarted after the tap sees only the
        // book page.
        lastStarted(a);
        // up climbs from the title TextView to the row's content layout, the view that is clicked.
        tap(up(findText(ebooks, "论语"), R.id.item_collectAudioBook_ll_content));
        Intent book = lastStarted(a);
        assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(1, book.getIntExtra("id", 0));

        // The delete view sits inside the row's swipe container, so the test climbs to that
        // container and searches down for the button. performClick calls its listener even though
        // the row was never swiped open.
        tap(up(findText(ebooks, "孙子兵法"), R.id.item_collectAudioBook_dsv_content).findViewById(R.id.item_collectAudioBook_ll_delete));
        waitFor(() -> findText(ebooks, "孙子兵法") == null);
        // The delete reached the server: the Store no longer lists book 3 among this user's
        // favourites.
        assertFalse(user.favoriteBooks.contains(3));

        TabHost tabs = a.findViewById(android.R.id.tabhost);
        // Index 1 shows the fragment tagged b and index 2 the one tagged c. Their lists fill
        // asynchronously, so each is waited for after switching.
        tabs.setCurrentTab(1);
        waitFor(() -> findText(tab(a, "b"), "论语") != null);
        tabs.setCurrentTab(2);
        waitFor(() -> findText(tab(a, "c"), "儒家入门") != null);
        // Album rows use their own content layout id, so the climb targets it rather than the
        // audiobook row's.
        tap(up(findText(tab(a, "c"), "儒家入门"), R.id.item_collectAlbum_ll_content));
        Intent album = lastStarted(a);
        assertEquals(AlbumDetailActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(1, album.getIntExtra("id", 0));
    }

    @Test
    public void uncollectingOnTheOpenedPageRemovesTheRow() {
        Store.User user = collector("13900000832");
        MyCollectionActivity a = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        ListView ebooks = a.findViewById(R.id.clv_audiobook);
        waitFor(() -> findText(ebooks, "孙子兵法") != null);
        lastStarted(a);
        tap(up(findText(ebooks, "孙子兵法"), R.id.item_collectAudioBook_ll_content));
        Intent book = lastStarted(a);

        // On the book page the user uncollects (its DelCollectAsync); the page answers with id and state 0.
        Object[] done = {null};
        // Sends the same uncollect request the book page would, for book 3, with its result
        // written into done. A null result is stored as an empty string so the wait still ends.
        new DelCollectAsync(false, 3, 0, a, ob -> done[0] = ob == null ? "" : ob).execute();
        waitFor(() -> done[0] != null);
        assertFalse(user.favoriteBooks.contains(3));
        // Hands the activity the result the book page returns for the Intent it started: id 3 with
        // state 0. The list answers by dropping that row while keeping 论语.
        shadowOf(a).receiveResult(book, Activity.RESULT_OK, new Intent().putExtra("id", 3).putExtra("state", 0));
        waitFor(() -> findText(ebooks, "孙子兵法") == null);
        assertNotNull(findText(ebooks, "论语"));
    }

    @Test
    public void aFailedRefreshLeavesTheListRefreshable() {
        Store.User user = collector("13900000833");
        MyCollectionActivity a = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        ListView ebooks = a.findViewById(R.id.clv_audiobook);
        waitFor(() -> findText(ebooks, "论语") != null);
        // Dragging at the list's horizontal middle makes the gesture a vertical pull rather than a
        // row swipe.
        float x = ebooks.getWidth() / 2f;

        // The server has lost the session for a moment, so the pull-down's request is refused.
        Map<String, Store.Session> sessions = new HashMap<>(server.store.sessions);
        server.store.sessions.clear();
        // A 300-pixel pull down from near the top of the list.
        drag(ebooks, x, 10, x, 310);
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && findText(d.getWindow().getDecorView(), "请先登录") != null;
        });
        // Dismissed so the next pull's outcome is not hidden behind the old prompt.
        ShadowDialog.getLatestDialog().dismiss();

        // Sessions are restored and 道德经 added, so the second pull shows the new row only if the
        // list can still refresh after the refused one.
        server.store.sessions.putAll(sessions);
        user.favoriteBooks.add(2);   // 道德经
        drag(ebooks, x, 10, x, 310);
        waitFor(() -> findText(ebooks, "道德经") != null);
    }

    @Test
    public void aRowStillClosingAfterADeleteTakesATap() {
        collector("13900000834");
        MyCollectionActivity a = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        ListView ebooks = a.findViewById(R.id.clv_audiobook);
        waitFor(() -> findText(ebooks, "孙子兵法") != null && findText(ebooks, "论语") != null);
        lastStarted(a);

        // Swipe the first row open, look a moment, then tap its delete: 论语 moves up into that row,
        // which is still sliding shut when the user taps it.
        View row = up(findText(ebooks, "孙子兵法"), R.id.item_collectAudioBook_dsv_content);
        // Vertical centre of the 孙子兵法 row, so the horizontal drag stays within that row.
        float y = row.getTop() + row.getHeight() / 2f;
        // A right-to-left drag across nearly the whole width swipes the row open to show its
        // delete button.
        drag(ebooks, ebooks.getWidth() - 20, y, 20, y);
        // Advances the main looper one second so the row settles open before the delete tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(row.findViewById(R.id.item_collectAudioBook_ll_delete));
        waitFor(() -> findText(ebooks, "孙子兵法") == null);

        // Two taps, each after a pause: the first may only finish closing the row 论语 moved into.
        // The assertion requires that by the second tap the row has opened book 1, which is 论语.
        tap(up(findText(ebooks, "论语"), R.id.item_collectAudioBook_ll_content));
        tap(up(findText(ebooks, "论语"), R.id.item_collectAudioBook_ll_content));
        assertEquals(1, lastStarted(a).getIntExtra("id", 0));
    }
}
