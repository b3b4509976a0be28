/*
 * Opens a post's detail screen against the stub server, taps a commenter's nickname and checks the
 * user screen that opens. The server is started before each test and stopped after it, so every
 * test begins from the same seed data.
 */
package com.velbedex.jinri.module.detail;

import static org.junit.Assert.*;

import android.app.Activity;

import com.velbedex.jinri.R;
import com.velbedex.jinri.job.image.AsyncImageView;
import com.velbedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A user name opens that user page with Published and Praised tabs. */
@RunWith(RobolectricTestRunner.class)
public class UserPageTest {
    @Before
    public void up() throws Exception {
        Screens.server();
    }

    @After
    public void down() {
        StubServer.stop();
    }

    @Test
    public void nameOpensUserPage() throws Exception {
        Activity detail = Screens.detail("f1101");
        Screens.until("comments shown", () -> Screens.texts(detail).contains("第二张最好看"));
        Screens.noSex("u1004");
        Screens.tap(detail, "阿梨");
        Activity user = Screens.next();
        Screens.until("her posts shown", () -> Screens.texts(user).contains("今天只想说一句：周末快乐"));
        // The follow and fan counts must match the seed data for this user exactly, so a change to
        // that seed breaks this check.
        assertTrue(Screens.texts(user).containsAll(java.util.Arrays.asList("阿梨", "关注 1", "粉丝 0", "发表", "赞过")));
        assertNotNull("her avatar is set", ((AsyncImageView) user.findViewById(R.id.header)).getController());
    }
}
