/*
 * Opens H5Activity with a plain title and about:blank, then drags its sliding_pane to the right
 * twice: by a tenth of the pane width and by two thirds of it. Only the longer drag may finish the
 * screen. The test then stores disable_sliding in the sp_sliding_config preferences and opens a
 * fresh screen, where the same long drag must leave the screen open. drag spreads each move over
 * ten steps so that the speed stays low.
 */
package com.velbedex.jinri.module.exportedui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.common.slidingout.SlidingLayout;
import com.velbedex.jinri.module.h5.H5Activity;
import com.velbedex.jinri.widget.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Swipe back: a screen on SlidingBaseActivity closes when dragged right past the threshold. */
@RunWith(RobolectricTestRunner.class)
public class SwipeBackTest {

    @Test
    public void dragRightPastThresholdFinishesScreen() {
        Activity screen = open();
        TitleBar titleBar = screen.findViewById(R.id.title_bar);
        assertEquals(View.VISIBLE, titleBar.getVisibility());
        assertEquals("Help", titleBar.getTitleText().toString());
        SlidingLayout pane = screen.findViewById(R.id.sliding_pane);
        int width = pane.getWidth();
        assertTrue(width > 0);

        // With a width of 1080 the first drag moves 108 px and the second 720 px; the closing
        // threshold must lie between them.
        drag(pane, width / 10);
        assertFalse("a short drag slides back", screen.isFinishing());

        drag(pane, width * 2 / 3);
        assertTrue("past the threshold the screen closes", screen.isFinishing());

        // commit writes synchronously, so the flag is stored before the second screen is built.
        screen.getSharedPreferences("sp_sliding_config", Context.MODE_PRIVATE).edit()
                .putBoolean("disable_sliding", true).commit();
        Activity locked = open();
        drag(locked.findViewById(R.id.sliding_pane), width * 2 / 3);
        assertFalse("SlidingConfig turned swiping off", locked.isFinishing());
    }

    private static Activity open() {
        Intent intent = new Intent().putExtra("simple_title", "Help").putExtra("simple_item_url", "about:blank");
        Activity activity = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        // Posted layout work is run before returning, so the pane's size can be read right away.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A slow drag to the right, so the distance decides and not the fling speed. */
    private static void drag(View pane, int dx) {
        long t = SystemClock.uptimeMillis();
        // The drag starts 10 px from the left edge at half height, so it begins at the edge the
        // pane slides from.
        float x = 10, y = pane.getHeight() / 2f;
        pane.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 100 ms apart: with dx = 720, each step adds 72 px, about 0.72 px per ms.
        for (int i = 1; i <= 10; i++) {
            pane.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y, 0));
        }
        pane.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x + dx, y, 0));
        // A second of looper time lets the settle animation run to its end, either closing the
        // screen or sliding it back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
