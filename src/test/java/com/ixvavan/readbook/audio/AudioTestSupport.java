/*
 * Base for the listening and download tests. Before each test it clears the static player,
 * download and view state, so no test sees another's leftovers. After each test it stops the
 * audio, the home timer and the download executor. Its helpers build a user who owns book 1, open
 * its detail page and player through Robolectric controllers, and tap slower than the app's
 * double-click guard. Each tap idles the main looper, so posted work runs before the next check.
 */
package com.ixvavan.readbook.audio;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavan.readbook.AppTestBase;
import com.ixvavan.readbook.HomeActivity;
import com.ixvavan.readbook.R;
import com.ixvavan.readbook.activity.AudioPlayActivity;
import com.ixvavan.readbook.activity.BookDetailActivity;
import com.ixvavan.readbook.async.BuyBookAsync;
import com.ixvavan.readbook.publics.downbook.DownLoaderManger;
import com.ixvavan.readbook.publics.downbook.pinterface.Observerable;
import com.ixvavan.readbook.publics.downbook.task.DownLoadExecutor;
import com.ixvavan.readbook.publics.util.AudioManage;
import com.ixvavan.readbook.publics.util.AudioPlayUtils;
import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.publics.view.DeleteHorizontalScrollView;
import com.ixvavan.readbook.server.Store;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the listening and download tests: a user who owns 论语 (book 1), its page, its player. */
public abstract class AudioTestSupport extends AppTestBase {
    protected Application app;

    /**
     * All of these are static fields that outlive a test, so they are cleared before each one.
     */
    @Before
    public void resetPlayerState() {
        app = RuntimeEnvironment.getApplication();
        GlobalInfo.init();
        AudioPlayUtils.audioManage = null;
        AudioPlayUtils.nowPlayerState = AudioPlayUtils.AUDIO_PLAYER_RUNNING;
        DownLoaderManger.manger = null;
        Observerable.list.clear();
        DeleteHorizontalScrollView.touchView = null;
        // Write permission is granted up front so downloads can store their files.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopPlayer() {
        AudioManage.getInstance().exit();
        HomeActivity.cancelTimer();
        DownLoadExecutor.stop();
    }

    /** Logs in and buys 论语 with coins the test credits. */
    protected Store.User owner(String mobile) {
        // The buyer gets 10 coins before BuyBookAsync buys book 1. The callback stores whatever
        // comes back, and any non-null result ends the wait.
        Store.User user = login(mobile);
        server.store.credit(mobile, 10);
        final Object[] bought = {null};
        new BuyBookAsync(false, 1, app, ob -> bought[0] = ob).execute();
        waitFor(() -> bought[0] != null);
        return user;
    }

    protected BookDetailActivity openBook() {
        return openBook(1).get();
    }

    protected ActivityController<BookDetailActivity> openBook(int id) {
        // setup() runs the activity through create, start and resume. The page counts as loaded
        // once ll_giving_listen_read becomes visible.
        Intent intent = new Intent(app, BookDetailActivity.class).putExtra("id", id).putExtra("category_id", 0);
        ActivityController<BookDetailActivity> book = Robolectric.buildActivity(BookDetailActivity.class, intent).setup();
        waitFor(() -> book.get().findViewById(R.id.ll_giving_listen_read).getVisibility() == View.VISIBLE);
        return book;
    }

    /** 听书 on the book page: the player screen it opens, not yet created. */
    protected static ActivityController<AudioPlayActivity> openPlayer(BookDetailActivity book) {
        click(book.findViewById(R.id.ll_listen));
        Intent started;
        // Started activities are skipped until the player's. If none remains,
        // getNextStartedActivity returns null and the loop fails with a NullPointerException.
        do {
            started = shadowOf(book).getNextStartedActivity();
        } while (!AudioPlayActivity.class.getName().equals(started.getComponent().getClassName()));
        // The controller is returned without setup, so each caller decides when the player is
        // created.
        return Robolectric.buildActivity(AudioPlayActivity.class, started);
    }

    /** 听书 on the book page, then the player it opens, once its first chapter is prepared. */
    protected AudioPlayActivity listen(BookDetailActivity book, String chapter) {
        AudioPlayActivity player = openPlayer(book).setup().get();
        // The player is ready when tv_dossier shows the chapter and the duration is positive.
        waitFor(() -> chapter.equals(text(player, R.id.tv_dossier)) && AudioManage.getInstance().getDuration() > 0);
        return player;
    }

    /** A tap: users are slower than the app's 300 ms double-click guard. */
    protected static void click(View view) {
        try {
            // 320 ms is more than the 300 ms guard, so a tap right after another one is not
            // ignored.
            Thread.sleep(320);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        view.performClick();
        // Idling runs the work the click posted before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void clickItem(ListView list, int position) {
        try {
            Thread.sleep(320);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // The adapter builds a fresh row view for the position, and the position is also passed as
        // the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity activity, int id) {
        // String.valueOf turns a null text into "null" instead of throwing.
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    protected static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }
}
