/*
 * Checks the upgrade path, from the config served by StubServer to the installer. The config's
 * version entry is set to a higher version with an APK URL and a message, MainActivity is started,
 * and the test waits for the dialog with the upgrade title. Its positive button must enqueue
 * exactly one download with that URL and a fixed title. A file is then placed in the external
 * downloads directory, named by the MD5 of the URL. A completion broadcast with the request's ID
 * must start an install intent for that file.
 */
package com.velbedex.jinri.module.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.main.MainActivity;
import com.velbedex.jinri.utils.StringUtils;
import com.velbedex.jinri.system.FreshProcess;
import com.velbedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;

/** A newer version in the stand-in's config brings the upgrade dialog; accepting enqueues the download, whose completion opens the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    private static final String APK = "http://www.media-server.example/files/jinrizuijia.apk";

    /**
     * The server is started before FreshProcess.reset, and it is stopped after every test.
     */
    @Before public void up() throws Exception { Screens.server(); FreshProcess.reset(); }
    @After public void down() { StubServer.stop(); }

    @Test
    public void newerVersionOffersUpgradeAndDownloads() throws Exception {
        // Version 999 must compare as newer than the running build for the dialog to appear.
        StubServer.config().put("version", "{\"version\":\"999\",\"url\":\"" + APK + "\",\"msg\":\"新版来了\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Screens.until("upgrade dialog", () -> upgradeDialog() != null);
        AlertDialog dialog = upgradeDialog();
        assertEquals("新版来了", shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // Exactly one request exists, but it may sit under index 0 or 1, so whichever is non-null
        // is used.
        DownloadManager.Request request = downloads.getRequest(0) != null ? downloads.getRequest(0) : downloads.getRequest(1);
        assertEquals(APK, shadowOf(request).getUri().toString());
        assertEquals("今日最佳", shadowOf(request).getTitle().toString());

        // The download lands (the built app package stands for the new APK); completion opens the installer.
        File apk = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), StringUtils.md5(APK) + ".apk");
        // Files.copy is given no REPLACE_EXISTING option, so an existing file at this path makes
        // it throw.
        Files.copy(new File("target/resources.ap_").toPath(), apk.toPath());
        // The broadcast carries the ID the shadow assigned to the request, tying the completion to
        // this download.
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
    }

    /**
     * Returns the first showing AlertDialog with the upgrade title, or null; String.valueOf keeps
     * a null title from throwing.
     */
    private static AlertDialog upgradeDialog() {
        for (Dialog d : ShadowAlertDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && "版本升级".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }
}
