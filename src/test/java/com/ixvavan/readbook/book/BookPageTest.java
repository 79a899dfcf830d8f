/*
 * Exercises the book detail screen against the test server. Each test signs in a user under its
 * own phone number, or no one, opens a book by id, and checks the header, catalog,
 * recommendations, album list, comments, collect and share icons, and bottom bar. Navigation is
 * checked by reading the next started intent rather than running the target screen. The exception
 * is the message screen, which is started and whose result is replayed on the book page. Purchases
 * made through buy() change which bottom bar the next opened page shows. The comment helper reads
 * the server's own copy of a comment, so likes are checked at the source.
 */
package com.ixvavan.readbook.book;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.AlbumDetailActivity;
import com.ixvavan.readbook.activity.BookDetailActivity;
import com.ixvavan.readbook.activity.InitActivity;
import com.ixvavan.readbook.activity.LeaveMsgActivity;
import com.ixvavan.readbook.activity.LoginActivity;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.view.CurrencyTitleBarLayout;
import com.ixvavan.readbook.server.BookRoutes;
import com.ixvavan.readbook.server.ReaderRoutes;
import com.ixvavan.readbook.server.Store;
import com.ixvavan.readbook.txtreader.ui.ReadbookWebActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The book page (BookDetailActivity): details, catalog, more books, album, comments, collect, share, bottom bar. */
public class BookPageTest extends BookTestBase {

    @Test
    public void pageShowsTheBookItsCatalogMoreBooksAndAlbum() {
        login("13900000401");
        BookDetailActivity a = openBook(1);
        // The buy button shows book 1's price of 10 coins.
        assertEquals("购买 | 10币", ((TextView) a.findViewById(R.id.bookDetail_tv_buy)).getText().toString());
        assertEquals("论语", CurrencyTitleBarLayout.get(a).getTitleTV().getText().toString());
        // On this page the author line has three spaces between the dynasty and the author.
        assertEquals("[春秋]   孔子弟子 著", ((TextView) a.findViewById(R.id.header_bookDetail_tv_author)).getText().toString());

        // The catalog list shows only after its tab is tapped, and each row's text ends with a
        // space and a newline.
        tap(a.findViewById(R.id.header_bookDetail_tv_page));
        ListView catalog = a.findViewById(R.id.header_bookDetail_tv_pageDes);
        assertTrue(catalog.isShown());
        assertEquals("学而第一 \n为政第二 \n八佾第三 \n", rowsText(catalog));

        // 孟子 shares the category; the other two slots are filled from the rest of the catalogue.
        assertEquals("孟子", ((TextView) a.findViewById(R.id.header_bookDetail_tv_remindBook1)).getText().toString());
        tap(a.findViewById(R.id.header_bookDetail_ll_remindBook1));
        // Tapping the first recommended book opens book id 8.
        assertEquals(8, next(a).getIntExtra("id", 0));

        ListView albums = a.findViewById(R.id.header_album_list);
        // Row 0 of the album list is album 1, 儒家入门.
        View album = row(albums, 0);
        assertTrue(texts(album).contains("儒家入门"));
        tap(album);
        Intent open = next(a);
        assertEquals(AlbumDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("id", 0));
    }

