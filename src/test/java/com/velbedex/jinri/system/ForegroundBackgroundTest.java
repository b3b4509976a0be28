/*
 * Checks two app-wide lifecycle effects driven by activities. Showing an activity syncs the server
 * config into ServerConfigManager. Pausing the last activity sends the enter-background broadcast,
 * but not at once. up() calls FreshProcess.reset() so the lifecycle callbacks are registered for
 * this test's Application. A second test checks that a successful sync reply with no config data
 * still lets a later sync run and save the config.
 */
package com.velbedex.jinri.system;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velbedex.jinri.module.config.ServerConfigManager;
import com.velbedex.jinri.module.config.SyncServerInfo;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.exportedui.SettingActivity;
import com.velbedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Coming to the foreground syncs the config; 2 s after the last pause the background broadcast goes out. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundBackgroundTest {
    @Before public void up() throws Exception { Screens.server(); FreshProcess.reset(); }
    @After public void down() { StubServer.stop(); }

    @Test
    public void foregroundSyncsAndBackgroundBroadcasts() {
        // The server is given a value the app cannot have by default, so seeing 7 proves the sync
        // happened.
        StubServer.config().put("versionTipsCount", "7");
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        Screens.until("config synced", () -> "7".equals(ServerConfigManager.getInstance().getConfigValue("versionTipsCount")));

        screen.pause();
        // The broadcast must not be out straight after pause; it is checked once before waiting
        // for it.
        assertFalse("not at once", background());
        Screens.until("background broadcast", ForegroundBackgroundTest::background);
    }

    @Test
    public void aSuccessWithoutConfigLetsTheNextSyncRun() {
        StubServer.config().put("versionTipsCount", "7");
        // A one-element array because the anonymous class can only use effectively final locals
        // yet must count replies.
        final int[] replies = {0};
        final ServerConfigManager manager = new ServerConfigManager() {
            @Override
            protected SyncServerInfo parseSyncResponse(String json) {
                SyncServerInfo info = super.parseSyncResponse(json);
                // Only the first reply loses its config data; every later reply is passed through
                // unchanged.
                if (replies[0]++ == 0) info.data = "";
                return info;
            }
        };
        // syncServer runs again on each check, so the test passes only if a sync after the emptied
        // one is not blocked and saves the value.
        Screens.until("a later sync saves the config", () -> {
            manager.syncServer();
            return "7".equals(manager.getConfigValue("versionTipsCount"));
        });
    }

    private static boolean background() {
        // Robolectric records every broadcast sent, so this scans all of them for the background
        // action.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.velbedex.jinri.enter.background".equals(i.getAction())) return true;
        }
        return false;
    }
}
