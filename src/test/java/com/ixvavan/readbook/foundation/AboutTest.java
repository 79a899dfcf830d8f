/*
 * Tests the About screen reached from Settings and the in-app web page it opens. About shows the
 * app info that AsyncDownApp.updateApp fetched from /home/init, so the first test loads that info
 * before tapping. The second test points base_url at a missing path: the callback then runs once
 * with null, and About's links start nothing. The third test drives WebViewActivity's
 * WebViewClient directly, where tel links start a call and other URLs stay in the WebView. get
 * fetches a page from the test server as text to check its content.
 */
package com.ixvavan.readbook.foundation;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.AboutActivity;
import com.ixvavan.readbook.activity.SettingActivity;
import com.ixvavan.readbook.activity.WebViewActivity;
import com.ixvavan.readbook.async.AsyncDownApp;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About (from Settings) shows the /home/init data; its links open their pages in WebViewActivity. */
public class AboutTest extends Screens {

    @Test
    public void aboutShowsAppInfoAndOpensItsLinks() throws Exception {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // An array counter lets the callback be counted from inside the lambda.
        final int[] calls = {0};
        AsyncDownApp.updateApp(false, setting, ob -> calls[0]++);
        // The About data is in place only after this single callback.
        waitFor(() -> calls[0] == 1);

        tap(setting.findViewById(R.id.setting_ll_about));
        Intent open = shadowOf(setting).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), open.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, open).setup().get();
        // The app name shown here comes from the server's init data.
        assertEquals("读书", ((TextView) about.findViewById(R.id.about_tv_info)).getText().toString());
        assertEquals("版本: " + GlobalInfo.VERSION, ((TextView) about.findViewById(R.id.about_tv_version)).getText().toString());

        for (String name : new String[]{"使用协议", "隐私条款", "客服电话"}) {
            // Each link is found by its label and clicked directly, without the tap delay.
            findByText(about.getWindow().getDecorView(), name).performClick();
            Intent web = shadowOf(about).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            String url = web.getStringExtra("url");
            assertEquals(name, web.getStringExtra("title"));
            // Every link leads to a page under the test server's /page/ path.
            assertTrue(url, url.startsWith(server.baseUrl() + "/page/"));

            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
            assertEquals(name, ((TextView) page.findViewById(R.id.tv_title_web)).getText().toString());
            // The shadow records the last URL handed to the WebView, which must be the link's url
            // unchanged.
            assertEquals(url, shadowOf((WebView) page.findViewById(R.id.h5_web)).getLastLoadedUrl());
            // The served page contains its own title, so each link reaches a real page.
            assertTrue(get(url).contains(name));
        }
    }

    @Test
    public void failedInitCallsBackOnceAndAboutStillOpens() throws Exception {
        GlobalInfo.appInfo = null;
        // An unknown path under the test server makes the init request fail.
        GlobalInfo.base_url = server.baseUrl() + "/missing";
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        final Object[] result = {"none"};
        final int[] calls = {0};
        AsyncDownApp.updateApp(false, setting, ob -> {
            calls[0]++;
            result[0] = ob;
        });
        waitFor(() -> calls[0] > 0);
        // Sleeping and then waiting again gives a late second callback time to arrive before the
        // count is checked.
        Thread.sleep(500);
        waitFor(() -> true);
        assertEquals(1, calls[0]);
        assertNull(result[0]);
        // Closes the app's prompt dialog before About is built.
        Utils.closePromptDialog();

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        findByText(about.getWindow().getDecorView(), "使用协议").performClick();
        // With appInfo still null, tapping the link starts nothing.
        assertNull(shadowOf(about).getNextStartedActivity());
    }

    @Test
    public void phoneLinksCallTheNumberAndOtherLinksLoadInThePage() throws Exception {
        // CALL_PHONE is granted up front, since the tel handling below is expected to start
        // ACTION_CALL directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        String url = server.baseUrl() + "/page/phone";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "客服电话").putExtra("url", url);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView web = page.findViewById(R.id.h5_web);
        WebViewClient client = shadowOf(web).getWebViewClient();

        String html = get(url);
        // The +6 skips the six characters of href=" so that the substring starts at the link
        // itself; only the first href in the page is taken.
        int at = html.indexOf("href=\"") + 6;
        String tel = html.substring(at, html.indexOf('"', at));
        // A return of true means the app handled the URL itself instead of loading it.
        assertTrue(client.shouldOverrideUrlLoading(web, tel));
        Intent call = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(tel, call.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, "tel://4000000000"));
        assertEquals("tel:4000000000", shadowOf(page).getNextStartedActivity().getDataString());

        // A return of false leaves an ordinary page to the WebView, and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(web, server.baseUrl() + "/page/hotel"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The status is asserted before the body is read, so an error page fails here.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, StandardCharsets.UTF_8.name())) {
            // The \A delimiter matches only at the start of the input, so next() returns the whole
            // body as one token; an empty body would make next() throw.
            return s.useDelimiter("\\A").next();
        }
    }
}
