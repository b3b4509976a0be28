/*
 * Exercises the About screen built by Robolectric. The version label must match a pattern, and the
 * privacy button must start an activity carrying a URL extra. A long press on the logo must copy
 * the device ID to the clipboard. Five clicks on the logo must bring up a list dialog whose first
 * item starts WXEntryActivity with a given int extra. Before the long press, the phone-state
 * permission is granted, the telephony shadow is given an ID, and DeviceInfo's static deviceId
 * field is cleared by reflection.
 */
package com.velbedex.jinri.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.exportedui.AboutActivity;
import com.velbedex.jinri.system.DeviceInfo;
import com.velbedex.jinri.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/** About shows the version, opens the privacy page, copies the IMEI, and five quick taps offer the log report. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsVersionCopiesImeiAndOffersLogReport() throws Exception {
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String shown = ((TextView) screen.findViewById(R.id.about_app_version)).getText().toString();
        // The optional (_.+)? group lets a suffix follow the version code, so both v1.0.9:1 and
        // v1.0.9:1_x pass.
        assertTrue(shown, shown.matches("版本号 : v1\\.0\\.9:1(_.+)?"));

        screen.findViewById(R.id.btn_privacy).performClick();
        // The started intent is read from the activity's shadow; only its URL extra is checked.
        assertEquals("http://www.appsite.example/app/privacy.html", shadowOf(screen).getNextStartedActivity().getStringExtra("simple_item_url"));

        // The phone hands out its IMEI once the app may read the phone state.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) screen.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
        Field cached = DeviceInfo.class.getDeclaredField("deviceId");
        cached.setAccessible(true);
        // deviceId is static, so it is set with a null target; clearing it discards any ID read
        // earlier in the process, so the one set above is used.
        cached.set(null, null);
        screen.findViewById(R.id.about_logo).performLongClick();
        assertEquals("861234567890123", ((ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());

        // A real 900 ms sleep, not a looper advance, passes before the clicks, which then follow
        // each other with no delay.
        Thread.sleep(900);
        for (int i = 0; i < 5; i++) screen.findViewById(R.id.about_logo).performClick();
        AlertDialog report = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(report.isShowing());
        assertEquals("发送给微信", report.getListView().getAdapter().getItem(0));
        shadowOf(report).clickOnItem(0);
        // Idling runs the work posted by the item click, so the WXEntryActivity start is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent wx = shadowOf(screen).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        // Only the component and this int extra are checked on the started intent.
        assertEquals(4096, wx.getIntExtra("velbedex_do_something_with_weixin", 0));
    }
}
