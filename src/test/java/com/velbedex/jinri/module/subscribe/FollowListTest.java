package com.velbedex.jinri.module.subscribe;

import static org.junit.Assert.*;

import android.app.Activity;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.system.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 32: the fans count on a user page opens the fans list, each row with its follow button. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FollowListTest {
    @Before
    public void up() throws Exception {
        Screens.server();
    }

    @After
    public void down() {
        com.velbedex.stubs.server.StubServer.stop();
    }

    @Test
    public void fansCountOpensList() {
        Activity detail = Screens.detail("f1101");
        Screens.until("post shown", () -> Screens.texts(detail).contains("第二张最好看"));
        Screens.scrollTo(detail, 0);
        Screens.tap(detail, "小满");
        Activity user = Screens.next();
        Screens.until("counts shown", () -> Screens.texts(user).contains("粉丝 2"));
        Screens.tap(user, "粉丝 2");
        Activity fans = Screens.next();
        Screens.until("fans shown", () -> Screens.texts(fans).containsAll(java.util.Arrays.asList("晨跑的猫", "阿梨")));
        System.out.println("SCREEN " + Screens.texts(fans));
    }
}
