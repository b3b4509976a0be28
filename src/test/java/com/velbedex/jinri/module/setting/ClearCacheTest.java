/*
 * Checks that confirming Clear cache on the settings screen removes files and drafts. A one-byte
 * file is written into each of two storage directories and a draft text is saved. The settings
 * screen is then opened, the clear-cache item clicked and the dialog's positive button pressed.
 * The test expects a fixed toast and waits until both files are gone and a broadcast with the
 * clear-cache action was sent. It then checks that the data file's directory is removed and that
 * the draft reads back as the empty string.
 */
package com.velbedex.jinri.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.exportedui.SettingActivity;
import com.velbedex.jinri.prefs.DraftStore;
import com.velbedex.jinri.system.FreshProcess;
import com.velbedex.jinri.utils.io.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Clear cache asks, empties the data and sync folders and the drafts, tells the app and shows its toast. */
@RunWith(RobolectricTestRunner.class)
public class ClearCacheTest {
    /**
     * FreshProcess.reset() runs before each test, ahead of saving any file or draft.
     */
    @Before public void up() throws Exception { FreshProcess.reset(); }

    @Test
    public void confirmedClearEmptiesCacheFolders() throws Exception {
        File data = put(StoragePaths.DATA_DIR), sync = put(StoragePaths.SYNC_DIR);
        DraftStore.saveText("comment_f1101", "half a comment", "msg_draft");
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // One second passes on the main looper before the click, so the screen's startup work has
        // run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.setting_clear_cache).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Checked before confirming, so the deletion below follows the positive button and not the
        // opening of the dialog.
        assertTrue(data.exists());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("缓存已清理", ShadowToast.getTextOfLatestToast());
        // Deletion and the broadcast may complete after the click, so all three conditions are
        // waited on together.
        Screens.until("cache folders emptied", () -> !data.exists() && !sync.exists() && broadcastSent(screen));
        // The directory itself must be gone, not just emptied.
        assertFalse(data.getParentFile().exists());
        assertEquals("drafts cleared", "", DraftStore.getDraftText("comment_f1101", "msg_draft"));
    }

    /**
     * Scans every broadcast sent from the application and matches on the action string alone.
     */
    private static boolean broadcastSent(SettingActivity screen) {
        for (Intent i : shadowOf(screen.getApplication()).getBroadcastIntents()) {
            if ("com.velbedex.jinri.clear.cache".equals(i.getAction())) return true;
        }
        return false;
    }

    /**
     * Creates the directory if it is missing and writes one byte, so the file exists with length
     * 1; returns the file, not its directory.
     */
    private static File put(String dir) throws Exception {
        File f = new File(dir, "cached.dat");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(1);
        }
        return f;
    }
}
