/*
 * Opens the report item from a user page's menu, reached through BlockTest.userMenu, and checks
 * that it starts a page titled for reporting. It also checks that the page is loading the report
 * H5 URL for that user.
 */
package com.velbedex.jinri.module.subscribe;

import static org.junit.Assert.*;

import android.app.Activity;

import com.velbedex.jinri.module.detail.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Report on a user page opens the report H5 page for that user. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    @Before
    public void up() throws Exception {
        Screens.server();
    }

    @After
    public void down() {
        com.velbedex.stubs.server.StubServer.stop();
    }

    @Test
    public void reportOpensH5() {
        Screens.tap(BlockTest.userMenu(), "举报");
        Activity page = Screens.next();
        assertTrue(Screens.texts(page).contains("举报"));
        // The URL comes from the simple_item_url intent extra and must carry the user's uid with
        // feedId present but empty.
        assertEquals("http://www.service.example/biz_nyg/nyg/reportH5?feedId=&uid=u1004",
                page.getIntent().getStringExtra("simple_item_url"));
    }
}
