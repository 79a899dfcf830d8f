/*
 * Runs each third-party sign-in from the login screen. WeChat goes through WXEntryActivity,
 * started with a prepared callback intent; QQ and Weibo start on the tap. An unknown identity
 * leads to a VerificationActivity started for result 291, where bindPhone ties a number to that
 * identity and returns the server user. The assertions show oauth keys of the form provider:id,
 * with 1 for WeChat, 2 for Weibo and 3 for QQ.
 */
package com.ixvavan.readbook.account;

import android.content.Intent;

import com.ixvavan.readbook.HomeActivity;
import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.LoginActivity;
import com.ixvavan.readbook.activity.VerificationActivity;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.QQUtils;
import com.ixvavan.readbook.server.Store;
import com.ixvavan.readbook.wxapi.WXEntryActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * WeChat (real SDK, the test plays WeChat's callback), QQ and Weibo (stand-ins) sign-in: a new
 * account reaches VerificationActivity type 1, binds a phone there and is logged in.
 */
public class ThirdPartyLoginTest extends AccountTestBase {

    /**
     * The sign-in reply arrives asynchronously. The helper waits until the screen has started
     * something for a result, then requires VerificationActivity with code 291.
     */
    private Intent waitForBinding(LoginActivity login) {
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        return startedForResult(login, VerificationActivity.class, 291);
    }

    @Test
    public void weChatSignInBindsAPhone() {
        LoginActivity login = start(LoginActivity.class, null);
        tap(login, R.id.login_iv_wx);
        WXEntryActivity entry = start(WXEntryActivity.class, weChatAuthCallback("wx-code-0001"));
        // The entry activity only passes the callback on and finishes at once.
        assertTrue(entry.isFinishing());

        Store.User user = bindPhone(login, waitForBinding(login), "13822220001");
        assertEquals(1, user.oauth.size());
        String key = user.oauth.iterator().next();
        assertTrue(key.startsWith("1:o"));
        // The nickname takes the last four characters of the key, so a key ending in "ab12" gives
        // "微信用户ab12".
        assertEquals("微信用户" + key.substring(key.length() - 4), user.nickname);
        assertEquals(2, user.sex);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void qqSignInBindsAPhoneAndTheNextSignInIsKnown() {
        LoginActivity login = start(LoginActivity.class, null);
        tap(login, R.id.login_iv_qq);
        Intent verification = waitForBinding(login);
        // The openid is read from the SDK object after the tap to predict the key "3:" plus
        // openid.
        String openid = QQUtils.getInstance().getmTencent().getOpenId();

        Store.User user = bindPhone(login, verification, "13822220002");
        assertTrue(user.oauth.contains("3:" + openid));
        assertEquals("QQ用户" + openid.substring(openid.length() - 4), user.nickname);
        assertEquals(1, user.sex);

        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // the same person again: the account is known, so the app goes home without binding
        GlobalInfo.init();
        LoginActivity again = start(LoginActivity.class, null);
        tap(again, R.id.login_iv_qq);
        waitStarted(again, HomeActivity.class);
        assertEquals(user.token, GlobalInfo.userInfo.getToken());
    }

    @Test
    public void weiboSignInBindsAPhoneAlreadyRegistered() {
        Store.User registered = server.store.addUser("13822220003", "pw");
        LoginActivity login = start(LoginActivity.class, null);
        tap(login, R.id.login_iv_wb);

        Store.User user = bindPhone(login, waitForBinding(login), "13822220003");
        // Binding a number that is already registered attaches the key to that existing user, the
        // same object, instead of creating a new one.
        assertTrue(registered == user);
        String key = user.oauth.iterator().next();
        // A Weibo key is "2:" followed by a ten-digit uid.
        assertTrue(key.matches("2:\\d{10}"));
        // the phone's own account keeps its profile
        assertEquals("书友0003", user.nickname);
    }
}
