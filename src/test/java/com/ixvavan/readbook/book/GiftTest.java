package com.ixvavan.readbook.book;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.BookDetailActivity;
import com.ixvavan.readbook.activity.BookSuccessActivity;
import com.ixvavan.readbook.activity.CouponListActivity;
import com.ixvavan.readbook.activity.InitActivity;
import com.ixvavan.readbook.activity.PresentBookDetailActivity;
import com.ixvavan.readbook.activity.ScanBarCodeActivity;
import com.ixvavan.readbook.async.SendPresentAsync;
import com.ixvavan.readbook.bean.CouponListItem;
import com.ixvavan.readbook.publics.camera.CameraStandIn;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.server.BookRoutes;
import com.ixvavan.readbook.server.Store;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gift books: giving (PresentBookDetailActivity), the gift list (CouponListActivity) and receiving (BookSuccessActivity). */
public class GiftTest extends BookTestBase {

    @After
    public void takePictureAway() {
        // Passing null takes away the picture, so a QR code shown in one test cannot reach the
        // scanner in the next.
        CameraStandIn.show(null);
    }

    /** The gift link for a book the logged-in user may give, from the app's SendPresentAsync. */
    private static String send(int bookId) {
        Object[] got = {null};
        // Runs with the session of whoever is logged in; a null result is stored as "" so the wait
        // ends, and the caller then gets an empty link.
        new SendPresentAsync(false, bookId, RuntimeEnvironment.getApplication(), ob -> got[0] = ob == null ? "" : ob).execute();
        waitFor(() -> got[0] != null);
        return (String) got[0];
    }

