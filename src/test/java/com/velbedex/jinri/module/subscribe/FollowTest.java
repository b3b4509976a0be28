package com.velbedex.jinri.module.subscribe;

import static org.junit.Assert.*;

import android.app.Activity;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.subscribe.view.SubscribeTextView;
import com.velbedex.jinri.system.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 31: follow and unfollow a user from their page; the button and the stand-in counts change. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FollowTest {
    @Before
    public void up() throws Exception {
        Screens.server();
    }

    @After
    public void down() {
        com.velbedex.stubs.server.StubServer.stop();
    }

    @Test
    public void followThenUnfollow() {
        Activity detail = Screens.detail("f1101");
        Screens.login(detail, "13800000031");
        Screens.until("comments shown", () -> Screens.texts(detail).contains("第二张最好看"));
        Screens.tap(detail, "阿梨");
        Activity user = Screens.next();
        Screens.until("counts shown", () -> Screens.texts(user).contains("粉丝 0"));
        Screens.first(user.getWindow().getDecorView(), SubscribeTextView.class).performClick();
        Screens.until("followed", () -> Screens.texts(user).contains("取消关注"));
        String detailUrl = "https://api.server.example/biz_nyg/nyg/getUserDetail?uid=u1004";
        Screens.until("stand-in fans 1", () -> Screens.get(detailUrl).contains("\"fansCnt\":1"));
        Screens.first(user.getWindow().getDecorView(), SubscribeTextView.class).performClick();
        Screens.until("unfollowed", () -> !Screens.texts(user).contains("取消关注"));
        Screens.until("stand-in fans 0", () -> Screens.get(detailUrl).contains("\"fansCnt\":0"));
    }
}
