/*
 * Helpers for account tests, built on AppTestBase. start builds screens and records them for
 * teardown, and tap and type act like a user. The wait helpers read results from screens, toasts
 * and the server's store. bindPhone chains these helpers into one phone-binding flow.
 */
package com.ixvavan.readbook.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvavan.readbook.AppTestBase;
import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.VerificationActivity;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.Utils;
import com.ixvavan.readbook.server.Store;
import com.ixvavan.readbook.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the account tests: screens they start are destroyed afterwards (EventBus, SDK helpers). */
abstract class AccountTestBase extends AppTestBase {
    /**
     * JUnit makes a new instance for each test, so this list holds only the current test's
     * screens.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void resetAccountState() {
        // JUnit runs superclass @Before methods first, so this runs after pointAppAtServer.
        // wx_api_url and wb_api_url are then set to the same server.
        GlobalInfo.init();
        GlobalInfo.wx_api_url = server.baseUrl();
        GlobalInfo.wb_api_url = server.baseUrl();
    }

    @After
    public void destroyScreens() {
        // Closed first, so a prompt left open by one test is not seen by the next.
        Utils.closePromptDialog();
        for (ActivityController<?> c : started) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already destroyed
            }
        }
    }

    <T extends Activity> T start(Class<T> cls, Intent intent) {
        // Without an intent, a plain one for cls is used; setup brings the screen to resumed and
        // visible before it is returned.
        ActivityController<T> c = Robolectric.buildActivity(cls,
                intent == null ? new Intent(RuntimeEnvironment.getApplication(), cls) : intent).setup();
        started.add(c);
        return c.get();
    }

    /** A user's tap: the app ignores taps closer than 300 ms to the last one (Utils.isNotFastDoubleClick). */
    static void tap(View v) {
        // 320ms clears the 300ms guard with a small margin, so taps made back to back all
        // register.
        pause();
        v.performClick();
    }

    static void pause() {
        try {
            Thread.sleep(320);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    /**
     * setText replaces the field's content, so typing twice keeps only the second text.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The first shown TextView under root whose text is text, or null. */
    protected static TextView findText(View root, String text) {
        // Hides AppTestBase.findText: this version needs the whole text to be equal, not just to
        // contain the given text.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void waitForToast(String text) {
        // Only the latest toast is compared, so a matching toast that is followed by another one
        // keeps the wait going.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The SMS code the stand-in server sent to mobile once the code button was tapped. */
    static String smsCode(String mobile) {
        // The code request runs in the background, so this waits until the store has an entry for
        // the number.
        waitFor(() -> server.store.smsCodes.containsKey(mobile));
        return server.store.smsCodes.get(mobile);
    }

    /** The next activity a started for a result, checked to be cls with this request code. */
    static Intent startedForResult(Activity a, Class<?> cls, int requestCode) {
        // Consumes the next for-result start. If none was recorded, r is null and the next line
        // throws.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(cls.getName(), r.intent.getComponent().getClassName());
        // Consuming it here keeps later getNextStartedActivity and waitStarted calls from seeing
        // it again.
        shadowOf(a).getNextStartedActivity(); // the same start, also listed among plain starts
        assertEquals(requestCode, r.requestCode);
        return r.intent;
    }

    /** Waits until a started cls (not for a result check) and returns its intent. */
    static Intent waitStarted(Activity a, Class<?> cls) {
        final Intent[] found = {null};
        waitFor(() -> {
            // peek leaves the intent queued, so a later getNextStartedActivity still returns it.
            Intent i = shadowOf(a).peekNextStartedActivity();
            if (i != null && cls.getName().equals(i.getComponent().getClassName())) {
                found[0] = i;
                return true;
            }
            return false;
        });
        return found[0];
    }

    /** What WeChat does when the user allows the sign-in: it starts wxapi.WXEntryActivity with the SendAuth response. */
    static Intent weChatAuthCallback(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        resp.state = "readbook_login";
        // errCode 0 is ERR_OK, so WXEntryActivity stores the code and posts its event.
        resp.errCode = 0;
        return weChatCallback(WXEntryActivity.class, resp);
    }

    /**
     * Binds a phone on the VerificationActivity (type 1) the third-party sign-in opened, hands its
     * RESULT_OK back to the login screen and returns the user the server now has for the phone.
     */
    Store.User bindPhone(Activity login, Intent verificationIntent, String mobile) {
        assertEquals(1, verificationIntent.getIntExtra("type", 0));
        VerificationActivity v = start(VerificationActivity.class, verificationIntent);
        type(v, R.id.verification_et_phone, mobile);
        // The code button must be tapped before smsCode can find the code the server sent.
        tap(v, R.id.verification_tv_code);
        type(v, R.id.verification_et_code, smsCode(mobile));
        tap(v, R.id.verification_tv_next);
        // Finishing marks the bind as done, and its result code is then checked to be RESULT_OK.
        waitFor(v::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
        // receiveResult hands the result to the login screen's onActivityResult, which is expected
        // to finish that screen.
        shadowOf(login).receiveResult(verificationIntent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        Store.User user = server.store.usersByMobile.get(mobile);
        // The token the app stores must be the one the server holds for the bound user, and the
        // number must be saved under setting/loginphone.
        assertEquals(user.token, GlobalInfo.userInfo.getToken());
        assertEquals(mobile, Utils.readLocalInfo(login, "setting", "loginphone"));
        return user;
    }
}