    /** The shared link opened in a browser: the server leads it on to the app's readbook://gift address. */
    private static Intent link(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are not followed so that the Location header can be read directly from
            // this first response.
            c.setInstanceFollowRedirects(false);
            // Sends the request; the status itself is not checked.
            c.getResponseCode();
            // Wraps the redirect target in an ACTION_VIEW intent, as a browser would hand it to
            // the app.
            return new Intent(Intent.ACTION_VIEW, Uri.parse(c.getHeaderField("Location")));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static BookSuccessActivity claim(Intent intent, String shows) {
        // setClass points the intent at the claim screen and keeps its data and extras, so the
        // same helper takes the browser intent, the scanner's intent and an empty one.
        BookSuccessActivity a = start(BookSuccessActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), BookSuccessActivity.class));
        // The wait is on the outcome text because success and failure show different messages on
        // the same screen.
        waitFor(() -> findText(a.getWindow().getDecorView(), shows) != null);
        return a;
    }

    /** The book page's 赠送: a gift code drawn as a QR code; returns the gift screen. */
    private static PresentBookDetailActivity give(int bookId) {
        BookDetailActivity book = openBook(bookId);
        tap(book.findViewById(R.id.ll_giving));
        // The intent the give button started goes straight into building the gift screen.
        PresentBookDetailActivity a = start(PresentBookDetailActivity.class, next(book));
        ImageView qr = a.findViewById(R.id.iv_ecode_detail);
        // The QR image is drawn after the screen opens, so the wait lasts until the ImageView has
        // a drawable.
        waitFor(() -> qr.getDrawable() != null);
        return a;
    }

    @Test
    public void givingMakesAGiftLinkDrawnAsQrCodeAndShared() {
        Store.User user = login("13900000431");
        // 10 coins cover book 1, as BuyTest shows.
        buy(user, 1, 10);
        PresentBookDetailActivity a = give(1);
        assertEquals("论语", ((TextView) a.findViewById(R.id.tv_bookname_detail)).getText().toString());
        // A bought book that was never given shows 3 gifts left in the gift list test, so opening
        // the give screen has already used one, leaving 2.
        assertEquals(2, BookRoutes.giftsLeft(user, 1));
        tap(a.findViewById(R.id.tv_present_detail));
        ViewGroup targets = shareTargets();
        // Index 2 is the third target in the order shareTargets lists.
        tap(targets.getChildAt(2));
        // Picking a target closes the share dialog.
        assertFalse(targets.isShown());
    }

    @Test
    public void giftListShowsGiftsLeftAndOpensBookOrGift() {
        Store.User user = login("13900000432");
        buy(user, 1, 10);
        buy(user, 3, 12);
        // One gift of book 3 is sent, so the list below shows 2 left for it against 3 for book 1.
        send(3);
        CouponListActivity a = start(CouponListActivity.class, new Intent(RuntimeEnvironment.getApplication(), CouponListActivity.class));
        ListView lv = a.findViewById(R.id.lv_coupon_couponlist);
        waitFor(() -> lv.getAdapter() != null);
        String rows = rowsText(lv);
        // The spacing comes from texts(), which adds a space after every non-empty text in the
        // row.
        assertTrue(rows, rows.contains("论语 [春秋]   孔子弟子 著 余3次可赠"));
        assertTrue(rows, rows.contains("孙子兵法 [春秋]   孙武 著 余2次可赠"));

        // Position 1 counts any header rows; the id asserted below shows it is book 3's row.
        View row = row(lv, 1);
        tap(row);
        // Tapping the row opens the book page with the book's id as the "id" extra.
        assertEquals(3, next(a).getIntExtra("id", 0));
        // The present text inside the row starts the give screen instead, with the list item
        // passed as a Serializable extra.
        tap(row.findViewById(R.id.tv_present_item));
        Intent give = next(a);
        assertEquals(PresentBookDetailActivity.class.getName(), give.getComponent().getClassName());
        assertEquals(3, ((CouponListItem) give.getSerializableExtra("CouponListItem")).getId());
    }

    @Test
    public void aGiftLinkGrantsTheBook() {
        Store.User giver = login("13900000433");
        buy(giver, 2, 8);
        String url = send(2);
        // The claim below runs as the last user logged in, the friend, and not as the giver.
        Store.User friend = login("13900000434");
        BookSuccessActivity a = claim(link(url), "恭喜你，成功获取此书");
        assertEquals("道德经", ((TextView) a.findViewById(R.id.bookSuccess_tv_name)).getText().toString());
        assertTrue(friend.ownedBooks.contains(2));
        tap(a.findViewById(R.id.bookSuccess_tv_look));
        // The look button opens the claimed book's page by id.
        assertEquals(2, next(a).getIntExtra("id", 0));
    }

    @Test
    public void scanningTheGiftQrCodeGrantsTheBook() {
        Store.User giver = login("13900000435");
        buy(giver, 5, 6);
        ImageView qr = give(5).findViewById(R.id.iv_ecode_detail);
        // Takes the very bitmap the give screen drew, so the scan decodes what the app itself
        // rendered.
        Bitmap picture = ((BitmapDrawable) qr.getDrawable()).getBitmap();

        Store.User friend = login("13900000436");
        CameraStandIn.show(picture);
        ScanBarCodeActivity scan = start(ScanBarCodeActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScanBarCodeActivity.class));
        // Advances the main looper by 500 ms of fake time so that scanner work posted within that
        // span runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent found = next(scan);
        assertTrue(found.getStringExtra("url").contains("code="));
        // The scanner finishes itself after starting the claim with the found url.
        assertTrue(scan.isFinishing());
        claim(found, "恭喜你，成功获取此书");
        assertTrue(friend.ownedBooks.contains(5));
    }

    @Test
    public void aGiftCodeWorksOnceAndWaitsThroughLogin() {
        Store.User giver = login("13900000437");
        buy(giver, 6, 9);
        String url = send(6);

        // Clearing userInfo and the cookies makes the app treat the visitor as logged out.
        GlobalInfo.userInfo = null;
        GlobalInfo.Cookies = "";
        // Built with start rather than claim, because a logged-out visitor is sent on to
        // InitActivity instead of seeing an outcome text.
        BookSuccessActivity out = start(BookSuccessActivity.class, link(url));
        // The link's code is kept in GlobalInfo.gifiCode while the login happens.
        assertEquals(Uri.parse(url).getQueryParameter("code"), GlobalInfo.gifiCode);
        assertEquals(InitActivity.class.getName(), next(out).getComponent().getClassName());
        // After the login the home page opens the claim screen with no extras.
        Store.User first = login("13900000438");
        // An empty intent works because the code comes from gifiCode, which is emptied once the
        // claim succeeds, so it cannot be claimed twice this way.
        claim(new Intent(), "恭喜你，成功获取此书");
        assertTrue(first.ownedBooks.contains(6));
        assertEquals("", GlobalInfo.gifiCode);

        Store.User second = login("13900000439");
        // The same link fails for a second user, since a gift code works only once.
        claim(link(url), "你获得的赠书有误");
        // replaceAll drops everything after code=, so this url carries only an unknown code.
        claim(link(url.replaceAll("code=.*", "code=NOSUCHCODE")), "你获得的赠书有误");
        assertFalse(second.ownedBooks.contains(6));
    }
}
