package com.velbedex.jinri.module.detail;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.velbedex.jinri.module.detail.simple.SimpleDetailActivity;
import com.velbedex.jinri.module.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 15: tapping a post in the home feed opens its native detail. */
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
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Screens.until("feed shown", () -> Screens.texts(main).contains("傍晚的海边，风很大"));
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Screens.tap(main, "傍晚的海边，风很大");
        Activity detail = Screens.next();
        assertTrue(detail instanceof SimpleDetailActivity);
        Screens.until("comment shown", () -> Screens.texts(detail).contains("第二张最好看"));
    }
}
