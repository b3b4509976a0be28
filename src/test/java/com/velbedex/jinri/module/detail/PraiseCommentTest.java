/*
 * Praises a comment while logged out, checks that the tap starts LoginActivity, then logs in
 * through Screens.login. The praise then shows on the row and on the stub server. A second login
 * with another phone must change neither count, so the stored praise was sent only once.
 */
package com.velbedex.jinri.module.detail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.login.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Praise a comment while logged out; after the login it opens, the count goes up on screen and at the stand-in,
 *  and a later login replays nothing. */
@RunWith(RobolectricTestRunner.class)
public class PraiseCommentTest {
    @Before
    public void up() throws Exception {
        Screens.server();
    }

    @After
    public void down() {
        com.velbedex.stubs.server.StubServer.stop();
    }

    @Test
    public void praiseComment() {
        // Logged out, so the praise tap cannot go through and opens login instead.
        Screens.logout();
        Activity detail = Screens.detail("f1101");
        Screens.until("comments shown", () -> Screens.texts(detail).contains("风大也挡不住好看"));
        Screens.click(Screens.row(detail, "风大也挡不住好看", R.id.praise_icon).findViewById(R.id.praise_icon));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The login is done through Screens.login rather than through LoginActivity; the held
        // praise is expected to go through after it.
        Screens.login(detail, "13800000027");
        // The row is looked up on each poll, since the list may rebuild its rows when the answer
        // arrives.
        Screens.until("count 3", () -> "3".contentEquals(((TextView) Screens.row(detail, "风大也挡不住好看", R.id.praise_count).findViewById(R.id.praise_count)).getText()));
        String comments = "https://www.app.example/biz_nyg/nyg/comment/getReplyOfCommentList?cid=f1101";
        // The server's comment list must show the new count too, not just the screen.
        Screens.until("stand-in count 3", () -> Screens.get(comments).contains("\"praiseCount\":\"3\""));

        // Screens.login logs out first, then logs in as a different user; settle gives any replay
        // 1.5 s to happen.
        Screens.login(detail, "13800000127");
        Screens.settle();
        assertEquals("another login replays nothing", "3", ((TextView) Screens.row(detail, "风大也挡不住好看", R.id.praise_count).findViewById(R.id.praise_count)).getText().toString());
        assertTrue(Screens.get(comments).contains("\"praiseCount\":\"3\""));
    }
}
