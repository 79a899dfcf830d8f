/*
 * Tests the purchase screen reached from a book page. With enough coins, confirming buys the book:
 * the server's balance and the app's cached balance both drop by the price, and the book page then
 * offers reading. With no coins, the screen hides confirm and offers charging, which opens the
 * account screen, and the server also refuses a direct BuyBookAsync.
 */
package com.ixvavan.readbook.book;

import android.content.Intent;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.BookDetailActivity;
import com.ixvavan.readbook.activity.BuyDetailActivity;
import com.ixvavan.readbook.activity.MyAccountActivity;
import com.ixvavan.readbook.async.BuyBookAsync;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.server.Store;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Buying a book (BuyDetailActivity from the book page's 购买). */
public class BuyTest extends BookTestBase {

    /** The book page's 购买 opens the purchase screen with the book. */
    private static BuyDetailActivity openBuy(BookDetailActivity book) {
        tap(book.findViewById(R.id.ll_buy));
        // The started intent is checked to target BuyDetailActivity before it is used to build
        // that screen.
        Intent buy = next(book);
        assertEquals(BuyDetailActivity.class.getName(), buy.getComponent().getClassName());
        return start(BuyDetailActivity.class, buy);
    }

    @Test
    public void enoughCoinsBuyTheBook() {
        Store.User user = server.store.addUser("13900000411", "123456");
        // 15 coins are credited and 5 remain after the purchase, so book 1 costs 10 on this
        // server.
        server.store.credit(user.mobile, 15);
        // The balance comes with the login.
        login(user.mobile);

        BookDetailActivity book = openBook(1);
        BuyDetailActivity a = openBuy(book);
        assertEquals("15.0阅读币", ((TextView) a.findViewById(R.id.tv_balance)).getText().toString());
        // The charge link stays hidden while the balance covers the price.
        assertFalse(a.findViewById(R.id.tv_charge).isShown());
        tap(a.findViewById(R.id.ll_confirm_pay));
        dialogWith("购买成功");
        assertTrue(user.ownedBooks.contains(1));
        // The delta of 0 makes the double comparison exact.
        assertEquals(5, user.coin, 0);
        // The purchase also updates the app's cached balance, not only the server's.
        assertEquals(5, GlobalInfo.myCoin, 0);

        // Opened again, the book page now offers reading.
        BookDetailActivity again = openBook(1);
        assertTrue(again.findViewById(R.id.ll_read).isShown());
    }

    @Test
    public void withoutCoinsTheBuyIsRefusedAndChargeOpensTheAccount() {
        Store.User user = login("13900000412");
        BuyDetailActivity a = openBuy(openBook(2));
        assertEquals("0.0阅读币", ((TextView) a.findViewById(R.id.tv_balance)).getText().toString());
        assertTrue(a.findViewById(R.id.tv_not_enough).isShown());
        // With a 0.0 balance, the not-enough notice replaces the confirm button.
        assertFalse(a.findViewById(R.id.ll_confirm_pay).isShown());
        tap(a.findViewById(R.id.tv_charge));
        assertEquals(MyAccountActivity.class.getName(), next(a).getComponent().getClassName());

        // The server refuses too: no coins, no book.
        Object[] got = {"none"};
        new BuyBookAsync(false, 2, a, ob -> got[0] = ob).execute();
        waitFor(() -> got[0] != "none");
        // A null callback value is how the task reports the refusal.
        assertEquals(null, got[0]);
        assertFalse(user.ownedBooks.contains(2));
        assertEquals(0, user.coin, 0);
    }
}
