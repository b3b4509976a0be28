/*
 * Clicks my_suggest in the drawer and checks that the started intent targets H5Activity. It then
 * builds that activity from the intent, waits for the feedback title, finds the page's WebView and
 * compares the last URL it was asked to load with the feedback address. The server is started
 * before each test and stopped after it.
 */
package com.velbedex.jinri.module.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.main.Drawer;
import com.velbedex.jinri.module.main.UserCenter;
import com.velbedex.jinri.system.Application;
import com.velbedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** "Feedback" in the drawer opens the feedback web page under its title. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedbackTest {
    @Before public void up() throws Exception { Screens.server(); }
    @After public void down() { StubServer.stop(); }

    @Test
    public void opensFeedbackPage() {
        UserCenter drawer = Drawer.open();
        drawer.findViewById(R.id.my_suggest).performClick();
        Intent intent = Drawer.started(drawer);
        assertEquals(H5Activity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        assertNotNull("title", Drawer.await(page, "意见反馈"));
        // Searching from the decor view covers the whole window, wherever the layout nests the
        // WebView.
        WebView web = Drawer.find(page.getWindow().getDecorView(), WebView.class);
        // The shadow records loadUrl calls without fetching, so this checks only the requested
        // address.
        assertEquals("http://www.appserver.example/biz_nyg/nyg/feedback", shadowOf(web).getLastLoadedUrl());
    }
}
