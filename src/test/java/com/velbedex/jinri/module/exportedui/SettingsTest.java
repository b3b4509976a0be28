/*
 * Checks both ways into SettingActivity. Clicking my_setting in the drawer must start it, and the
 * activity built from that intent must show its title and the cache-clearing entry. Then
 * my_publish starts LoginActivity, whose login_setting gear must also start SettingActivity.
 * Drawer helpers capture started intents and wait for texts to appear, and the server runs only
 * between up and down.
 */
package com.velbedex.jinri.module.exportedui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.login.activity.LoginActivity;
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

/** The settings screen opens from the drawer and from the login screen's gear. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsTest {
    @Before public void up() throws Exception { Screens.server(); }
    @After public void down() { StubServer.stop(); }

    @Test
    public void opensFromDrawerAndLoginGear() {
        UserCenter drawer = Drawer.open();
        drawer.findViewById(R.id.my_setting).performClick();
        // Drawer.started reads the intent the click launched; the activity is then built from it
        // by hand, because Robolectric records the start but does not run it.
        Intent intent = Drawer.started(drawer);
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        Activity settings = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        assertNotNull(Drawer.await(settings, "设置"));
        assertNotNull(Drawer.await(settings, "清理缓存"));

        // The same drawer instance is reused, so its next started intent is the login screen.
        drawer.findViewById(R.id.my_publish).performClick();
        Intent login = Drawer.started(drawer);
        Activity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // Idled so the login screen's posted setup has run before its gear is clicked.
        Drawer.idle();
        loginScreen.findViewById(R.id.login_setting).performClick();
        // Here started is given the gear view itself rather than an activity.
        assertEquals(SettingActivity.class.getName(), Drawer.started(loginScreen.findViewById(R.id.login_setting)).getComponent().getClassName());
    }
}
