/*
 * Drives the login screens end to end against a test server whose records sit in server.store.
 * Each test seeds or creates a user there, starts one activity, types into its fields and taps its
 * buttons. It then waits for the activity to finish and checks both the server record and the
 * process-wide GlobalInfo.userInfo. Registration and password reset are started for a result with
 * request code 291. Only one activity is driven at a time, so the test hands RESULT_OK back to the
 * caller itself with receiveResult and the same intent.
 */
package com.ixvavan.readbook.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.ixvavan.readbook.HomeActivity;
import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.LoginActivity;
import com.ixvavan.readbook.activity.NewPswActivity;
import com.ixvavan.readbook.activity.RegisterActivity;
import com.ixvavan.readbook.activity.VerificationActivity;
import com.ixvavan.readbook.activity.WebViewActivity;
import com.ixvavan.readbook.async.AsyncDownApp;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.server.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in by password and by SMS code, register, and reset a forgotten password. */
public class LoginTest extends AccountTestBase {

    /**
     * The user is seeded before the screen starts, and the screen opens in password mode, so only
     * phone and password need typing.
     */
    @Test
    public void passwordLoginKeepsEncryptedSettingsAndOpensHome() {
        Store.User user = server.store.addUser("13811110001", "secret1");
        LoginActivity login = start(LoginActivity.class, null);
        assertEquals("密码登录", text(login, R.id.login_tv_type));
        type(login, R.id.login_et_phone, "13811110001");
        type(login, R.id.login_et_psw, "secret1");
        tap(login, R.id.login_tv_login);

        // The screen finishes only after the server answers, so the test polls isFinishing instead
        // of asserting right after the tap.
        waitFor(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(user.token, GlobalInfo.userInfo.getToken());
        // the settings InitActivity reads for auto-login, stored AES-encrypted
        String raw = login.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("token", "");
        // The raw preference must differ from the token and must not be empty, so a transformed
        // value was written, not the plain token and not nothing. readLocalInfo must then turn it
        // back into the exact token.
        assertNotEquals(user.token, raw);
        assertFalse(raw.isEmpty());
        assertEquals(user.token, Utils.readLocalInfo(login, "setting", "token"));
        assertEquals("13811110001", Utils.readLocalInfo(login, "setting", "loginphone"));
        // autoLogin is stored as the text "true", not as a boolean, so it is compared as a string.
        assertEquals("true", Utils.readLocalInfo(login, "setting", "autoLogin"));
    }

    /**
     * The number is not in the store beforehand; logging in with the code creates the account, so
     * its token can only be looked up by mobile afterwards.
     */
    @Test
    public void smsCodeLoginRunsTheCountdownAndLogsInANewPhone() {
        LoginActivity login = start(LoginActivity.class, null);
        // Tapping login_tv_pswlogin switches the screen to code mode, which the title change
        // confirms.
        tap(login, R.id.login_tv_pswlogin);
        assertEquals("手机快捷登录", text(login, R.id.login_tv_type));
        type(login, R.id.login_et_phone, "13811110002");
        tap(login, R.id.login_tv_code);
        String code = smsCode("13811110002");
        waitForToast("验证码发送成功");
        // While the countdown runs, the label reads "获取验证码（" plus the time left. A second tap must
        // not send another code; it only shows a toast starting with "请过".
        assertTrue(text(login, R.id.login_tv_code).startsWith("获取验证码（"));
        tap(login, R.id.login_tv_code);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请过"));

        type(login, R.id.login_et_code, code);
        tap(login, R.id.login_tv_login);
        waitFor(login::isFinishing);
        assertEquals("13811110002", GlobalInfo.userInfo.getMobile());
        assertEquals(server.store.usersByMobile.get("13811110002").token, Utils.readLocalInfo(login, "setting", "token"));
    }

    @Test
    public void registerShowsTheTermsAndLogsTheNewUserIn() {
        LoginActivity login = start(LoginActivity.class, null);
        // updateApp must have completed before the register tap; its callback only sets a flag,
        // which the test waits on.
        boolean[] appInfo = {false};
        AsyncDownApp.updateApp(false, login, ob -> appInfo[0] = true);
        waitFor(() -> appInfo[0]);
        tap(login, R.id.login_tv_register);
        // RegisterActivity must have been started for a result with request 291; the returned
        // intent is reused below to deliver the result.
        Intent intent = startedForResult(login, RegisterActivity.class, 291);
        RegisterActivity register = start(RegisterActivity.class, intent);

        TextView tip = register.findViewById(R.id.register_tv_tip);
        // The tip holds exactly two ClickableSpans, terms first and privacy second; the indices
        // used below rely on that order.
        ClickableSpan[] links = ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        pause();
        links[0].onClick(tip);
        Bundle terms = shadowOf(register).getNextStartedActivity().getExtras();
        assertEquals("服务条款", terms.getString("title"));
        // The terms page is only checked to load from the test server's base URL; the titles tell
        // the two pages apart.
        assertTrue(terms.getString("url").startsWith(server.baseUrl()));
        pause();
        links[1].onClick(tip);
        Intent privacy = shadowOf(register).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("隐私条款", privacy.getExtras().getString("title"));

        type(register, R.id.register_et_phone, "13811110003");
        tap(register, R.id.register_tv_code);
        type(register, R.id.register_et_code, smsCode("13811110003"));
        type(register, R.id.register_et_psw, "newpass");
        tap(register, R.id.register_tv_register);
        waitFor(register::isFinishing);
        // RESULT_OK is what the login screen acts on; the server must also have stored the chosen
        // password for the new number.
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals("newpass", server.store.usersByMobile.get("13811110003").password);
        assertEquals("13811110003", GlobalInfo.userInfo.getMobile());

        // The register result is delivered by hand with the original intent; on RESULT_OK the
        // login screen finishes and opens HomeActivity.
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The flow runs from forget, to verification, to a new password, back to verification, and
     * then to a fresh password login.
     */
    @Test
    public void forgottenPasswordIsResetAndTheNewOneLogsIn() {
        server.store.addUser("13811110004", "oldpass");
        LoginActivity login = start(LoginActivity.class, null);
        tap(login, R.id.login_tv_forget);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(VerificationActivity.class.getName(), intent.getComponent().getClassName());

        // VerificationActivity receives the exact intent the login screen built, so its extras
        // arrive unchanged.
        VerificationActivity verification = start(VerificationActivity.class, intent);
        type(verification, R.id.verification_et_phone, "13811110004");
        tap(verification, R.id.verification_tv_code);
        type(verification, R.id.verification_et_code, smsCode("13811110004"));
        tap(verification, R.id.verification_tv_next);
        // The verification screen opens NewPswActivity only after the server checks the code.
        // waitStarted waits for that start, then startedForResult requires request code 291.
        waitStarted(verification, NewPswActivity.class);
        Intent newPswIntent = startedForResult(verification, NewPswActivity.class, 291);

        NewPswActivity newPsw = start(NewPswActivity.class, newPswIntent);
        type(newPsw, R.id.newPsw_et_psw, "newpass2");
        tap(newPsw, R.id.newPsw_tv_save);
        waitFor(newPsw::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass2", server.store.usersByMobile.get("13811110004").password);
        shadowOf(verification).receiveResult(newPswIntent, Activity.RESULT_OK, null);
        // Verification closes only once the new-password result reaches it.
        assertTrue(verification.isFinishing());

        // A new LoginActivity logs in with the new password, which proves the server accepted the
        // change.
        LoginActivity again = start(LoginActivity.class, null);
        type(again, R.id.login_et_phone, "13811110004");
        type(again, R.id.login_et_psw, "newpass2");
        tap(again, R.id.login_tv_login);
        waitFor(again::isFinishing);
        assertEquals("13811110004", GlobalInfo.userInfo.getMobile());
    }
}
