package com.velbedex.jinri.module.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.login.activity.LoginActivity;
import com.velbedex.jinri.module.main.Drawer;
import com.velbedex.jinri.module.main.UserCenter;
import com.velbedex.jinri.module.message.monitor.MessageMonitor;
import com.velbedex.jinri.system.Application;
import com.velbedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** A reply to me sets the drawer's unread dot; "my messages" clears it and shows the two tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageListTest {
    @Before public void up() throws Exception { Screens.server(); }
    @After public void down() { StubServer.stop(); }

    @Test
    public void unreadDotThenRepliesAndMyComments() throws Exception {
        UserCenter drawer = Drawer.open();
        drawer.findViewById(R.id.my_message).performClick();
        assertEquals(LoginActivity.class.getName(), Drawer.started(drawer).getComponent().getClassName());

        Drawer.signIn();
        // As AppLifecycleHandler does on coming to the foreground; its activity count outlives a test,
        // so only the first test in a JVM sees that transition.
        MessageMonitor.getInstance().start();
        View dot = drawer.findViewById(R.id.msg_tips);
        for (int i = 0; i < 100 && dot.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the monitor checks once a minute
            Drawer.idle();
        }
        assertEquals("unread dot", View.VISIBLE, dot.getVisibility());

        drawer.findViewById(R.id.my_message).performClick();
        Intent intent = Drawer.started(drawer);
        assertEquals(View.GONE, dot.getVisibility());
        assertEquals(MessageListActivity.class.getName(), intent.getComponent().getClassName());
        Screens.noSex("u1002"); // the one who replied
        Activity list = Robolectric.buildActivity(MessageListActivity.class, intent).setup().get();
        assertNotNull("tab", Drawer.await(list, "我的消息"));
        assertNotNull("a reply to my comment", Drawer.await(list, "哈哈谢谢"));

        Drawer.text(list.getWindow().getDecorView(), "我的评论").performClick();
        assertNotNull("my own comment", Drawer.await(list, "多拍点"));
    }
}
