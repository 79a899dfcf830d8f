/*
 * Opens album 1 as a signed-in user, follows a link in the album's web page to a book, collects
 * the album and posts a message. Along the way it checks the intent that is started, the server's
 * stored favourites and the refreshed comment list.
 */
package com.ixvavan.readbook.book;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.AlbumDetailActivity;
import com.ixvavan.readbook.activity.BookDetailActivity;
import com.ixvavan.readbook.activity.LeaveMsgActivity;
import com.ixvavan.readbook.publics.view.CurrencyTitleBarLayout;
import com.ixvavan.readbook.server.Store;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The album page (AlbumDetailActivity {id}): its web page and book links, tags, comments, collect, message. */
public class AlbumTest extends BookTestBase {

    @Test
    public void albumPageLinksToItsBooksAndTakesMessages() throws Exception {
        Store.User user = login("13900000421");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class).putExtra("id", 1);
        AlbumDetailActivity a = start(AlbumDetailActivity.class, intent);
        TextView title = a.findViewById(R.id.header_albumDetail_tv_title);
        waitFor(() -> "儒家入门".equals(title.getText().toString()));
        // The description is expected exactly, including the two spaces between its words.
        assertEquals("儒家  入门", ((TextView) a.findViewById(R.id.header_albumDetail_tv_des)).getText().toString());
        ListView lv = a.findViewById(R.id.albumDetail_lv_info);
        waitFor(() -> rowsText(lv).contains("很好的入门。"));

        // The album's page lists its books; a tap on one opens the book page.
        WebView web = a.findViewById(R.id.header_albumDetail_wb_content);
        // The HTML is fetched from the URL the WebView last loaded. The \A delimiter makes next()
        // return the whole stream as one token.
        String page = shadowOf(web).getLastLoadedUrl();
        String html;
        try (InputStream in = new URL(page).openStream()) {
            html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        assertTrue(html.contains("《孟子》"));
        // The first href that contains home.book.detail serves as the link a reader would tap.
        Matcher link = Pattern.compile("href=\"([^\"]*home\\.book\\.detail[^\"]*)\"").matcher(html);
        assertTrue(link.find());
        // The WebViewClient claims the link by returning true and starts the book page itself,
        // here for book id 1.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        Intent book = next(a);
        assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(1, book.getIntExtra("id", 0));

        // Child 0 of the first right view is the collect icon. It turns selected only once the
        // server has added album 1 to the favourites.
        ViewGroup icons = (ViewGroup) CurrencyTitleBarLayout.get(a).getRightViews()[0];
        tap(icons.getChildAt(0));
        waitFor(() -> icons.getChildAt(0).isSelected());
        assertTrue(user.favoriteAlbums.contains(1));

        tap(a.findViewById(R.id.header_albumDetail_tv_input));
        ShadowActivity.IntentForResult write = shadowOf(a).getNextStartedActivityForResult();
        // The message screen is started for result with type 1.
        assertEquals(1, write.intent.getIntExtra("type", 0));
        LeaveMsgActivity leave = start(LeaveMsgActivity.class, write.intent);
        ((EditText) leave.findViewById(R.id.leaveMsg_et_input)).setText("孔孟之道");
        tap(CurrencyTitleBarLayout.get(leave).getRightTextView());
        waitFor(leave::isFinishing);
        // Replaying RESULT_OK on the album page reloads its comments, and the new message leads
        // the list under the user's nickname.
        shadowOf(a).receiveResult(write.intent, Activity.RESULT_OK, null);
        waitFor(() -> rowsText(lv).startsWith(user.nickname + " 孔孟之道"));
    }
}
