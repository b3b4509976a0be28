/*
 * Follows the push-notification switch on the settings screen across two visits. Turning it off
 * shows a dialog, and the label stays unchanged until the positive button is pressed. A second
 * settings screen must show the off label. Turning the switch on there must change the label with
 * no dialog shown.
 */
package com.velbedex.jinri.module.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.exportedui.SettingActivity;
import com.velbedex.jinri.module.exportedui.view.SettingItemView;
import com.velbedex.jinri.system.FreshProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Push off asks first, the label follows, and the choice holds on the next visit. */
@RunWith(RobolectricTestRunner.class)
public class PushSwitchTest {
    @Before public void up() throws Exception { FreshProcess.reset(); }

    @Test
    public void switchOffAsksThenPersistsAndSwitchesOn() {
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("通知推送（已打开）", label(screen));

        tap(screen);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals("通知推送（已打开）", label(screen));
        // The label changes only after the positive button and a looper drain.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("通知推送（已关闭）", label(screen));

        // A newly built activity must read the stored choice, so the off state has to outlive the
        // first screen.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("switched off on the next visit", "通知推送（已关闭）", label(again));
        // Clears recorded dialogs so the null check below sees only what this tap shows.
        ShadowAlertDialog.reset();
        tap(again);
        assertEquals("switching on needs no question", null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("通知推送（已打开）", label(again));
    }

    /**
     * Reads the left description text of the push item.
     */
    private static String label(SettingActivity screen) {
        return ((SettingItemView) screen.findViewById(R.id.setting_push)).getLeftDesc().getText().toString();
    }

    private static void tap(SettingActivity screen) {
        // One second passes before the click and the looper is drained after it, so startup work
        // has run and the click's effects are visible when tap returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(R.id.setting_push_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
