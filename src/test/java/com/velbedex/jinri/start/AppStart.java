/*
 * Starts the app under Robolectric as if launched, waits for the first feed list to show, and
 * saves a screenshot and the visible texts. The server is started on ports 80 and 443 and stopped
 * in a finally block. The launcher activity is read from the manifest's launch intent instead of
 * being named. The main looper is paused, so the wait loop advances it by hand until feedShown
 * sees a RecyclerView with more than one child, or until 30 seconds pass. The xxhdpi qualifier is
 * 3 px per dp, so the 360 by 640 dp screen is 1080 by 1920 px.
 */
package com.velbedex.jinri.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbedex.stubs.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

/**
 * The start command's host part (README): starts the backend stand-in, lets Robolectric create the
 * Application and the launcher Activity from the manifest, runs the main looper until the first
 * feed has arrived, and writes what the screen shows to target/start/ (screen.png, texts.txt).
 * Not part of the test run (pom.xml excludes it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer.start(80, 443);
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(main, launch).setup().get();
            View root = activity.getWindow().getDecorView();
            // The 30-second limit is wall-clock time, so a feed that never arrives ends the loop
            // and the files are still written.
            long end = System.currentTimeMillis() + 30000;
            while (!feedShown(root) && System.currentTimeMillis() < end) {
                // In paused mode nothing on the main thread runs unless the looper is idled; each
                // round moves its clock 100 ms forward.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // The real sleep gives other threads, such as network replies, time to post back
                // to the main thread.
                Thread.sleep(100);
            }
            // One more second of looper time lets work posted after the feed appeared finish
            // before the screen is drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            File out = new File("target/start");
            out.mkdirs();
            // The bitmap takes the decor view's laid-out size, which the 360x640dp xxhdpi
            // qualifier makes 1080 by 1920 px.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            try (PrintWriter texts = new PrintWriter(new File(out, "texts.txt"), "UTF-8")) {
                writeTexts(root, texts);
            }
            // The feed state is printed again because the loop may have stopped at the time limit
            // rather than at the feed.
            System.out.println("feed shown: " + feedShown(root) + "; wrote " + out.getAbsolutePath());
        } finally {
            StubServer.stop();
        }
    }

    private static boolean feedShown(View view) {
        // A single child does not count, so the feed must show at least two rows; the view must
        // also be shown, not just present.
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getChildCount() > 1) {
            return true;
        }
        // Depth-first search; the first match anywhere in the tree ends it.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (feedShown(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void writeTexts(View view, PrintWriter out) {
        // A hidden view's whole subtree is skipped, so texts.txt lists only what is on screen.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out; the rest are written one per line in view-tree order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                writeTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
