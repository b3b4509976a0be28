/*
 * Opens the detail of post f1101 and taps a comment's reply preview. It must open a screen with
 * that comment's replies, showing the comment itself at the top and its reply.
 */
package com.velbedex.jinri.module.detail;

import static org.junit.Assert.*;

import android.app.Activity;

import com.velbedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A reply preview opens the replies of that comment. */
@RunWith(RobolectricTestRunner.class)
public class ReplyListTest {
    @Before
    public void up() throws Exception {
        Screens.server();
    }

    @After
    public void down() {
        StubServer.stop();
    }

    @Test
    public void replyPreviewOpensThread() {
        Activity detail = Screens.detail("f1101");
        Screens.until("comments shown", () -> Screens.texts(detail).contains("小满：哈哈谢谢"));
        // The tap is on the preview text itself, not on the comment.
        Screens.tap(detail, "小满：哈哈谢谢");
        Activity replies = Screens.next();
        Screens.until("replies shown", () -> Screens.texts(replies).contains("我也去过那里"));
        // Row 0 of the reply screen shows the comment itself.
        Screens.scrollTo(replies, 0);
        assertTrue(Screens.texts(replies).contains("风大也挡不住好看"));
        assertTrue(Screens.texts(replies).contains("哈哈谢谢"));
    }
}
