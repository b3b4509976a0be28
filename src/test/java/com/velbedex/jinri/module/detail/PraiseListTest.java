/*
 * Opens the detail of post f1101 and taps its praise count, which must open a list of the users
 * who praised it. One of those users has no sex on the stub server, and the list still shows all
 * three names.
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

/** The praise count of a post opens the list of users who praised it. */
@RunWith(RobolectricTestRunner.class)
public class PraiseListTest {
    @Before
    public void up() throws Exception {
        Screens.server();
    }

    @After
    public void down() {
        StubServer.stop();
    }

    @Test
    public void praiseCountOpensUsers() throws Exception {
        Activity detail = Screens.detail("f1101");
        Screens.until("comments shown", () -> Screens.texts(detail).contains("第二张最好看"));
        Screens.scrollTo(detail, 0);
        // Clears u1004's sex on the stub server before the list loads, so the list is built with a
        // user who has none.
        Screens.noSex("u1004");
        // Tapped after scrolling to row 0, where the post and its praise count are shown.
        Screens.tap(detail, "3人赞过");
        Activity users = Screens.next();
        Screens.until("users shown", () -> Screens.texts(users).contains("阿梨"));
        assertTrue(Screens.texts(users).containsAll(java.util.Arrays.asList("晨跑的猫", "老周")));
    }
}
