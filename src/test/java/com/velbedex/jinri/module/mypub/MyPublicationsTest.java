/*
 * Checks the drawer's "my publications" entry. While signed out, the click starts LoginActivity.
 * Once signed in, MyPubListActivity shows the user's own post with a visible delete control and no
 * other user's post. Signing in as a second account with no posts shows an empty state whose click
 * starts MainActivity. A separate test drives ChannelDataProvider directly and traces its "p" page
 * parameter through load-more and refresh requests.
 */
package com.velbedex.jinri.module.mypub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.feed.data.FeedRequest;
import com.velbedex.jinri.module.feed.presenter.Refresh;
import com.velbedex.jinri.module.feed.view.BaseEmptyView;
import com.velbedex.jinri.module.login.activity.LoginActivity;
import com.velbedex.jinri.module.main.Drawer;
import com.velbedex.jinri.module.main.MainActivity;
import com.velbedex.jinri.module.main.UserCenter;
import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;
import com.velbedex.jinri.system.Application;
import com.velbedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** "My publications" leads to login when signed out, and lists my own posts, deletable, when signed in; with none, the empty state leads home. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyPublicationsTest {
    /**
     * Each test starts the stub server and stops it afterwards.
     */
    @Before public void up() throws Exception { Screens.server(); }
    @After public void down() { StubServer.stop(); }

    @Test
    public void listsMyPostsAfterLogin() {
        UserCenter drawer = Drawer.open();
        drawer.findViewById(R.id.my_publish).performClick();
        assertEquals(LoginActivity.class.getName(), Drawer.started(drawer).getComponent().getClassName());

        // The drawer is idled after sign-in so the next click sees the signed-in state.
        Drawer.signIn();
        Drawer.idle();
        drawer.findViewById(R.id.my_publish).performClick();
        Intent intent = Drawer.started(drawer);
        assertEquals(MyPubListActivity.class.getName(), intent.getComponent().getClassName());
        Activity mine = Robolectric.buildActivity(MyPubListActivity.class, intent).setup().get();
        assertNotNull("my post", Drawer.await(mine, "这只猫会自己开门"));
        // isShown is true only if the delete view and all of its ancestors are visible.
        assertTrue("config deleteUserFeed=1: my posts can be deleted", mine.findViewById(R.id.delete).isShown());
        // The lookup runs after await has seen the list load, so null means the other user's post
        // is not listed.
        assertNull("not someone else's", Drawer.text(mine.getWindow().getDecorView(), "傍晚的海边，风很大"));

        // The same intent is reused under a second account, so only the signed-in user differs
        // from the first list.
        Drawer.signIn("new-openid-1", "new");
        Activity none = Robolectric.buildActivity(MyPubListActivity.class, intent).setup().get();
        // await returns the empty-state text once it appears; that view is kept for reading its
        // started intent below.
        View empty = Drawer.await(none, "你还没有发表过内容");
        assertNotNull("empty state", empty);
        // The click goes to the BaseEmptyView found in the window, not to the text view.
        Drawer.find(none.getWindow().getDecorView(), BaseEmptyView.class).performClick();
        assertEquals("back home", MainActivity.class.getName(), Drawer.started(empty).getComponent().getClassName());
    }

    @Test
    public void refreshRestartsPaging() {
        // The provider is built straight from a channel with this id, with no screen or server
        // involved.
        Channel channel = new Channel();
        channel.setChannelId("server_type_pub");
        ChannelDataProvider provider = new ChannelDataProvider(channel);
        // Traced: the first load-more sends p=1 and the second p=2; a refresh sends p=0, and the
        // next load-more starts again at p=1.
        assertEquals("1", page(provider, Refresh.LOADMORE));
        assertEquals("2", page(provider, Refresh.LOADMORE));
        assertEquals("0", page(provider, Refresh.REFRESH));
        assertEquals("the page after a refresh", "1", page(provider, Refresh.LOADMORE));
    }

    /**
     * The helper builds a request with only its refresh mode set and reads the "p" URL parameter
     * that the provider puts on it.
     */
    private static String page(ChannelDataProvider provider, Refresh refresh) {
        FeedRequest request = new FeedRequest();
        request.refresh = refresh;
        return provider.buildRequest(request).getUrlParams().get("p");
    }
}
