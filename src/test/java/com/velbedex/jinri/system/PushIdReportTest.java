/*
 * Checks that bringing the app to the foreground reports the push client id to the server for the
 * current device. It also checks that once the id has been accepted, a later report call sends
 * nothing. The test clears the accepted id in PushController, reads the server's map of reported
 * ids, and watches that map fill and then stay empty.
 */
package com.velbedex.jinri.system;

import static org.junit.Assert.assertEquals;

import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.exportedui.SettingActivity;
import com.velbedex.jinri.module.push.PushController;
import com.velbedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/** Coming to the foreground reports the push client id to the stand-in, and an accepted id is not sent again. */
@RunWith(RobolectricTestRunner.class)
public class PushIdReportTest {
    @Before public void up() throws Exception { Screens.server(); FreshProcess.reset(); }
    @After public void down() { StubServer.stop(); }

    @Test
    public void clientIdReportedOncePerUser() throws Exception {
        // clientId on the singleton holds the last accepted id; clearing it makes this test's
        // report go out even if an earlier test's already did.
        Field last = PushController.class.getDeclaredField("clientId");
        last.setAccessible(true);
        last.set(PushController.getInstance(), null);
        Map<String, String> reported = pushIds();
        // The id the test expects to see reported and accepted for this package.
        String clientId = "standin-" + RuntimeEnvironment.getApplication().getPackageName();

        Robolectric.buildActivity(SettingActivity.class).setup();
        // The server keys reported ids by the device uuid.
        Screens.until("client id reported", () -> clientId.equals(reported.get(DeviceInfo.getUuid())));
        // The reflective read can throw a checked exception, which the lambda turns into not yet.
        Screens.until("accepted", () -> { try { return clientId.equals(last.get(PushController.getInstance())); } catch (Exception e) { return false; } });

        // Clearing the server's map means any entry seen later must come from the call below.
        reported.clear();
        PushController.getInstance().reportCurrentClientId();
        // A real pause gives a report sent from another thread time to reach the server before the
        // check.
        Thread.sleep(500);
        Screens.until("settled", () -> true);
        assertEquals("the accepted id is not reported again", 0, reported.size());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> pushIds() throws Exception {
        // store is a static field, hence get(null); the map returned is the store's own object, so
        // clearing it above empties the server's record.
        Field store = StubServer.class.getDeclaredField("store");
        store.setAccessible(true);
        Object s = store.get(null);
        Field ids = s.getClass().getDeclaredField("pushIds");
        ids.setAccessible(true);
        return (Map<String, String>) ids.get(s);
    }
}
