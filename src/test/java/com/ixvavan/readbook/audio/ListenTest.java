/*
 * Drives the audio player end to end against the test server: each test signs in an owner, opens a
 * book page, starts listening, then checks the player screen, the shared AudioManage player, the
 * mini bars on the home and book pages, and the listening progress the server stores per book. The
 * tests rely on book 1's chapters lasting 2, 3 and 4 seconds, with chapter ids 101 to 103, so
 * durations, first- and last-chapter toasts and saved chapter ids can be asserted exactly. Static
 * holders such as AudioPlayUtils.nowPlayerState and GlobalInfo.audioPlaySaveList are read
 * directly. The main looper is idled or advanced by hand so that timers, seek-bar ticks and track
 * completions get to run.
 */
package com.ixvavan.readbook.audio;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import com.ixvavan.readbook.HomeActivity;
import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.AudioPlayActivity;
import com.ixvavan.readbook.activity.BookDetailActivity;
import com.ixvavan.readbook.async.BuyBookAsync;
import com.ixvavan.readbook.bean.AudioHearInfo;
import com.ixvavan.readbook.bean.BookDetail;
import com.ixvavan.readbook.publics.util.AudioManage;
import com.ixvavan.readbook.publics.util.AudioPlayUtils;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.view.BookListDialog;
import com.ixvavan.readbook.publics.view.CurrencyTitleBarLayout;
import com.ixvavan.readbook.publics.view.ShareDialog;
import com.ixvavan.readbook.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListenTest extends AudioTestSupport {

    @Test
    public void listenPlaysTheFirstChapterAndStepsThroughTheList() {
        // Each test signs in under a distinct phone number, which keeps its user's stored
        // favourites and progress apart from the other tests'.
        owner("13800007001");
        AudioPlayActivity player = listen(openBook(), "学而第一");
        assertEquals("论语", text(player, R.id.title_name_tv));
        assertEquals("[春秋] 孔子弟子 著", text(player, R.id.class_name_tv));
        // 00:02 is the 2-second length of the first chapter, shown once its track is prepared.
        assertEquals("00:02", text(player, R.id.total_time_tv));
        assertTrue(AudioManage.getInstance().isPlaying());

        // Previous on the first chapter does not move; it only raises the toast saying this is
        // already the first item.
        click(player, R.id.previous_btn);
        assertEquals("已经是第一条音频资料", ShadowToast.getTextOfLatestToast());
        click(player, R.id.next_btn);
        assertEquals("为政第二", text(player, R.id.tv_dossier));
        // From the second chapter, the first of these two presses reaches the third and last
        // chapter. The second press is refused with the last-item toast, and the third chapter
        // stays selected.
        click(player, R.id.next_btn);
        click(player, R.id.next_btn);
        assertEquals("已经是最后一条音频资料", ShadowToast.getTextOfLatestToast());
        assertEquals("八佾第三", text(player, R.id.tv_dossier));
        // The total time follows the new track asynchronously, so it is polled until it reads the
        // third chapter's 4 seconds.
        waitFor(() -> "00:04".equals(text(player, R.id.total_time_tv)));

        // play_btn toggles: the first press pauses the shared player and the second resumes it.
        click(player, R.id.play_btn);
        assertFalse(AudioManage.getInstance().isPlaying());
        click(player, R.id.play_btn);
        assertTrue(AudioManage.getInstance().isPlaying());

        // dragging the seek bar near the end plays on from there until the last chapter completes
        SeekBar bar = player.findViewById(R.id.seekBar);
        // The player seeks when tracking stops, so the drag is replayed as start, progress change
        // and stop on the listener the shadow captured.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // 3500 ms into the 4000 ms third chapter leaves half a second to play.
        bar.setProgress(3500);
        drag.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AudioManage.getInstance().getCurrentPosition() >= 3500);
        assertTrue(AudioManage.getInstance().isPlaying());
        // With no chapter after the third, completion ends playback and the screen keeps the third
        // chapter's title.
        waitFor(() -> !AudioManage.getInstance().isPlaying());
        assertEquals("八佾第三", text(player, R.id.tv_dossier));
    }

    @Test
    public void chapterListSpeedShareAndCollectReachTheBookPage() {
        Store.User user = owner("13800007002");
        BookDetailActivity book = openBook();
        AudioPlayActivity player = listen(book, "学而第一");

        click(player, R.id.menu_btn);
        // Choosing row 2, the third chapter, in the BookListDialog dismisses the dialog and
        // switches the track.
        BookListDialog chapters = (BookListDialog) ShadowDialog.getLatestDialog();
        clickItem((ListView) chapters.findViewById(R.id.dialog_bookList_lv_info1), 2);
        assertFalse(chapters.isShowing());
        assertEquals("八佾第三", text(player, R.id.tv_dossier));
        waitFor(() -> "00:04".equals(text(player, R.id.total_time_tv)));

        click(player, R.id.tv_speed);
        Dialog speed = ShadowDialog.getLatestDialog();
        // Row 2 of the speed list is the 1.5X rate that then shows on tv_speed.
        clickItem((ListView) speed.findViewById(R.id.dialog_lv_content), 2);
        assertEquals("1.5X", text(player, R.id.tv_speed));

        // Right icon 0 shares and icon 1 collects. The share icon toasts first and then opens a
        // ShareDialog, which is dismissed so later latest-dialog lookups don't return it.
        View[] titleIcons = CurrencyTitleBarLayout.get(player).getRightViews();
        click(titleIcons[0]);
        assertEquals("分享", ShadowToast.getTextOfLatestToast());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        ShadowDialog.getLatestDialog().dismiss();

        click(titleIcons[1]);
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // Collecting from the player adds book id 1 to the user's favourites on the server.
        assertTrue(user.favoriteBooks.contains(1));

        // back on the book page its star follows what was done in the player
        click(CurrencyTitleBarLayout.get(player).getBackView());
        assertTrue(player.isFinishing());
        // Leaving hands result code 291 back. Replaying it on the book page through receiveResult
        // is what refreshes the page's collect star, child 0 of its first right view.
        assertEquals(291, shadowOf(player).getResultCode());
        shadowOf(book).receiveResult(player.getIntent(), 291, shadowOf(player).getResultIntent());
        LinearLayout bookIcons = (LinearLayout) CurrencyTitleBarLayout.get(book).getRightViews()[0];
        assertTrue(bookIcons.getChildAt(0).isSelected());
    }

    @Test
    public void miniBarPausesReopensClosesAndALaterOpenResumes() {
        Store.User user = owner("13800007003");
        // The home screen is set up first, so its mini bar exists when the player is left.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BookDetailActivity book = openBook();
        AudioPlayActivity player = listen(book, "学而第一");
        click(player, R.id.next_btn);
        click(player, R.id.next_btn);
        waitFor(() -> "00:04".equals(text(player, R.id.total_time_tv)));
        // Waiting for a second of play in the third chapter gives the later save a non-zero
        // position.
        waitFor(() -> AudioManage.getInstance().getCurrentPosition() >= 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the seek bar's tick

        click(CurrencyTitleBarLayout.get(player).getBackView());
        assertTrue(player.isFinishing());
        // Backing out leaves the track playing and shows the mini bar on both the home page and
        // the book page.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_audio_book_home).getVisibility());
        assertEquals("论语", text(home, R.id.tv_audioname_home));
        assertEquals(View.VISIBLE, book.findViewById(R.id.ll_audio_book_home).getVisibility());
        assertEquals("[春秋] 孔子弟子 著", text(book, R.id.tv_audioautor_home));

        // iv_play_home toggles playback like play_btn. Its third press leaves the track paused for
        // the reopen below.
        click(book, R.id.iv_play_home);
        assertFalse(AudioManage.getInstance().isPlaying());
        click(book, R.id.iv_play_home);
        assertTrue(AudioManage.getInstance().isPlaying());
        click(book, R.id.iv_play_home);

        click(book, R.id.iv_up_home);
        // The up arrow starts the player again with the three chapters and the current speed of 1.
        Intent up = shadowOf(book).getNextStartedActivity();
        assertEquals(AudioPlayActivity.class.getName(), up.getComponent().getClassName());
        assertEquals(3, up.getParcelableArrayListExtra("aBookHearInfos").size());
        assertEquals(1f, up.getFloatExtra("speed", 0), 0);
        // paused, the player opens on the chapter the bar was playing
        ActivityController<AudioPlayActivity> reopened = Robolectric.buildActivity(AudioPlayActivity.class, up).setup();
        assertEquals("八佾第三", text(reopened.get(), R.id.tv_dossier));
        // Tearing down the reopened player saves the listening progress for book 1 on the server.
        reopened.pause().stop().destroy();
        waitFor(() -> user.hearProgress.containsKey(1));

        // Closing the bar hides it on both pages and releases the shared player.
        click(book, R.id.iv_audio_close_home);
        assertEquals(View.GONE, book.findViewById(R.id.ll_audio_book_home).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ll_audio_book_home).getVisibility());
        assertFalse(AudioPlayUtils.audioManage.isPlayerExistence());
        // The stored pair starts with the chapter id, here 103, the third chapter. The second
        // value only has to be at least 1 after a second of play.
        assertEquals(103, user.hearProgress.get(1)[0]);
        assertTrue(user.hearProgress.get(1)[1] >= 1);

        // the book page now reports the saved chapter, and the player resumes it
        listen(openBook(), "八佾第三");
        waitFor(() -> AudioManage.getInstance().getCurrentPosition() >= 1000);
    }

    @Test
    public void closingTheBarAtTheStartOfAChapterSavesThatChapter() {
        Store.User user = owner("13800007005");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AudioPlayActivity player = listen(openBook(), "学而第一");
        // A second of play in the first chapter, with the seek bar's tick run, comes before the
        // screen is left for the home bar.
        waitFor(() -> AudioManage.getInstance().getCurrentPosition() >= 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(CurrencyTitleBarLayout.get(player).getBackView());

        // up from the bar, on to the next chapter and straight back: 0 s into 为政第二
        click(home, R.id.iv_up_home);
        waitFor(() -> user.hearProgress.containsKey(1));   // saved on the way up
        // Clearing the saved progress means the assertion below sees only what the close writes.
        user.hearProgress.clear();
        AudioPlayActivity again = Robolectric.buildActivity(AudioPlayActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        click(again, R.id.next_btn);
        assertEquals("为政第二", text(again, R.id.tv_dossier));
        // Polling until the bar is under 1000 ms keeps the close within the first second of the
        // second chapter, where a position near zero must still save that chapter.
        waitFor(() -> ((SeekBar) again.findViewById(R.id.seekBar)).getProgress() < 1000);
        click(CurrencyTitleBarLayout.get(again).getBackView());
        click(home, R.id.iv_audio_close_home);
        waitFor(() -> user.hearProgress.containsKey(1));
        // 102 is the second chapter's id, not the id of the first chapter the screen was reopened
        // on.
        assertEquals(102, user.hearProgress.get(1)[0]);
    }

    @Test
    public void sleepTimerPausesWhenItEndsAndCloseCancelsIt() {
        owner("13800007004");
        Robolectric.buildActivity(HomeActivity.class).setup();
        AudioPlayActivity player = listen(openBook(), "学而第一");

        // the chapters play on one after another (2 + 3 + 4 s) while the timer runs
        click(player, R.id.tv_timing);
        // Row 0 of the timing list starts a 15-minute countdown shown on tv_timing.
        clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv_content), 0);
        // One second of main-looper time moves the label from 15:00 to 14:59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("14:59", text(player, R.id.tv_timing));
        // Advancing 15 minutes runs the timer out: the label returns to 定时, playback pauses, and
        // the global state records the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertEquals("定时", text(player, R.id.tv_timing));
        assertFalse(AudioManage.getInstance().isPlaying());
        assertEquals(AudioPlayUtils.AUDIO_PLAYER_PAUSE, AudioPlayUtils.nowPlayerState);

        // After resuming, picking row 0 again restarts the countdown at 15:00, and row 4 then
        // cancels it.
        click(player, R.id.play_btn);
        click(player, R.id.tv_timing);
        clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv_content), 0);
        assertEquals("15:00", text(player, R.id.tv_timing));
        click(player, R.id.tv_timing);
        clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv_content), 4);
        assertEquals("定时", text(player, R.id.tv_timing));
        // Sixteen minutes later nothing has paused the player, so the cancelled timer no longer
        // fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertEquals("定时", text(player, R.id.tv_timing));
        assertEquals(AudioPlayUtils.AUDIO_PLAYER_RUNNING, AudioPlayUtils.nowPlayerState);
    }

    @Test
    public void leavingASecondBooksPlayerPlaysTheFirstBookOn() {
        owner("13800007006");
        // Credit of 8 is added before book 2 is bought through BuyBookAsync. Its callback result
        // is awaited, so the purchase is complete before that book's player opens.
        server.store.credit("13800007006", 8);
        final Object[] bought = {null};
        new BuyBookAsync(false, 2, app, ob -> bought[0] = ob).execute();
        waitFor(() -> bought[0] != null);
        // Backing out of the first book's player leaves its track playing under the bar.
        listen(openBook(), "学而第一").onBackPressed();

        ActivityController<AudioPlayActivity> second = openPlayer(openBook(2).get()).setup();
        // The second player is ready once its first chapter shows and the save list holds both
        // books.
        waitFor(() -> "第一章".equals(text(second.get(), R.id.tv_dossier)) && GlobalInfo.audioPlaySaveList.size() == 2);
        second.get().onBackPressed();
        // Destroying the second book's player must hand playback back to the first book. The
        // player then plays again and still exists, and only one book remains in the save list.
        second.pause().stop().destroy();
        waitFor(() -> AudioManage.getInstance().isPlaying());
        // A further 100 ms lets queued main-thread work run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(AudioManage.getInstance().isPlayerExistence());
        assertEquals(1, GlobalInfo.audioPlaySaveList.size());
    }

    @Test
    public void leavingThePlayerBeforeItsChaptersArriveStartsNothing() throws Exception {
        owner("13800007007");
        // created and resumed, but not yet drawn (which would let the answer in)
        AudioPlayActivity player = openPlayer(openBook()).create().start().resume().get();
        player.onBackPressed();
        assertTrue(player.isFinishing());
        // Ten rounds of a 100 ms sleep plus an idle give the background chapter request time to
        // answer, and its callback a chance to run on the main thread, after the screen has
        // started finishing.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Nothing was queued for playback, because the screen was already finishing when the
        // chapters arrived.
        assertTrue(GlobalInfo.audioPlaySaveList.isEmpty());
    }

    @Test
    public void aClosedBookPageLeavesTheEndOfTheTrackAlone() {
        owner("13800007008");
        ActivityController<BookDetailActivity> book = openBook(1);
        listen(book.get(), "学而第一").onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, book.get().findViewById(R.id.ll_audio_book_home).getVisibility());
        // The book page is destroyed while its track still plays. The test passes as long as the
        // track's end, reached below, is handled without an exception.
        book.pause().stop().destroy();
        waitFor(() -> !AudioManage.getInstance().isPlaying());
        // The extra 100 ms lets the completion's queued work run with the page gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void aSecondBookPageLeavesTheFirstPagesBarToIt() {
        owner("13800007009");
        BookDetailActivity first = openBook();
        listen(first, "学而第一").onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, first.findViewById(R.id.ll_audio_book_home).getVisibility());
        openBook(1).pause().stop().destroy();   // the same or a recommended book, on a second page

        // After the second page was destroyed, the first page's close button still hides its own
        // bar.
        click(first, R.id.iv_audio_close_home);
        assertEquals(View.GONE, first.findViewById(R.id.ll_audio_book_home).getVisibility());
    }

    @Test
    public void homeBarOpensNothingBeforeABookAndStartsANewBookAtItsFirstChapter() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Draining the started intents leaves assertNull below to see only what the broadcast
        // starts.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the start's permission request
        }
        // Asking to open the audio page before any book has been shown starts nothing.
        app.sendBroadcast(new Intent(HomeActivity.ACTION_OPEN_AUDIO_PAGE));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());

        // the bar showed 论语's third chapter; then a book of one chapter, with no chapter saved
        ArrayList<AudioHearInfo> three = new ArrayList<>();
        for (int id = 101; id <= 103; id++) {
            three.add(chapter(id, 1));
        }
        // First comes book 1 with saved chapter 103 and its three chapters. Then comes book 2 with
        // 0 as its saved chapter and the single chapter 104.
        app.sendBroadcast(show(book(1, 103), three));
        ArrayList<AudioHearInfo> one = new ArrayList<>();
        one.add(chapter(104, 2));
        app.sendBroadcast(show(book(2, 0), one));
        shadowOf(Looper.getMainLooper()).idle();
        // The up arrow opens the latest book shown. Its saved chapter of 0 is replaced by its
        // first chapter's id, 104.
        click(home, R.id.iv_up_home);
        Intent up = shadowOf(home).getNextStartedActivity();
        assertEquals(104, ((BookDetail) up.getSerializableExtra("bookDetail")).getHear_chapter());
    }

    @Test
    public void aTrackRetriedAfterAnErrorStillGoesOnToTheNextChapter() {
        owner("13800007010");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        listen(openBook(), "学而第一").onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_audio_book_home).getVisibility());

        // the player reports an error; the bar's screen plays the chapter again from its address
        home.onError(null, IMediaPlayer.MEDIA_ERROR_UNKNOWN, IMediaPlayer.MEDIA_ERROR_IO);
        // The retry shows when a 2000 ms track, the first chapter, plays again. The next wait, for
        // a 3000 ms track, shows that its completion still advances to the second chapter.
        waitFor(() -> AudioManage.getInstance().isPlaying() && AudioManage.getInstance().getDuration() == 2000);
        waitFor(() -> AudioManage.getInstance().isPlaying() && AudioManage.getInstance().getDuration() == 3000);
    }

    /**
     * Only the id and the book id are set; every other field keeps its default.
     */
    private static AudioHearInfo chapter(int id, int bookId) {
        AudioHearInfo a = new AudioHearInfo();
        a.setId(id);
        a.setBook_id(bookId);
        return a;
    }

    /**
     * The tests pass 0 as hearChapter for a book with no saved chapter.
     */
    private static BookDetail book(int id, int hearChapter) {
        BookDetail b = new BookDetail();
        b.setId(id);
        b.setHear_chapter(hearChapter);
        return b;
    }

    /**
     * Builds the broadcast that has the home screen show a book on its audio bar, using the same
     * bookDetail and aBookHearInfos extras as the player's intent.
     */
    private static Intent show(BookDetail book, ArrayList<AudioHearInfo> chapters) {
        return new Intent(HomeActivity.ACTION_SHOW_ITEM_AUDIO).putExtra("bookDetail", book)
                .putParcelableArrayListExtra("aBookHearInfos", chapters);
    }
}
