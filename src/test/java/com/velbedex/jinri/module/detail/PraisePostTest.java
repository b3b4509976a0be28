/*
 * Three tests of praising a post. In the first, a logged-out tap opens login and the praise is
 * sent after it, the post shows two praises on screen and on the stub server, and a second tap
 * takes it back. In the second, leaving the login screen drops the praise. In the third, a
 * logged-in praise updates the feed row's count, and a request that fails after the server stops
 * leaves both counts unchanged. assertLoginReplaysNothing checks after each path that a later
 * login sends no stored praise.
 */
package com.velbedex.jinri.module.detail;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import com.velbedex.jinri.R;
import com.velbedex.jinri.module.login.activity.LoginActivity;
import com.velbedex.jinri.module.main.MainActivity;
import com.velbedex.jinri.prefs.ConfigPrefs;
import com.velbedex.stubs.server.StubServer;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Praise and un-praise a post; logged out, the tap opens login and the praise goes through after it, once;
 *  not when the login screen is left without logging in; the feed shows the count; a failed request rolls back. */
@RunWith(RobolectricTestRunner.class)
public class PraisePostTest {
    @Before
    public void up() throws Exception {
        Screens.server();
    }

    @After
    public void down() {
        com.velbedex.stubs.server.StubServer.stop();
    }

    @Test
    public void praiseAfterLoginThenUnpraise() {
        // Logged out first, so the praise tap has to open the login screen.
        Screens.logout();
        Activity detail = Screens.detail("f1104");
        Screens.until("post shown", () -> Screens.texts(detail).contains("1人赞过"));
        // The tap is held while LoginActivity opens.
        Screens.click(detail.findViewById(R.id.praise));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // After this login the held praise is expected to be sent, raising the count from 1 to 2.
        Screens.login(detail, "13800000022");
        Screens.until("praise replayed", () -> Screens.texts(detail).contains("2人赞过"));
        // post() reads the count through the app's own parser from the server's answer.
        assertEquals("2", Screens.post("f1104").praiseCount);
        // A second tap on the praised post takes the praise back.
        Screens.click(detail.findViewById(R.id.praise));
        Screens.until("praise taken back", () -> Screens.texts(detail).contains("1人赞过"));
        Screens.until("stand-in count back", () -> "1".equals(Screens.post("f1104").praiseCount));

        // Another phone, so the later login is a new user who must not send the earlier praise
        // again.
        assertLoginReplaysNothing(detail, "13800000122");
    }

    @Test
    public void loginLeftWithoutLoggingInDropsThePraise() {
        Screens.logout();
        Activity detail = Screens.detail("f1104");
        Screens.until("post shown", () -> Screens.texts(detail).contains("1人赞过"));
        Screens.click(detail.findViewById(R.id.praise));
        // The login screen is opened and left with back, so no login happens.
        Screens.next().onBackPressed();
        // The same phone as the first test logs in here, and the praise still must not be sent.
        assertLoginReplaysNothing(detail, "13800000022");
    }

    /** A login with this phone leaves the post at one praise, on screen and on the stand-in. */
    private static void assertLoginReplaysNothing(Activity detail, String phone) {
        Screens.login(detail, phone);
        // settle gives any replay 1.5 s to show before the counts are read.
        Screens.settle();
        assertTrue("a later login replays nothing", Screens.texts(detail).contains("1人赞过"));
        assertEquals("1", Screens.post("f1104").praiseCount);
    }

    @Test
    public void praiseShowsInFeedAndFailureRollsBack() {
        // The profile was completed before, so the login opens no first-profile screen that the feed tap could race.
        ConfigPrefs.clearFirstLogin();
        // The main screen stays open behind the detail, so its feed row can be checked after the
        // praise.
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Screens.login(main, "13800000022");
        Screens.until("feed shown", () -> Screens.texts(main).contains("傍晚的海边，风很大"));
        // Clears earlier starts so next() opens the detail started by the feed tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Screens.tap(main, "傍晚的海边，风很大");
        Activity detail = Screens.next();
        // Scrolls the detail to row 0 on each poll, since the praise count is shown there.
        Screens.until("post shown", () -> Screens.texts(Screens.scrollTo(detail, 0)).contains("3人赞过"));
        Screens.click(detail.findViewById(R.id.praise));
        // The feed row's count view, found once and read again after each step.
        TextView feedCount = Screens.row(main, "傍晚的海边，风很大", R.id.like_count).findViewById(R.id.like_count);
        // A praise in the detail raises the feed row's count from 3 to 4.
        Screens.until("feed count", () -> "4".contentEquals(feedCount.getText()));
        // Stopping the server makes the next praise request fail.
        StubServer.stop();
        // This tap would take the praise back, but its request fails.
        Screens.click(detail.findViewById(R.id.praise));
        Screens.until("failure shown", () -> ShadowToast.getLatestToast() != null
                && Screens.texts(ShadowToast.getLatestToast().getView()).contains("请求失败"));
        // After the failure both the detail and the feed keep the count of 4.
        assertTrue(Screens.texts(detail).contains("4人赞过"));
        assertEquals("4", feedCount.getText().toString());
    }
}
