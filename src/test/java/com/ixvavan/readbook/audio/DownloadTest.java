/*
 * Covers chapter downloads of book 1 end to end: choosing chapters in the player's list dialog,
 * the DownLoaderManger queue and its database, the tabs of the downloads screen, playing from a
 * finished file, resuming a partial file and marking failures. Some tests write rows straight into
 * the download database with DbHelper.insertData to recreate what an earlier run would leave. They
 * then open the 下载中 tab and act on those rows. DownLoaderManger.manger is cleared before each
 * test, so getInstance here builds the instance the screens also use.
 */
package com.ixvavan.readbook.audio;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.AlreadyDownActivity;
import com.ixvavan.readbook.activity.AudioPlayActivity;
import com.ixvavan.readbook.activity.DownLoadActivity;
import com.ixvavan.readbook.async.GetAudioBookAsync;
import com.ixvavan.readbook.bean.AudioHearInfo;
import com.ixvavan.readbook.bean.AudioPlaySave;
import com.ixvavan.readbook.publics.downbook.DownLoaderManger;
import com.ixvavan.readbook.publics.downbook.bean.BookInfo;
import com.ixvavan.readbook.publics.downbook.db.BookDbHelper;
import com.ixvavan.readbook.publics.downbook.db.DbHelper;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.view.BookListDialog;
import com.ixvavan.readbook.publics.view.CurrencyTitleBarLayout;
import com.ixvavan.readbook.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DownloadTest extends AudioTestSupport {

    @Test
    public void chosenChaptersDownloadAreListedPlayFromTheirFileAndDelete() {
        owner("13800007011");
        AudioPlayActivity player = listen(openBook(), "学而第一");
        click(player, R.id.download_btn);
        BookListDialog dialog = (BookListDialog) ShadowDialog.getLatestDialog();
        // The download button opens the dialog on its chapter-choice page.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_bookList_rl_page2).getVisibility());
        click(dialog.findViewById(R.id.dialog_bookList_tv_choose));
        // Choosing all selects the three chapters. The first one is 16044 bytes, which is 15.67KB,
        // and the three together come to 70.44KB.
        assertEquals("已选3条，共70.44KB", ((TextView) dialog.findViewById(R.id.dialog_bookList_tv_size)).getText().toString());
        click(dialog.findViewById(R.id.dialog_bookList_tv_down));
        // The dialog closes once the downloads are queued.
        assertFalse(dialog.isShowing());

        DownLoaderManger manager = DownLoaderManger.getInstance(new DbHelper(app), null);
        // queryDataByIdFinish(1) lists the finished rows of book 1, so the test waits until all
        // three have arrived.
        waitFor(() -> manager.queryDataByIdFinish(1).size() == 3);
        List<AudioHearInfo> done = manager.queryDataByIdFinish(1);
        File firstFile = new File(DownLoaderManger.FILE_PATH, done.get(0).getFileName());
        assertEquals(16044, firstFile.length());

        // 下载管理 → 已下载: the book with its chapter count and size
        DownLoadActivity downloads = Robolectric.buildActivity(DownLoadActivity.class,
                new Intent(app, DownLoadActivity.class).putExtra("type", 0)).setup().get();
        ListView books = downloads.getSupportFragmentManager().findFragmentByTag("a").getView()
                .findViewById(R.id.fragment_alreadyDown_lv_info);
        waitFor(() -> books.getAdapter().getCount() == 1);
        View book = books.getAdapter().getView(0, null, books);
        assertEquals("论语", text(book, R.id.item_alreadyDown_tv_title));
        // The book row shows the chapter count and the total size.
        assertEquals("3集 70.44KB", text(book, R.id.item_alreadyDown_tv_money));
        click(book.findViewById(R.id.item_alreadyDown_ll_content));

        AlreadyDownActivity chapters = Robolectric.buildActivity(AlreadyDownActivity.class,
                shadowOf(downloads).getNextStartedActivity()).setup().get();
        ListView list = chapters.findViewById(R.id.alreadyDown_lv_info);
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("学而第一", text(first, R.id.item_downing_tv_title));
        // The choice mark stays hidden outside edit mode.
        assertEquals(View.GONE, first.findViewById(R.id.item_downing_tv_choose).getVisibility());

        // a downloaded chapter plays from its file
        click(first.findViewById(R.id.item_downing_ll_content));
        AudioPlayActivity fromFile = Robolectric.buildActivity(AudioPlayActivity.class,
                shadowOf(chapters).getNextStartedActivity()).setup().get();
        // A total time of "00:02" shows the player prepared the local file.
        waitFor(() -> "00:02".equals(text(fromFile, R.id.total_time_tv)));
        AudioPlaySave playing = GlobalInfo.audioPlaySaveList.get(GlobalInfo.audioPlaySaveList.size() - 1);
        // The last saved play entry has type 1, and its audioUrl is the absolute path of the file,
        // not the server URL.
        assertEquals(1, playing.type);
        assertEquals(firstFile.getAbsolutePath(), playing.audioUrl);

        // edit mode: choose the first chapter and delete it with its file
        click(CurrencyTitleBarLayout.get(chapters).getRightTextView());
        assertEquals(View.VISIBLE, chapters.findViewById(R.id.alreadyDown_ll_tab).getVisibility());
        // The row view is built again after the mode change so the choice mark can be seen.
        View chosen = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, chosen.findViewById(R.id.item_downing_tv_choose).getVisibility());
        click(chosen.findViewById(R.id.item_downing_tv_choose));
        // 16044 / 1024 = 15.668, shown as 15.67KB.
        assertEquals("已选1条，共15.67KB", text(chapters, R.id.alreadyDown_tv_size));
        click(chapters, R.id.alreadyDown_tv_del);
        assertEquals(2, list.getAdapter().getCount());
        // Deleting the row also removes its file.
        assertFalse(firstFile.exists());
    }

    @Test
    public void pausedDownloadResumesWithARangeRequestAndCanBeDeleted() throws Exception {
        Store.User user = owner("13800007012");
        List<AudioHearInfo> audios = chapters();
        DbHelper helper = new DbHelper(app);
        DownLoaderManger.getInstance(helper, null);
        // two interrupted downloads: 5000 bytes on disk, recorded as paused
        File dir = new File(DownLoaderManger.FILE_PATH);
        dir.mkdirs();
        for (AudioHearInfo a : audios.subList(0, 2)) {
            Files.write(new File(dir, a.getFileName()).toPath(), new byte[5000]);
            a.setDownloadState(DownLoaderManger.STATE_PAUSED);
            a.setFinished(5000);
            // Each row is stored under book 1 and the owner's mobile.
            helper.insertData(helper.getWritableDatabase(), a, 1, user.mobile);
        }

        ListView list = downloadingTab();
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("已暂停，点击继续下载", text(list.getAdapter().getView(0, null, list), R.id.item_downing_tv_money));

        // Deleting the second paused row removes it from the list along with its partial file.
        click(list.getAdapter().getView(1, null, list).findViewById(R.id.item_downing_ll_delete));
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(new File(dir, audios.get(1).getFileName()).exists());

        // Tapping the state text resumes the download, and a finished row leaves this tab.
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.item_downing_tv_money));
        waitFor(() -> list.getAdapter().getCount() == 0);
        byte[] whole = fetch(audios.get(0).getAudio(), null).body;
        byte[] expected = whole.clone();
        Arrays.fill(expected, 0, 5000, (byte) 0);
        // The resumed file keeps the 5000 zero bytes already on disk and holds the server's bytes
        // from offset 5000 on. It must therefore equal the full body with its first 5000 bytes set
        // to zero.
        assertArrayEquals(expected, Files.readAllBytes(new File(dir, audios.get(0).getFileName()).toPath()));
    }

    @Test
    public void failedDownloadsShowAsFailedAndLeaveNoTaskBehind() throws Exception {
        Store.User user = owner("13800007013");
        List<AudioHearInfo> audios = chapters();
        DbHelper helper = new DbHelper(app);
        DownLoaderManger manager = DownLoaderManger.getInstance(helper, null);
        // one chapter the server no longer has, one on a server that cannot be reached
        ServerSocket gone = new ServerSocket(0);
        gone.close();
        // Id 999 is a chapter the server does not have.
        audios.get(0).setAudio(server.baseUrl() + "/book/hear/file?book_id=1&id=999");
        audios.get(1).setAudio("http://127.0.0.1:" + gone.getLocalPort() + "/book/hear/file?book_id=1&id=102");
        for (AudioHearInfo a : audios.subList(0, 2)) {
            a.setDownloadState(DownLoaderManger.STATE_PAUSED);
            helper.insertData(helper.getWritableDatabase(), a, 1, user.mobile);
        }

        ListView list = downloadingTab();
        waitFor(() -> list.getAdapter().getCount() == 2);
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.item_downing_tv_money));
        click(list.getAdapter().getView(1, null, list).findViewById(R.id.item_downing_tv_money));
        waitFor(() -> "下载失败".equals(text(list.getAdapter().getView(0, null, list), R.id.item_downing_tv_money))
                && "下载失败".equals(text(list.getAdapter().getView(1, null, list), R.id.item_downing_tv_money)));
        // Once both downloads have failed, none of them may remain in the manager's task map.
        assertTrue(manager.getmTaskMap().isEmpty());
    }

    @Test
    public void aDownloadLeftRunningAtARestartStartsWhenAskedAgain() {
        Store.User user = owner("13800007014");
        AudioHearInfo first = chapters().get(0);
        DbHelper helper = new DbHelper(app);
        // The row is recorded as still downloading before getInstance is called, as a stopped app
        // would leave it. Calling download again must then run it to completion.
        first.setDownloadState(DownLoaderManger.STATE_DOWNLOADING);
        helper.insertData(helper.getWritableDatabase(), first, 1, user.mobile);
        DownLoaderManger manager = DownLoaderManger.getInstance(helper, null);
        manager.download(first, new BookInfo("孔子弟子", "", 1, "论语", "春秋"));
        waitFor(() -> manager.queryDataByIdFinish(1).size() == 1);

        // the book row is in the database both helpers open
        BookDbHelper books = new BookDbHelper(app);
        // The book row that download stored must be readable through BookDbHelper.
        assertEquals("论语", books.queryData(books.getReadableDatabase(), 1).getBookName());
    }

    private ArrayList<AudioHearInfo> chapters() {
        final Object[] got = {null};
        // The callback result is cast unchecked to the chapter list of book 1.
        new GetAudioBookAsync(false, 1, app, ob -> got[0] = ob).execute();
        waitFor(() -> got[0] != null);
        return (ArrayList<AudioHearInfo>) got[0];
    }

    /**
     * Holds one response: its status, its Content-Range header and its body.
     */
    private static class Reply {
        int code;
        String range;
        byte[] body;
    }

    private static Reply fetch(String url, String range) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            c.setRequestProperty("Range", range);
        }
        Reply r = new Reply();
        r.code = c.getResponseCode();
        r.range = c.getHeaderField("Content-Range");
        // getInputStream throws for error statuses, so the body is read only below 400 and is left
        // empty otherwise.
        r.body = r.code < 400 ? read(c.getInputStream()) : new byte[0];
        return r;
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // read returns -1 at the end of the stream, which ends the loop; the stream is closed
        // afterwards.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** The downloads screen opened on its 下载中 tab: that tab's list. */
    private ListView downloadingTab() {
        // Type 1 opens the screen on the tab whose fragment has the tag "b"; type 0, used above,
        // opens tag "a", the 已下载 list.
        DownLoadActivity downloads = Robolectric.buildActivity(DownLoadActivity.class,
                new Intent(app, DownLoadActivity.class).putExtra("type", 1)).setup().get();
        return downloads.getSupportFragmentManager().findFragmentByTag("b").getView()
                .findViewById(R.id.fragment_alreadyDown_lv_info);
    }
}
