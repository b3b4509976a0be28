/*
 * Checks the drawer's "my praises" entry against the stub server. While signed out, the click
 * starts LoginActivity, and finishing that login goes on to MyPraiseActivity. Once signed in, the
 * click opens MyPraiseActivity directly, and the list shows a post praised by the user but not the
 * user's own unpraised post.
 */
package com.velbedex.jinri.module.mypraise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.login.activity.LoginActivity;
import com.velbedex.jinri.module.main.Drawer;
import com.velbedex.jinri.module.main.UserCenter;
import com.velbedex.jinri.prefs.ConfigPrefs;
import com.velbedex.jinri.system.Application;
import com.velbedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** "My praises" leads to login when signed out, and lists the posts I praised when signed in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyPraisesTest {
    /**
     * Every test starts the stub server and stops it afterwards.
     */
    @Before public void up() throws Exception { Screens.server(); }
    @After public void down() { StubServer.stop(); }

    @Test
    public void listsPraisedPosts() {
        UserCenter drawer = Drawer.open();
        // No user is signed in yet, so the click is expected to start the login screen.
        drawer.findViewById(R.id.my_praise).performClick();
        assertEquals(LoginActivity.class.getName(), Drawer.started(drawer).getComponent().getClassName());
        Drawer.idle();
        ConfigPrefs.clearFirstLogin();
        Screens.login((Activity) drawer.getContext(), "13800000044");
        // After logging in, the drawer goes on to the screen the login was asked for.
        assertEquals("the login it asked for opens my praises",
                MyPraiseActivity.class.getName(), Drawer.started(drawer).getComponent().getClassName());

        Drawer.signIn();
        Drawer.idle();
        drawer.findViewById(R.id.my_praise).performClick();
        Intent intent = Drawer.started(drawer);
        assertEquals(MyPraiseActivity.class.getName(), intent.getComponent().getClassName());
        // Building the activity from the started intent keeps whatever extras the drawer put on
        // it.
        Activity praised = Robolectric.buildActivity(MyPraiseActivity.class, intent).setup().get();
        assertNotNull("a post I praised", Drawer.await(praised, "傍晚的海边，风很大"));
        // The check runs right after await has seen the list load, so a missing title means the
        // post is not listed, not that it is still loading.
        assertNull("my own, unpraised post", Drawer.text(praised.getWindow().getDecorView(), "早起第一件事"));
    }
}
