/*
 * Drives ImagePreviewActivity's long-press menu through two taps on Save. The first tap, made
 * without storage permission, must only request WRITE_EXTERNAL_STORAGE and leave no file. After
 * the permission is granted, the second tap must write to the JPG path derived from p1.png's URL
 * and show the success toast. longPress and text are static helpers, and text digs the message out
 * of a toast's view tree. Each test starts the server in up and stops it in down, so runs never
 * share one.
 */
package com.velbedex.jinri.module.exportedui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Environment;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velbedex.jinri.R;
import com.velbedex.jinri.job.image.path.ImageFiles;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.system.Application;
import com.velbedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** "Save" on the long-press menu asks for storage, then writes the picture with a "saved" toast. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SavePictureTest {
    @Before public void up() throws Exception { Screens.server(); }
    @After public void down() { StubServer.stop(); }

    @Test
    public void savesCurrentPictureAfterPermission() {
        // Set before the activity is built, so storage reads as mounted from the start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a phone
        ImagePreviewActivity a = Robolectric.buildActivity(ImagePreviewActivity.class, ImagePreviewTest.galleryIntent(0)).setup().get();
        assertNotNull(ImagePreviewTest.shown(a));
        File saved = new File(ImageFiles.getJpgPath(StubServer.mediaBase() + "p1.png"));
        // Deleted first so that a file left by an earlier run can't pass the later checks; the
        // assertFalse before the grant depends on this.
        saved.delete();

        longPress(a.getCurrentPreviewView());
        View save = a.findViewById(R.id.image_onlongclick_save_image);
        assertTrue("menu shown", save.isShown());
        save.performClick();
        ImagePreviewTest.idle();
        // The first tap only asks for permission: after idling, the request must be for write
        // access and the file must still be absent.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(saved.exists());

        // Granting both permissions on the application's shadow lets the next check pass; the long
        // press is repeated so the save item is shown again before the second tap.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        longPress(a.getCurrentPreviewView());
        save.performClick();
        // The save completes only after some idling, so this polls up to 100 rounds instead of
        // waiting a fixed time; if no toast appears, getLatestToast below returns null and the
        // next line fails.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) ImagePreviewTest.idle();
        assertEquals("保存成功", text(ShadowToast.getLatestToast().getView()));
        Bitmap file = BitmapFactory.decodeFile(saved.getPath());
        // Only the shape is compared, so the check holds whatever size or encoding the saved file
        // has.
        assertTrue("a landscape picture like p1", file.getWidth() > file.getHeight());
    }

    /** A finger held still on the picture until the long press fires. */
    static void longPress(View v) {
        // Both events share downTime t; the 50 idle rounds between them let the long-press timer
        // fire while the finger is down, and the up at t + 1500 ends the gesture.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 0; i < 50; i++) ImagePreviewTest.idle();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 100, 100, 0));
        ImagePreviewTest.idle();
    }

    /**
     * Depth-first search that returns the first non-empty TextView text. An empty TextView is
     * passed over, and a branch with no text yields null, so the parent tries its next child; null
     * comes back if nothing is found.
     */
    public static String text(View v) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) return ((TextView) v).getText().toString();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = text(((ViewGroup) v).getChildAt(i));
            if (t != null) return t;
        }
        return null;
    }
}