    @Test
    public void commentsAreLikedAndALeftMessageShowsOnReturn() throws Exception {
        Store.User user = login("13900000402");
        BookDetailActivity a = openBook(2);
        ListView lv = a.findViewById(R.id.bookDetail_lv_info);
        waitFor(() -> rowsText(lv).contains("上善若水。"));

        // Row 1 holds comment 2. A like raises its love count from 1 to 2 and the row shows the
        // new count; a second tap takes it back to 1.
        tap(row(lv, 1).findViewById(R.id.item_bookDetail_iv_like));
        waitFor(() -> row(lv, 1).findViewById(R.id.item_bookDetail_iv_like).isSelected());
        assertEquals(2, comment(2).optInt("love"));
        assertTrue(rowsText(lv).contains(" 2 上善若水。"));
        tap(row(lv, 1).findViewById(R.id.item_bookDetail_iv_like));
        waitFor(() -> !row(lv, 1).findViewById(R.id.item_bookDetail_iv_like).isSelected());
        assertEquals(1, comment(2).optInt("love"));

        tap(a.findViewById(R.id.header_bookDetail_tv_input));
        ShadowActivity.IntentForResult write = shadowOf(a).getNextStartedActivityForResult();
        // The message screen is started for result with request code 1110 and the book's name.
        assertEquals(1110, write.requestCode);
        assertEquals("道德经", write.intent.getStringExtra("name"));
        LeaveMsgActivity leave = start(LeaveMsgActivity.class, write.intent);
        ((EditText) leave.findViewById(R.id.leaveMsg_et_input)).setText("  道可道，非常道。 ");
        tap(CurrencyTitleBarLayout.get(leave).getRightTextView());
        waitFor(leave::isFinishing);
        assertEquals("留言成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(leave).getResultCode());

        // The book page reloads its comments only when RESULT_OK is replayed on it, and the new
        // comment then comes first.
        shadowOf(a).receiveResult(write.intent, Activity.RESULT_OK, null);
        waitFor(() -> rowsText(lv).startsWith(user.nickname + " 道可道，非常道。"));
    }

    @Test
    public void collectAndShareToQQ() {
        Store.User user = login("13900000403");
        BookDetailActivity a = openBook(1);
        // Child 0 of the first right view collects and child 1 shares. Each collect tap flips both
        // the icon and the server's favourites.
        ViewGroup icons = (ViewGroup) CurrencyTitleBarLayout.get(a).getRightViews()[0];
        View collect = icons.getChildAt(0);
        tap(collect);
        waitFor(collect::isSelected);
        assertTrue(user.favoriteBooks.contains(1));
        tap(collect);
        waitFor(() -> !collect.isSelected());
        assertFalse(user.favoriteBooks.contains(1));

        tap(icons.getChildAt(1));
        // A tap on the third share target closes the panel and records a share of book 1, with
        // audio 1, by this user on the server.
        ViewGroup targets = shareTargets();
        assertNotNull(findText(targets, "QQ"));
        tap(targets.getChildAt(2));
        assertFalse(targets.isShown());
        boolean shared = false;
        // Any matching share among those recorded passes, so other recorded shares don't affect
        // the result.
        for (JSONObject s : BookRoutes.shares.values()) {
            shared |= s.optInt("book_id") == 1 && s.optInt("audio") == 1 && s.optInt("user_id") == user.id;
        }
        assertTrue(shared);
    }

    @Test
    public void bottomBarFollowsOwnership() {
        Store.User user = login("13900000404");
        // Without a purchase, only the buy bar shows.
        BookDetailActivity notOwned = openBook(3);
        assertTrue(notOwned.findViewById(R.id.ll_buy).isShown());
        assertFalse(notOwned.findViewById(R.id.ll_giving_listen_read).isShown());

        buy(user, 3, 12);   // 孙子兵法: no audio, can be given
        BookDetailActivity a = openBook(3);
        assertFalse(a.findViewById(R.id.ll_buy).isShown());
        assertTrue(a.findViewById(R.id.ll_read).isShown());
        assertFalse(a.findViewById(R.id.ll_listen).isShown());
        assertTrue(a.findViewById(R.id.ll_giving).isShown());
        tap(a.findViewById(R.id.ll_read));
        Intent read = next(a);
        assertEquals(ReadbookWebActivity.class.getName(), read.getComponent().getClassName());
        // Reading opens the web reader at the URL that ReaderRoutes.readerUrl builds for book 3
        // with 0.
        assertEquals(ReaderRoutes.readerUrl(server, 3, 0), read.getStringExtra("url"));

        buy(user, 4, 20);   // 史记: audio, cannot be given
        BookDetailActivity b = openBook(4);
        assertTrue(b.findViewById(R.id.ll_listen).isShown());
        assertFalse(b.findViewById(R.id.ll_giving).isShown());
    }

    @Test
    public void loggedOutVisitorsAreSentToLoginAndBlankMessagesRefused() {
        // No one is logged in here, so the comment input sends the visitor to LoginActivity.
        BookDetailActivity a = openBook(1);
        tap(a.findViewById(R.id.header_bookDetail_tv_input));
        assertEquals(LoginActivity.class.getName(), next(a).getComponent().getClassName());

        // A book link opened while logged out waits for the login (the screen finishes in onCreate).
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("readbook://book?id=5"));
        // Only create() is run, because the screen finishes there. It keeps book id 5 from the
        // link in GlobalInfo.bookId and starts InitActivity.
        BookDetailActivity fromLink = Robolectric.buildActivity(BookDetailActivity.class, link).create().get();
        assertTrue(fromLink.isFinishing());
        assertEquals("5", GlobalInfo.bookId);
        assertEquals(InitActivity.class.getName(), next(fromLink).getComponent().getClassName());
        // GlobalInfo.bookId is static, so it is reset to keep the pending book out of later tests.
        GlobalInfo.bookId = "";

        login("13900000405");
        Intent write = new Intent().putExtra("id", 1).putExtra("name", "论语");
        // The message screen is started directly for book 1 to test its own input check.
        LeaveMsgActivity leave = start(LeaveMsgActivity.class, write.setClass(a, LeaveMsgActivity.class));
        ((EditText) leave.findViewById(R.id.leaveMsg_et_input)).setText("   ");
        // Whitespace-only input is refused with a toast, and the screen stays open.
        tap(CurrencyTitleBarLayout.get(leave).getRightTextView());
        assertEquals("请输入留言", ShadowToast.getTextOfLatestToast());
        assertFalse(leave.isFinishing());
    }

    /** A comment as the server holds it now. */
    private static JSONObject comment(int id) throws Exception {
        // Scans the comments the store holds at call time and returns null when no comment has the
        // id.
        for (JSONObject c : BookRoutes.commentsOf(server.store)) {
            if (c.optInt("id") == id) {
                return c;
            }
        }
        return null;
    }
}
