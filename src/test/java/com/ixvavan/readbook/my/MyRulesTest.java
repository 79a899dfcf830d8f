/*
 * Calls the app's async requests directly, with no screen, and checks what each hands its UpdateUi
 * callback. call wraps a request factory, runs it, and blocks in waitFor until the callback fires.
 * Each login switches GlobalInfo.Cookies, which is how the tests move requests from one user to
 * another.
 */
package com.ixvavan.readbook.my;

import android.content.Context;

import com.ixvavan.readbook.async.ChargeAsync;
import com.ixvavan.readbook.async.GetDetailBillListAsync;
import com.ixvavan.readbook.async.MsgListAsync;
import com.ixvavan.readbook.async.PurchasedEbookAsync;
import com.ixvavan.readbook.async.SetReadAsync;
import com.ixvavan.readbook.async.DeleteMsgAsync;
import com.ixvavan.readbook.bean.BillInfo;
import com.ixvavan.readbook.bean.ListInfo;
import com.ixvavan.readbook.bean.MsgInfo;
import com.ixvavan.readbook.interfaces.UpdateUi;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.server.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Rules the 我的 screens rest on: paging, per-user messages, refused charges and logged-out calls. */
public class MyRulesTest extends MyTestBase {

    /**
     * A sentinel distinct from every callback value, null included. It lets call tell a request
     * that answered null from one that has not answered yet.
     */
    private static final Object NONE = new Object();

    /** Runs one of the app's requests and returns what it hands its UpdateUi. */
    private static Object call(Function<UpdateUi, android.os.AsyncTask<Integer, Integer, String>> task) {
        // An array slot, because the lambda may capture only effectively final locals.
        Object[] got = {NONE};
        task.apply(ob -> got[0] = ob).execute();
        waitFor(() -> got[0] != NONE);
        return got[0];
    }

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void billsArePagedNewestFirst() {
        Store.User user = login("13900000851");
        for (int i = 1; i <= 11; i++) {
            // Eleven credits of 1 to 11 coins. The newest, 11, must head page 1, and the oldest,
            // 1, must stand alone on page 2.
            server.store.credit(user.mobile, i);
        }
        // The answer is an array: the test expects 2 in its first slot for these 11 bills, and the
        // page's list in its second.
        Object[] first = (Object[]) call(ui -> new GetDetailBillListAsync(false, 1, ctx(), ui));
        assertEquals(2, first[0]);
        List<BillInfo> page1 = (List<BillInfo>) first[1];
        assertEquals(10, page1.size());
        assertEquals(11.0, page1.get(0).getCoin(), 0);
        List<BillInfo> page2 = (List<BillInfo>) ((Object[]) call(ui -> new GetDetailBillListAsync(false, 2, ctx(), ui)))[1];
        assertEquals(1, page2.size());
        assertEquals(1.0, page2.get(0).getCoin(), 0);
    }

    @Test
    public void messagesAreOnlyTheirOwnersToReadOrDelete() {
        login("13900000852");
        // Kept so the first user's session can be put back after logging in as someone else.
        String ownerCookie = GlobalInfo.Cookies;
        ListInfo<MsgInfo> mine = (ListInfo<MsgInfo>) call(ui -> new MsgListAsync(false, "1", ctx(), ui));
        int id = mine.getList().get(0).getId();

        login("13900000853");
        // Both requests name another user's message and answer null. The owner's list below shows
        // they changed nothing.
        assertNull(call(ui -> new SetReadAsync(false, id, ctx(), ui)));
        assertNull(call(ui -> new DeleteMsgAsync(false, id, ctx(), ui)));
        // Id 0 is sent too. Its answer is unchecked, but the owner's message must still read as
        // unread afterwards.
        call(ui -> new SetReadAsync(false, 0, ctx(), ui));

        GlobalInfo.Cookies = ownerCookie;
        ListInfo<MsgInfo> after = (ListInfo<MsgInfo>) call(ui -> new MsgListAsync(false, "1", ctx(), ui));
        // None of the other user's calls removed or marked the owner's message: three remain, with
        // this id still first and isread 0.
        assertEquals(3, after.getList().size());
        assertEquals(id, after.getList().get(0).getId());
        assertEquals(0, after.getList().get(0).getIsread());
    }

    @Test
    public void unknownPackagesAndLoggedOutCallsAreRefused() {
        Store.User user = login("13900000854");
        // Package 99 is not one the server sells, so the charge is refused with null and the
        // user's coin stays 0.
        assertNull(call(ui -> new ChargeAsync(false, 99, ctx(), ui)));
        assertEquals(0.0, user.coin, 0);

        // Clearing both the cookie and the cached user info makes the next requests go out logged
        // out.
        GlobalInfo.Cookies = "";
        GlobalInfo.userInfo = null;
        assertNull(call(ui -> new PurchasedEbookAsync(false, 1, ctx(), ui)));
        assertNull(call(ui -> new ChargeAsync(false, 1, ctx(), ui)));
    }
}
