/*
 * Starts MainActivity and scrolls its timeline until the GifView for g1.gif is on screen and its
 * drawable is running. It then scrolls 150 px up, stops the drawable by hand and checks that it is
 * not restarted while the view is off the bottom edge, and that scrolling back restarts it.
 * GifView's private mAnimDrawable and mGifUrl fields are read by reflection, so renaming them
 * breaks this test. idle combines a real sleep with main-looper time, so that work on other
 * threads also gets time.
 */
package com.velbedex.jinri.module.feed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.feed.view.cell.GifView;
import com.velbedex.jinri.module.main.MainActivity;
import com.velbedex.jinri.system.Application;
import com.velbedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;

/** The GIF post in the home feed plays inline once on screen and is not restarted while scrolled off the bottom. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GifInFeedTest {
    @Before public void up() throws Exception { Screens.server(); }
    @After public void down() { StubServer.stop(); }

    @Test
    public void gifPlaysInlineAndStopsWhenScrolledAway() throws Exception {
        Activity a = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        RecyclerView list = a.findViewById(R.id.timeline_rv);
        GifView gif = null;
        // Up to 200 rounds; every tenth round (i = 9, 19, …) scrolls 40 px, so at most 20 scrolls
        // or 800 px are tried, while each round gives loading time.
        for (int i = 0; i < 200 && (gif == null || !running(gif)); i++) {
            if (i % 10 == 9) list.scrollBy(0, 40);
            idle();
            // find is run again each round, because after a scroll the post may be bound to a
            // different view.
            gif = find(list, StubServer.mediaBase() + "g1.gif");
        }
        assertNotNull("the GIF post is in the feed", gif);
        assertTrue("plays inline", running(gif));

        // A negative scroll moves the content down, pushing the GIF past the bottom edge.
        list.scrollBy(0, -150);
        idle();
        // The drawable stops itself at the end of its loop when drawn; Robolectric draws no frames.
        drawable(gif).stop();
        for (int i = 0; i < 5; i++) idle();
        assertFalse("scrolled off the bottom edge it is not started again", running(gif));
        // Scrolling the same 150 px back brings it into view again.
        list.scrollBy(0, 150);
        for (int i = 0; i < 5; i++) idle();
        assertTrue("back on screen it plays again", running(gif));
    }

    private static Animatable drawable(GifView gif) throws Exception {
        // getDeclaredField finds only fields declared on GifView itself, not inherited ones.
        Field f = GifView.class.getDeclaredField("mAnimDrawable");
        f.setAccessible(true);
        return (Animatable) f.get(gif);
    }

    private static boolean running(GifView gif) throws Exception {
        // A null drawable, as before the GIF has loaded, counts as not running.
        return drawable(gif) != null && drawable(gif).isRunning();
    }

    private static GifView find(View v, String url) throws Exception {
        // isShown rules out views that are hidden or not attached to the window, so only a visible
        // match is returned.
        if (v instanceof GifView && v.isShown()) {
            Field f = GifView.class.getDeclaredField("mGifUrl");
            f.setAccessible(true);
            if (url.equals(f.get(v))) return (GifView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            GifView g = find(((ViewGroup) v).getChildAt(i), url);
            if (g != null) return g;
        }
        return null;
    }

    private static void idle() throws InterruptedException {
        // The 30 ms real sleep gives other threads time; idleFor then advances the main looper's
        // clock by 100 ms and runs whatever falls due.
        Thread.sleep(30);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
