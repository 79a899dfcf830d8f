/*
 * Shared setup for Robolectric screen tests: one StubServer per test class, and app globals reset
 * before each test. Helpers let background AsyncTasks finish, log in a user, build WeChat callback
 * intents, find text and simulate touches.
 */
package com.ixvavan.readbook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvavan.readbook.async.LoginAsync;
import com.ixvavan.readbook.bean.UserInfo;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.server.Store;
import com.ixvavan.readbook.server.StubServer;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: the stand-in server runs in-process on a free port, GlobalInfo.base_url
 * points at it, and each test starts logged out.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Static so that one server lives for the whole class; startServer and stopServer bracket
     * every test in it.
     */
    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and baseUrl reports where the server ended up.
        server = StubServer.startLocal(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        GlobalInfo.base_url = server.baseUrl();
        // Clearing Cookies and userInfo keeps one test's login from carrying over into the next.
        GlobalInfo.Cookies = "";
        GlobalInfo.userInfo = null;
    }

    /** Idles the main looper until the condition holds (the app's AsyncTasks run on real threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        // Sets a 20-second deadline. Each round idles the main looper so posted results such as
        // onPostExecute can run, then checks the condition, then sleeps 30ms to give worker
        // threads time.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(30);
            } catch (Exception e) {
                // An exception thrown by the condition fails the test at once instead of being
                // retried.
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /** Registers a user in the server's store (unless there) and logs in through the app's LoginAsync. */
    protected static Store.User login(String mobile) {
        // An existing user for the number is reused; every user created here gets the password
        // 123456.
        Store.User user = server.store.usersByMobile.get(mobile);
        if (user == null) {
            user = server.store.addUser(mobile, "123456");
        }
        final Object[] result = {null};
        // The callback stores whatever object LoginAsync delivers, and waitFor spins until it is
        // set. The cast below expects that object to be a UserInfo.
        new LoginAsync(false, mobile, "123456", "", "", RuntimeEnvironment.getApplication(), ob -> result[0] = ob).execute();
        waitFor(() -> result[0] != null);
        GlobalInfo.userInfo = (UserInfo) result[0];
        return user;
    }

    /**
     * What WeChat does with its answer to the app: it starts the app's wxapi entry activity with the
     * response and WeChat's message envelope (checksum made as the SDK checks it).
     */
    protected static Intent weChatCallback(Class<?> entry, BaseResp resp) {
        Bundle b = new Bundle();
        // toBundle writes the response's fields as extras, which the SDK reads back into a
        // BaseResp for onResp.
        resp.toBundle(b);
        String content = "weixin://sendresp";
        int sdk = Build.SDK_INT;
        // The checksum is built from the same content, SDK version and package values that are put
        // in the extras beside it, so those values must change together.
        return new Intent(RuntimeEnvironment.getApplication(), entry).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, "com.tencent.mm"));
    }

    /** The first shown TextView under root whose text contains text, or null. */
    protected static TextView findText(View root, String text) {
        // Searches depth-first in child order, matches by contains and considers only shown views,
        // so the first match in layout order wins.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * A finger on v: down at (x0, y0), moved in ten steps a frame apart to (x1, y1), then lifted; the same
     * point twice is a tap. Coordinates are v's own.
     */
    protected static void drag(View v, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        // Every event carries the same down time, which ties them into one gesture.
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            // Each move is placed along a straight line: going from x 0 to 100, the ten steps land
            // at 10, 20 and so on up to 100. Idling 16ms first advances the clock, so event times
            // keep increasing.
            v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
