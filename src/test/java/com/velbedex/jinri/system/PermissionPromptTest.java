/*
 * Walks the storage permission flow of PermissionHelper on a real activity. The first request goes
 * to the system. A denial while the system would still show a rationale calls the callback's
 * onNotice with the request code. The next request shows a rationale dialog first. A denial with
 * no rationale left brings up a dialog whose positive button opens the app's settings page. The
 * rationale flag is switched through Robolectric's package manager before each denial to choose
 * which case the app sees.
 */
package com.velbedex.jinri.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.velbedex.jinri.module.exportedui.SettingActivity;
import com.velbedex.jinri.utils.permission.PermissionHelper;
import com.velbedex.jinri.utils.permission.PermissionItem;
import com.velbedex.jinri.utils.permission.PermissionRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A screen asks for storage; a refusal is explained, a final one offers the settings page. */
@RunWith(RobolectricTestRunner.class)
public class PermissionPromptTest {

    @Test
    public void askThenExplainThenOfferSettings() {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Holds the request code onNotice reports, so the test can check the callback fired for
        // this request.
        final int[] denied = {0};
        PermissionItem.PermissionCallback callback = new PermissionItem.PermissionCallback() {
            @Override
            public void onNotice(int requestCode) {
                denied[0] = requestCode;
            }
        };
        // The code and permission list come from the registry entry, so the simulated results
        // match what the helper asked for.
        int code = PermissionRegistry.downloadPic.getId();
        String[] storage = PermissionRegistry.downloadPic.getPermissions();

        // The permission is not granted yet, so requestPermissions returns false and asks the
        // system.
        assertFalse(PermissionHelper.requestPermissions(screen, PermissionRegistry.downloadPic, callback));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        // Refused once: the system would explain next time, so the app says why and tells the screen.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        // Calling onRequestPermissionsResult directly acts as the system's answer.
        screen.onRequestPermissionsResult(code, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(code, denied[0]);

        // Next request: the rationale dialog comes first; "允许" asks the system again.
        assertFalse(PermissionHelper.requestPermissions(screen, PermissionRegistry.downloadPic, callback));
        AlertDialog why = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(String.valueOf(shadowOf(why).getMessage()).contains("存储权限"));
        why.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's follow-up is posted to the main looper, so it is idled before the
        // next step.
        shadowOf(Looper.getMainLooper()).idle();

        // Refused for good ("don't ask again"): the settings dialog leads to the app's settings page.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], false);
        // With no rationale left, the same denial now counts as final and shows the settings
        // dialog.
        screen.onRequestPermissionsResult(code, storage, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog settings = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("去设置", settings.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(screen).getNextStartedActivity();
        // Earlier requests were recorded as started permission-request intents, so those are
        // skipped to reach the intent the settings button started.
        while (open != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(open.getAction())) {
            open = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", open.getAction());
        // The settings page must open on this app's own package.
        assertEquals("package:" + screen.getPackageName(), open.getDataString());
    }
}
