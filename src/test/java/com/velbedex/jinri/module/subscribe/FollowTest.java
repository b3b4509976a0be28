/*
 * Checks following from a user page while logged out. The follow tap first opens LoginActivity,
 * and after login the follow completes on its own. The button's text and the server's fansCnt for
 * the user move from 0 to 1 and back when the test unfollows. A later login as another user must
 * not replay the earlier follow, leaving both the button and the count unchanged.
 */
package com.velbedex.jinri.module.subscribe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.login.activity.LoginActivity;
import com.velbedex.jinri.module.subscribe.view.SubscribeTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Follow (logged out: login first, then it goes through, once) and unfollow from a user page; the button and the stand-in counts change. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {
    @Before
    public void up() throws Exception {
        Screens.server();
    }

    @After
    public void down() {
        com.velbedex.stubs.server.StubServer.stop();
    }

    @Test
    public void followThenUnfollow() {
        // Starting logged out is what makes the follow tap go to login instead of following.
        Screens.logout();
        Activity detail = Screens.detail("f1101");
        Screens.until("comments shown", () -> Screens.texts(detail).contains("第二张最好看"));
        Screens.tap(detail, "阿梨");
        Activity user = Screens.next();
        // A count of 0 is the starting point that the fansCnt checks below move away from and back
        // to.
        Screens.until("counts shown", () -> Screens.texts(user).contains("粉丝 0"));
        Screens.click(Screens.first(user.getWindow().getDecorView(), SubscribeTextView.class));
        // The follow tap must start LoginActivity as its next activity.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        Screens.login(user, "13800000031");
        // The button showing the unfollow text after login proves the follow waiting from before
        // the login went through.
        Screens.until("followed after login", () -> Screens.texts(user).contains("取消关注"));
        String detailUrl = "https://api.server.example/biz_nyg/nyg/getUserDetail?user=u1004";
        // The server's user detail JSON is polled until its fansCnt reaches 1, which shows the
        // follow reached the server.
        Screens.until("stand-in fans 1", () -> Screens.get(detailUrl).contains("\"fansCnt\":1"));
        Screens.click(Screens.first(user.getWindow().getDecorView(), SubscribeTextView.class));
        // The same button now unfollows, so its text must drop the unfollow label.
        Screens.until("unfollowed", () -> !Screens.texts(user).contains("取消关注"));
        Screens.until("stand-in fans 0", () -> Screens.get(detailUrl).contains("\"fansCnt\":0"));

        // A second login with another number tests that the follow waiting from the first login
        // was used only once.
        Screens.login(user, "13800000131");
        // Pending work is let run out before the checks, so a replayed follow would have had time
        // to show.
        Screens.settle();
        assertFalse("another login replays nothing", Screens.texts(user).contains("取消关注"));
        assertTrue(Screens.get(detailUrl).contains("\"fansCnt\":0"));
    }
}
