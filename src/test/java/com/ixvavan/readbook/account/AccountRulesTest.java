/*
 * Checks the login screen's own input validation, which shows toasts and sends nothing. Also
 * checks that a wrong password shows the server's error text in the prompt dialog and leaves the
 * user logged out.
 */
package com.ixvavan.readbook.account;

import android.app.Dialog;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.LoginActivity;
import com.ixvavan.readbook.publics.util.GlobalInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** What the login screen checks itself, and the server's answer to a wrong password. */
public class AccountRulesTest extends AccountTestBase {

    @Test
    public void badInputGetsTheScreensOwnToastsAndSendsNothing() {
        LoginActivity login = start(LoginActivity.class, null);
        // Seven digits fail the length check before any format check.
        type(login, R.id.login_et_phone, "1381111");
        tap(login, R.id.login_tv_login);
        assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());
        // Eleven digits starting with 12 pass the length check but fail the number format check.
        type(login, R.id.login_et_phone, "12811110009");
        tap(login, R.id.login_tv_login);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // Eleven characters that include a comma also fail the format check.
        type(login, R.id.login_et_phone, "1,512340002");
        tap(login, R.id.login_tv_login);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_et_phone, "13811110009");
        // A password made only of spaces counts as empty.
        type(login, R.id.login_et_psw, "   ");
        tap(login, R.id.login_tv_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        // After tapping login_tv_pswlogin the code field is checked, and a five-digit code is
        // refused.
        tap(login, R.id.login_tv_pswlogin);
        type(login, R.id.login_et_code, "12345");
        tap(login, R.id.login_tv_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        // The screen is still open, and the server store still has no user for the number.
        assertFalse(login.isFinishing());
        assertNull(server.store.usersByMobile.get("13811110009"));
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        server.store.addUser("13844440001", "right");
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.login_et_phone, "13844440001");
        type(login, R.id.login_et_psw, "wrong");
        tap(login, R.id.login_tv_login);

        // LoginAsync answers on a worker thread, so the test waits until the prompt dialog with
        // its content view is showing.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_content_prompt) != null;
        });
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content_prompt);
        assertEquals("密码错误", message.getText().toString());
        assertFalse(login.isFinishing());
        assertNull(GlobalInfo.userInfo);
    }
}
