/*
 * Starts MainActivity as a launcher would and waits for the home feed. A tap on a native post must
 * start SimpleDetailActivity showing its comments, and a tap on the H5 article must start
 * H5Activity. The WebView must load the article's page with its feed id.
 */
package com.velbedex.jinri.module.detail;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.simple.SimpleDetailActivity;
import com.velbedex.jinri.module.h5.H5Activity;
import com.velbedex.jinri.module.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tapping a post in the home feed opens its native detail, or the H5 page of an H5 article. */
@RunWith(RobolectricTestRunner.class)
public class OpenPostTest {
    @Before
    public void up() throws Exception {
        Screens.server();
    }

    @After
    public void down() {
        com.velbedex.stubs.server.StubServer.stop();
    }

    @Test
    public void tapOpensDetail() {
        // ACTION_MAIN starts the main screen as the launcher does.
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Screens.until("feed shown", () -> Screens.texts(main).contains("傍晚的海边，风很大"));
        // Clears the starts made while the main screen set up, so next() returns the one started
        // by the tap.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Screens.tap(main, "傍晚的海边，风很大");
        Activity detail = Screens.next();
        assertTrue(detail instanceof SimpleDetailActivity);
        Screens.until("comment shown", () -> Screens.texts(detail).contains("第二张最好看"));
        // The H5 article is reached by scrolling the main screen's list to its last row.
        Screens.scrollTo(main, -1);
        Screens.tap(main, "一篇网页文章");
        Activity page = Screens.next();
        assertTrue(page instanceof H5Activity);
        // The WebView's last load shows the URL the app built from the article's id.
        assertEquals("http://www.appsite.example/app/feed.html?feedId=f1107",
                org.robolectric.Shadows.shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
