/*
 * Tests the purchased tab of HomeActivity. Users are given owned books and progress directly in
 * the Store, the tab is opened through openPurchasedTab, and lists are searched for titles and
 * progress labels. The e-book list shows first; tapping tv_audio_purchased switches to the audio
 * list. Permission requests are only recorded by Robolectric, so the test answers them itself by
 * calling onRequestPermissionsResult on the activity.
 */
package com.ixvavan.readbook.my;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.ixvavan.readbook.HomeActivity;
import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.AudioPlayActivity;
import com.ixvavan.readbook.activity.BookDetailActivity;
import com.ixvavan.readbook.bean.BookDetail;
import com.ixvavan.readbook.publics.downbook.PermissionUtils;
import com.ixvavan.readbook.publics.view.BookListDialog;
import com.ixvavan.readbook.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** 已购 tab (FragmentPurchased): the owned e-books and audiobooks, each opening its book. */
public class PurchasedTabTest extends MyTestBase {

    private HomeActivity openPurchasedTab() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(1).performClick();
        // The tab's fragment inflates after the click, so its list view is waited for before the
        // activity is returned.
        waitFor(() -> home.findViewById(R.id.lv_ebook_purchased) != null);
        return home;
    }

    @Test
    public void purchasedBooksListedWithProgressAndOpened() {
        Store.User user = login("13900000811");
        user.ownedBooks.add(1);   // 论语, with audio
        user.ownedBooks.add(3);   // 孙子兵法, text only
        // For book 1, hearing stands at chapter 102, 1 second in.
        user.hearProgress.put(1, new int[]{102, 1});
        user.readChapter.put(1, 102);   // chapter 2 of 3 read
        HomeActivity home = openPurchasedTab();

        ListView ebooks = home.findViewById(R.id.lv_ebook_purchased);
        waitFor(() -> findText(ebooks, "论语") != null && findText(ebooks, "孙子兵法") != null);
        // Two of three chapters is 66.7%, shown as 66, so the figure is cut rather than rounded.
        // 孙子兵法 has no reading recorded, so it shows 0%.
        assertNotNull(findText(ebooks, "已读66%"));
        assertNotNull(findText(ebooks, "已读0%"));
        lastStarted(home);
        tap(up(findText(ebooks, "论语"), R.id.ll_item_collectbook));
        Intent book = lastStarted(home);
        assertEquals(BookDetailActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(1, book.getIntExtra("id", 0));

        tap(home.findViewById(R.id.tv_audio_purchased));
        ListView audios = home.findViewById(R.id.lv_audio_purchased);
        // 1 s into the second of three chapters of 2, 3 and 4 s: 3 of 9 s heard.
        waitFor(() -> findText(audios, "已听33%") != null);
        // The text-only 孙子兵法 is absent from the audio list.
        assertNull(findText(audios, "孙子兵法"));
        // performItemClick skips tap, so the pause that spaces clicks apart is taken by hand.
        pause();
        audios.performItemClick(audios.getChildAt(0), 0, 0);
        Intent play = lastStarted(home);
        assertEquals(AudioPlayActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the whole BookDetail as a Serializable, carrying the chapter and
        // position to resume from.
        BookDetail detail = (BookDetail) play.getSerializableExtra("bookDetail");
        assertEquals(1, detail.getId());
        assertEquals(102, detail.getHear_chapter());
        assertEquals(1, detail.getHear_progress());

        // shown again after 首页, the tab reloads and has the progress made meanwhile
        user.hearProgress.put(1, new int[]{103, 1});
        TabWidget tabs = ((TabHost) home.findViewById(android.R.id.tabhost)).getTabWidget();
        tabs.getChildTabViewAt(0).performClick();
        tabs.getChildTabViewAt(1).performClick();
        waitFor(() -> findText(audios, "已听66%") != null);
    }

    @Test
    public void downloadAsksForStorageAndOpensTheChaptersOnceAllowed() {
        Store.User user = login("13900000813");
        user.ownedBooks.add(1);
        HomeActivity home = openPurchasedTab();
        tap(home.findViewById(R.id.tv_audio_purchased));
        ListView audios = home.findViewById(R.id.lv_audio_purchased);
        waitFor(() -> findText(audios, "下载") != null);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        tap(findText(audios, "下载"));
        // The download tap asks for write storage. Robolectric records the request, and the test
        // answers it with request code 1.
        assertArrayEquals(storage, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        home.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial shows the toast pointing to the settings.
        assertEquals("请在设置里打开文件读写权限", ShadowToast.getTextOfLatestToast());

        tap(findText(audios, "下载"));
        home.onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once granted, the chapter list dialog opens. It is dismissed so later dialog checks
        // start clean.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof BookListDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // several permissions asked at once: one denied fails the request
        String[] two = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        Boolean[] allowed = {null};
        // The permission helper is used directly, with two permissions and a callback that
        // captures the verdict.
        PermissionUtils.getInstance().init(ok -> allowed[0] = ok).checkPermissions(home, two);
        assertArrayEquals(two, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        // One grant out of two is not enough: the callback gets false.
        home.onRequestPermissionsResult(1, two, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(Boolean.FALSE, allowed[0]);
    }

    @Test
    public void nothingPurchasedShowsTheEmptyViews() {
        login("13900000812");
        HomeActivity home = openPurchasedTab();
        // isShown is polled because the empty views appear only after the list requests answer
        // with nothing.
        waitFor(() -> home.findViewById(R.id.ll_no_ebook_purchased).isShown());
        tap(home.findViewById(R.id.tv_audio_purchased));
        waitFor(() -> home.findViewById(R.id.ll_no_audio_purchased).isShown());
    }
}
