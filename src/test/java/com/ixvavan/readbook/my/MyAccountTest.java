/*
 * Tests MyAccountActivity and the WeChat Pay result screen against the test server's Store. Each
 * test logs in a user of its own and sets the balance directly with credit. open waits until the
 * package grid has three items, both in the adapter and as laid-out children. Charging is checked
 * in two halves: ChargeAsync fetches an order that must form a valid PayReq without crediting
 * anything, and WXPayEntryActivity is fed PayResp results to show the balance change. Bills come
 * from a real purchase made with BuyBookAsync and are read back in DetailActivity.
 */
package com.ixvavan.readbook.my;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.DetailActivity;
import com.ixvavan.readbook.activity.MyAccountActivity;
import com.ixvavan.readbook.async.BuyBookAsync;
import com.ixvavan.readbook.async.ChargeAsync;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.view.CurrencyTitleBarLayout;
import com.ixvavan.readbook.server.Store;
import com.ixvavan.readbook.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** My account (MyAccountActivity): balance, packages, the unpaid WeChat Pay charge, and 明细. */
public class MyAccountTest extends MyTestBase {

    private MyAccountActivity open() {
        MyAccountActivity a = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        GridView grid = a.findViewById(R.id.gv_my_account);
        // The adapter count alone is not enough; getChildCount checks that layout produced the
        // three cells.
        waitFor(() -> grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3);
        return a;
    }

    @Test
    public void balanceAndPackagesShow() {
        Store.User user = login("13900000821");
        server.store.credit(user.mobile, 12);
        MyAccountActivity a = open();
        // The balance is shown as a float, so a credit of 12 reads "12.0".
        assertEquals("12.0", ((TextView) a.findViewById(R.id.tv_amount_account)).getText().toString());
        GridView grid = a.findViewById(R.id.gv_my_account);
        assertNotNull(findText(grid, "30.0阅读币"));
        assertNotNull(findText(grid, "68.0元"));
    }

    @Test
    public void payingAsksForAnUnpaidOrderAndCreditsNothing() throws Exception {
        Store.User user = login("13900000822");
        MyAccountActivity a = open();
        GridView grid = a.findViewById(R.id.gv_my_account);
        // Selects the package at position 1 with a direct item click, so no double-click pause is
        // needed.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        tap(a.findViewById(R.id.tv_to_pay_account));
        // No WeChat is installed on this device, so the screen stops before ordering.
        assertEquals("暂不支持微信支付", ShadowToast.getTextOfLatestToast());

        // The order the pay button asks for (package 2) once WeChat is there.
        Object[] got = {null};
        // The callback turns a null result into an empty string so the wait ends even if the
        // request fails; JSONObject then throws on the empty text and fails the test.
        new ChargeAsync(false, 2, a, ob -> got[0] = ob == null ? "" : ob).execute();
        waitFor(() -> got[0] != null);
        JSONObject o = new JSONObject((String) got[0]);
        PayReq req = new PayReq();
        req.appId = o.optString("appid");
        req.partnerId = o.optString("partnerid");
        req.prepayId = o.optString("prepayid");
        req.nonceStr = o.optString("noncestr");
        req.timeStamp = o.optString("timestamp");
        req.packageValue = o.optString("package");
        req.sign = o.optString("sign");
        // checkArgs confirms the order holds every field the request needs.
        assertTrue(req.checkArgs());
        // sendReq must return false with no WeChat present, and the store must show no coins and
        // no bills, so fetching an order alone credits nothing.
        assertFalse(WXAPIFactory.createWXAPI(a, "YOUR_WX_APP_ID").sendReq(req));
        assertEquals(0.0, user.coin, 0);
        assertTrue(user.bills.isEmpty());
    }

    @Test
    public void weChatsPayResultReachesTheBalance() {
        login("13900000824");
        ActivityController<MyAccountActivity> account = Robolectric.buildActivity(MyAccountActivity.class).setup();
        // what the pay button keeps before handing the order to WeChat (package 1: 30 coins)
        GlobalInfo.buyCoin = 30;
        // Pausing the account screen lets resume() refresh the balance later, as returning from
        // WeChat would.
        account.pause();

        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // Each PayResp arrives through the intent built by weChatCallback, and the result screen
        // must finish at once.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, weChatCallback(WXPayEntryActivity.class, cancelled)).setup().get().isFinishing());
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        // A cancelled payment shows 取消支付 and leaves GlobalInfo.myCoin at 0.
        assertEquals(0, GlobalInfo.myCoin, 0);

        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, weChatCallback(WXPayEntryActivity.class, paid)).setup().get().isFinishing());
        // Resuming the account screen must show the paid amount as 30.0.
        account.resume();
        assertEquals("30.0", ((TextView) account.get().findViewById(R.id.tv_amount_account)).getText().toString());
    }

    @Test
    public void detailListsTheBills() {
        Store.User user = login("13900000823");
        // Crediting 30 coins and then buying a book for 10 leaves 20.0, with two bills: +30.0 for
        // 充值 and -10.0 for 购买《论语》.
        server.store.credit(user.mobile, 30);
        Object[] bought = {null};
        new BuyBookAsync(false, 1, RuntimeEnvironment.getApplication(), ob -> bought[0] = ob == null ? "" : ob).execute();
        waitFor(() -> bought[0] != null);
        MyAccountActivity a = open();
        assertEquals("20.0", ((TextView) a.findViewById(R.id.tv_amount_account)).getText().toString());
        tap(CurrencyTitleBarLayout.get(a).getRightTextView());
        // The 明细 button's start is read back, and its intent is then used to build DetailActivity
        // directly.
        Intent next = lastStarted(a);
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
        ListView bills = detail.findViewById(R.id.detail_lv_info);
        // Bill amounts show a sign and one decimal, so the wait matches that exact text.
        waitFor(() -> findText(bills, "+30.0") != null && findText(bills, "-10.0") != null);
        assertNotNull(findText(bills, "充值"));
        assertNotNull(findText(bills, "购买《论语》"));
    }
}
