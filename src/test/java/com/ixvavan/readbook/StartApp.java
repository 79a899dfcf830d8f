/*
 * A single Robolectric test that drives a real app launch against an in-process StubServer. It
 * resolves the launcher entry, opens each activity the app starts in turn, and stops once one
 * screen stays quiet. It then renders that screen to a PNG.
 */
package com.ixvavan.readbook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ixvavan.readbook.publics.util.GlobalInfo;
import com.ixvavan.readbook.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): does the host's part and no more. It starts the stand-in server in-process,
 * points GlobalInfo.base_url at it, launches the manifest's LAUNCHER activity as the launcher would,
 * lets its start-up run (splash, timer, AsyncDownApp, auto-login), follows the screens it starts until
 * one stays, prints that activity's name and writes a screenshot to target/start-screen.png.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /** A screen counts as landed when it starts nothing for this long. */
    private static final long QUIET_MS = 3000;
    /**
     * Upper bound on the whole follow loop, whether or not a screen settles.
     */
    private static final long LIMIT_MS = 60000;

    @Test
    public void start() throws Exception {
        // Port 0 picks a free port; the finally block stops the server even if a screen throws.
        StubServer server = StubServer.startLocal(0);
        try {
            GlobalInfo.base_url = server.baseUrl();
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
            // Resolves the activity the manifest marks MAIN/LAUNCHER, as a home screen would. If
            // no such activity exists, info is null and the next line throws.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
            launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            // FLAG_ACTIVITY_NEW_TASK matches a start made from outside any task.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Activity current = open(launch);
            long quietSince = System.currentTimeMillis();
            long end = System.currentTimeMillis() + LIMIT_MS;
            while (System.currentTimeMillis() < end) {
                // Idling runs posted work, including timer and AsyncTask results, and that work
                // may start the next screen.
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(current).getNextStartedActivity();
                if (next == null) {
                    // Starts made through the application context are recorded on the
                    // application's shadow, not the activity's, so both are checked.
                    next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                }
                if (next != null && next.getComponent() != null
                        && pkg.equals(next.getComponent().getPackageName())) {
                    // Only components of the app's own package are built, and opening one resets
                    // the quiet timer.
                    current = open(next);
                    quietSince = System.currentTimeMillis();
                } else if (next != null) {
                    // a request the host answers itself (e.g. the permission dialog); the app's screen stays
                    System.out.println("StartApp: host request left unanswered: " + next.getAction());
                } else if (System.currentTimeMillis() - quietSince > QUIET_MS && !current.isFinishing()) {
                    // A finishing screen never counts as landed, so a splash that closes itself
                    // keeps the loop waiting for its successor, up to LIMIT_MS.
                    break;
                }
                // The sleep lets worker threads make progress between idles.
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idle();

            String name = current.getClass().getName();
            System.out.println("StartApp landed on: " + name);
            File png = new File("target/start-screen.png");
            screenshot(current, png);
            System.out.println("StartApp screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("StartApp opens: " + cls.getName());
        // setup drives create, start, resume and visible. This code never destroys earlier
        // activities.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View v = activity.getWindow().getDecorView();
        // A decor view that has not been laid out is measured to the display size: w360dp-h640dp
        // at xhdpi (density 2) gives 720 x 1280 pixels.
        if (v.getWidth() == 0 || v.getHeight() == 0) {
            int w = activity.getResources().getDisplayMetrics().widthPixels;
            int h = activity.getResources().getDisplayMetrics().heightPixels;
            v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, w, h);
        }
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        // GraphicsMode NATIVE makes this draw real pixels into the bitmap.
        v.draw(new Canvas(b));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
