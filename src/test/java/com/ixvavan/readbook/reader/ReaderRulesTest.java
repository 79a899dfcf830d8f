/*
 * Checks the reader's refusals and edges: an unowned book, the first and last chapters, an address
 * with no book, another user's notes, a logged-out bookmark list, and a search with no hits.
 * Readers are opened with a url extra built by ReaderRoutes. Taps are synthetic down and up events
 * on TxtReaderView at a fraction of its width, after which the main looper is advanced so the turn
 * and any toast settle. The error prompt is a static dialog in Utils, so it is closed before the
 * test that reads it and after every test.
 */
package com.ixvavan.readbook.reader;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavan.readbook.AppTestBase;
import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.SearchInBookActivity;
import com.ixvavan.readbook.async.DelNoteAsync;
import com.ixvavan.readbook.async.GetBookmarkListAsync;
import com.ixvavan.readbook.async.GetNotesListAsync;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.server.ReaderRoutes;
import com.ixvavan.readbook.server.Store;
import com.ixvavan.readbook.txtreader.main.TxtReaderView;
import com.ixvavan.readbook.txtreader.ui.ReadbookWebActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the reader's jobs rest on: owners only, the book's edges, a bad address, notes per user, no hits. */
public class ReaderRulesTest extends AppTestBase {

    /** The error prompt is a static of Utils: close it for the tests that follow. */
    @After
    public void closePrompt() {
        // Without this, a prompt still showing from one test would remain the latest dialog in the
        // next.
        Utils.closePromptDialog();
    }

    @Test
    public void onlyAnOwnerGetsTheChapterText() {
        // Closed first as well, so promptText reads only the prompt this test raises.
        Utils.closePromptDialog();
        login("13800060101"); // logged in, book 1 not bought
        ReadbookWebActivity reader = open(ReaderRoutes.readerUrl(server, 1, 0));
        waitFor(() -> promptText().contains("请先购买本书"));
        // No chapter text is served, so the title stays empty.
        assertEquals("", text(reader, R.id.tv_title_readbook));
    }

    @Test
    public void theBookHasEdges() {
        // login returns the Store user, so ownership of book 1 is granted before the reader asks
        // for it.
        login("13800060102").ownedBooks.add(1);
        ReadbookWebActivity reader = open(ReaderRoutes.readerUrl(server, 1, 0));
        waitFor(() -> "学而第一".equals(text(reader, R.id.tv_title_readbook)));
        // A tap at 10% of the width turns back. On the first page of the first chapter there is
        // nothing before it, hence the toast.
        tap(reader, 0.1f);
        assertEquals("已经是第一章", ShadowToast.getTextOfLatestToast());

        ReadbookWebActivity last = open(ReaderRoutes.readerUrl(server, 1, 103));
        waitFor(() -> "八佾第三".equals(text(last, R.id.tv_title_readbook)));
        // The label reads current/total. The backreference matches only when both numbers are
        // equal, that is, on the last page.
        while (!text(last, R.id.tv_page_readbook).matches("(\\d+)/\\1")) {
            tap(last, 0.9f);
        }
        // One more forward tap, past the last page of 八佾第三, the last chapter.
        tap(last, 0.9f);
        assertEquals("已经是最后一章", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAddressWithoutABookClosesTheReader() {
        // The path names no book, so the reader toasts and finishes itself during setup.
        ReadbookWebActivity reader = open(server.baseUrl() + "/home/chapter/list");
        assertEquals("阅读地址错误", ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());
    }

    @Test
    public void notesAreTheirWritersOnly() throws Exception {
        // The writer is added to the Store without logging in, so the only session belongs to the
        // second user.
        Store.User writer = server.store.addUser("13800060103", "123456");
        JSONObject note = ReaderRoutes.addNote(server.store, writer, 101, "学而时习之", "常温习");
        login("13800060104");
        // A placeholder other than null, so the wait ends only when each callback has run, even if
        // it answered null.
        Object[] list = {"none"}, del = {"none"};
        new GetNotesListAsync(false, "1", "", RuntimeEnvironment.getApplication(), ob -> list[0] = ob).execute();
        new DelNoteAsync(false, note.getInt("id"), RuntimeEnvironment.getApplication(), ob -> del[0] = ob).execute();
        waitFor(() -> !"none".equals(list[0]) && !"none".equals(del[0]));
        assertEquals(null, list[0]);
        assertEquals(null, del[0]);
        // Both calls answered null for the other user, and the writer's single note remains.
        assertEquals(1, ReaderRoutes.notesOf(writer).size());
    }

    @Test
    public void aFailedBookmarkListStillAnswersThePanel() {
        Object[] list = {"none"};
        // Logged out: the server refuses the list (401), and the bookmark panel is told so with null.
        new GetBookmarkListAsync(false, "1", "", RuntimeEnvironment.getApplication(), ob -> list[0] = ob).execute();
        waitFor(() -> !"none".equals(list[0]));
        assertEquals(null, list[0]);
    }

    @Test
    public void aWordNotInTheBookFindsNothing() {
        SearchInBookActivity search = Robolectric.buildActivity(SearchInBookActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchInBookActivity.class)
                        .putExtra("book_id", "2").putExtra("type", "unbook").putExtra("keyWord", "子曰")).setup().get();
        waitFor(() -> search.findViewById(R.id.tv_search_in_book).isShown());
        assertEquals("包含“子曰”的搜索结果共有0条", text(search, R.id.tv_search_in_book));
        // Adapter rows minus header and footer views, so only result rows are counted.
        assertEquals(0, ((ListView) search.findViewById(R.id.lv_search_in_book)).getAdapter().getCount()
                - ((ListView) search.findViewById(R.id.lv_search_in_book)).getHeaderViewsCount()
                - ((ListView) search.findViewById(R.id.lv_search_in_book)).getFooterViewsCount());
    }

    private static ReadbookWebActivity open(String url) {
        return Robolectric.buildActivity(ReadbookWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReadbookWebActivity.class).putExtra("url", url)).setup().get();
    }

    private static void tap(ReadbookWebActivity reader, float fx) {
        TxtReaderView page = reader.findViewById(R.id.txt_reader_view);
        // The x position is given as a fraction of the width; y is always the vertical middle.
        float x = page.getWidth() * fx, y = page.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // 400 ms of looper time runs the work the tap posted before labels or toasts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static String promptText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives an empty string rather than null when no prompt shows, so callers can call
        // contains directly.
        TextView tv = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.tv_content_prompt);
        return tv == null ? "" : tv.getText().toString();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
