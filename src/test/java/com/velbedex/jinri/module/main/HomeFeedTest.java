/*
 * Tests the home screen against a local stub server: the start and cached posts, the drawer lock
 * by login, the channel bar and pager, pull-to-refresh, load-more, stale-cache refresh, the
 * follow, rank and task channels, and the task page's JS bridge. Each test starts MainActivity
 * through home(), which waits for the hot channel's newest post and records the controller in
 * opened so that down() can tear it down. Helpers walk the view tree to find the pager's current
 * page, the shown texts and the new-content tip. publish() posts straight to the server over HTTP,
 * creating posts the app has not yet loaded.
 */
package com.velbedex.jinri.module.main;

import static com.velbedex.jinri.module.main.Drawer.await;
import static com.velbedex.jinri.module.main.Drawer.find;
import static com.velbedex.jinri.module.main.Drawer.idle;
import static com.velbedex.jinri.module.main.Drawer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.exportedui.recyclerview.PullRefreshRecyclerView;
import com.velbedex.jinri.module.exportedui.view.NewContentTopTipsView;
import com.velbedex.jinri.module.feed.view.BaseEmptyView;
import com.velbedex.jinri.module.feed.view.ChannelH5View;
import com.velbedex.jinri.module.login.manager.LoginManager;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.jinri.module.main.channelbars.channels.view.TipView;
import com.velbedex.jinri.prefs.ConfigPrefs;
import com.velbedex.jinri.module.pubarticle.LatestArticleSyncManager;
import com.velbedex.jinri.module.pubarticle.upload.PublishArticleResult;
import com.velbedex.jinri.system.Application;
import com.alibaba.fastjson.JSON;
import com.velbedex.jinri.system.FreshProcess;
import com.velbedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/** Home screen: the start, the drawer, the channels and their feeds, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeFeedTest {
    /**
     * Resets shared state before each test: a fresh server, FreshProcess reset and a refreshed
     * login provider. The loop then idles up to 50 rounds while a login left by an earlier test
     * still reads as logged in.
     */
    @Before public void up() throws Exception {
        Screens.server();
        FreshProcess.reset();
        LoginManager.getInstance().refreshProvider();
        for (int i = 0; i < 50 && UserCenterManager.getInstance().isLoggedIn(); i++) idle();
    }

    /**
     * Static because home() is static; down() clears it, so controllers never outlive their test.
     */
    private static final List<ActivityController<MainActivity>> opened = new java.util.ArrayList<>();

    /** Closes the screens the test opened, as the system does when the app goes away. */
    @After public void down() {
        // Pause, stop and destroy follow the lifecycle order, releasing each home screen the test
        // started.
        for (ActivityController<MainActivity> c : opened) c.pause().stop().destroy();
        opened.clear();
        StubServer.stop();
    }

    private static Activity home() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        opened.add(c);
        Activity a = c.get();
        // Waiting for this post proves the hot feed has loaded before any test touches the list.
        assertNotNull("the hot channel shows the newest post", await(a, "傍晚的海边，风很大"));
        // Each Drawer.idle sleeps 30 ms and advances the main looper 400 ms, so ten rounds let
        // work queued by the first load settle.
        for (int i = 0; i < 10; i++) idle();
        return a;
    }

    private static PullRefreshRecyclerView list(Activity a) {
        return find(page(a), PullRefreshRecyclerView.class);
    }

    /** The page the pager shows. */
    private static View page(Activity a) {
        // Pager children are not kept in page order, so the current page is the child whose left
        // edge equals currentItem × width; for example, item 2 at width 1080 is the child at left
        // 2160.
        ViewPager pager = a.findViewById(R.id.channel_view_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View c = pager.getChildAt(i);
            if (c.getLeft() == pager.getCurrentItem() * pager.getWidth()) return c;
        }
        // Null before layout or mid-scroll; find(null, type) then also returns null, because null
        // is neither an instance nor a ViewGroup.
        return null;
    }

    /** The texts shown in the list, top down. */
    private static String shownTexts(Activity a) {
        StringBuilder sb = new StringBuilder();
        texts(list(a), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        // Only shown TextViews count, so hidden views do not disturb the order checks done with
        // indexOf; each text is followed by a newline.
        if (v instanceof TextView && v.isShown()) sb.append(((TextView) v).getText()).append('\n');
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    private static void until(Activity a, String text) {
        assertNotNull(text, await(a, text));
    }

    private static String publish(String title) throws Exception {
        return publish("u1003", title);
    }

    private static String publish(String uid, String title) throws Exception {
        // Posts straight to the server's HTTP port, bypassing the app, so the app sees the post
        // only through its own refresh.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.httpPort() + "/biz_nyg/nyg/feed/publishFeed").openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            // Form-encoded body: uid, plus feed_content as URL-encoded JSON holding the title.
            o.write(("uid=" + uid + "&feed_content=" + URLEncoder.encode("{\"title\":\"" + title + "\"}", "UTF-8")).getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
        Thread.sleep(1100);
        // The \A delimiter makes next() return the whole body as one token, which is the publish
        // answer parsed later as PublishArticleResult.
        return new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    private static void selectChannel(Activity a, String name) {
        // text() returns null when no shown tab has this name, so a wrong name fails the test here
        // with a NullPointerException.
        text(a.findViewById(R.id.channel_bar), name).performClick();
        idle();
    }

    @Test
    public void hotChannelShowsPostsThenCachedFirst() {
        Activity a = home();
        // With the server stopped, the second start can only show this post from what the first
        // start cached.
        StubServer.stop();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        opened.add(c);
        Activity again = c.get();
        assertNotNull("cached posts show with the backend down", await(again, "傍晚的海边，风很大"));
    }

    @Test
    public void drawerOpensAndClosesSwipeOnlyWhenLoggedIn() {
        Activity a = home();
        DrawerLayout dl = find(a.getWindow().getDecorView(), DrawerLayout.class);
        View left = a.findViewById(R.id.left_drawer);
        // Logged out, the drawer is locked closed, so only the title button opens it; swiping does
        // not.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, dl.getDrawerLockMode(left));
        a.findViewById(R.id.title_left).performClick();
        // performClick only starts the slide; frames() drives it to its end before isDrawerOpen is
        // read.
        frames(a);
        assertTrue("opens", dl.isDrawerOpen(left));
        a.findViewById(R.id.title_left).performClick();
        frames(a);
        assertFalse("closes", dl.isDrawerOpen(left));
        Drawer.signIn();
        // A new home screen is started after signIn, and its lock mode must now allow swiping.
        Activity b = home();
        DrawerLayout dl2 = find(b.getWindow().getDecorView(), DrawerLayout.class);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, dl2.getDrawerLockMode(b.findViewById(R.id.left_drawer)));
    }

    /** Draws frames, which drive the drawer's slide to its end. */
    private static void frames(Activity a) {
        View d = a.getWindow().getDecorView();
        // Draws into an ARGB_8888 bitmap the size of the decor view, which must already be laid
        // out, since createBitmap rejects a zero width or height.
        Canvas c = new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            idle();
            d.draw(c);
        }
    }

    /** A first start, in a sandbox of its own (the package matches no class) so that no channel list is held yet. */
    @Test
    @Config(instrumentedPackages = "first-start")
    public void firstRunTipOverTaskChannel() throws Exception {
        // Must run before home() so that the first start fetches the changed list.
        newChannelBeforeTask();
        Activity a = home();
        TipView tip = find(a.getWindow().getDecorView(), TipView.class);
        assertTrue("the tip shows on first run", tip != null && tip.isShown());
        // The tip's task button must remove the tip, show the task channel's H5 page and select
        // its tab.
        tip.findViewById(R.id.btn_task).performClick();
        for (int i = 0; i < 10; i++) idle();
        assertNull("gone after the tap", find(a.getWindow().getDecorView(), TipView.class));
        assertNotNull("the task channel", find(page(a), ChannelH5View.class));
        assertTrue("its tab is selected", text(a.findViewById(R.id.channel_bar), "任务").isSelected());
        // A second start in the same sandbox must not show the tip again.
        Activity b = home();
        assertNull("not on the next start", find(b.getWindow().getDecorView(), TipView.class));
    }

    /** The stand-in's list gets a fifth channel before 任务, under a newer version than the app's own list. */
    private static void newChannelBeforeTask() throws Exception {
        Map<String, Object> ch = new java.util.LinkedHashMap<>();
        ch.put("channelId", "tl_new");
        ch.put("channelName", "新频道");
        ch.put("channelType", 0L);
        ch.put("group", "");
        ch.put("order", 3L);
        // Inserted at index 3 with order 3, so the new channel sits just before 任务.
        serverChannels().add(3, ch);
        // The version is changed together with the list, so the app sees both a changed version
        // and changed channels.
        StubServer.config().put("channelVersion", "9");
    }

    /** The stand-in's channel list, as getChlInfo answers it. */
    @SuppressWarnings("unchecked")
    private static List<Object> serverChannels() throws Exception {
        // Reads the server's private static store and then its channels field; the list returned
        // is the store's own object, so edits show in later getChlInfo answers.
        Field sf = StubServer.class.getDeclaredField("store");
        sf.setAccessible(true);
        Object store = sf.get(null);
        Field cf = store.getClass().getDeclaredField("channels");
        cf.setAccessible(true);
        return (List<Object>) cf.get(store);
    }

    /** A first start (a sandbox of its own) whose server list has no task channel: the bar drops the task tab, no tip. */
    @Test
    @Config(instrumentedPackages = "first-start-without-task")
    public void firstStartWithoutTaskChannel() throws Exception {
        // Drops the entry whose channelId is tl_h5, which is the task channel's entry.
        serverChannels().removeIf(c -> "tl_h5".equals(((Map<?, ?>) c).get("channelId")));
        StubServer.config().put("channelVersion", "9");
        Activity a = home();
        for (int i = 0; i < 10; i++) idle();
        View bar = a.findViewById(R.id.channel_bar);
        assertNotNull(text(bar, "排行"));
        assertNull("the task tab is gone", text(bar, "任务"));
        assertNull("no tip", find(a.getWindow().getDecorView(), TipView.class));
    }

    @Test
    public void switchChannelAndSyncChannelList() throws Exception {
        newChannelBeforeTask();
        Activity a = home();
        until(a, "新频道");
        selectChannel(a, "排行");
        ViewPager pager = a.findViewById(R.id.channel_view_pager);
        // 排行 is page 2, so the inserted channel at order 3 follows it and 任务 comes last.
        assertEquals(2, pager.getCurrentItem());
        View bar = a.findViewById(R.id.channel_bar);
        swipe(pager);
        assertTrue("the swipe selects the next tab", text(bar, "新频道").isSelected());
        // The new channel's page must not be the H5 view that the task channel uses.
        assertNull("and shows its page", find(page(a), ChannelH5View.class));
        swipe(pager);
        assertTrue("the last tab", text(bar, "任务").isSelected());
        assertNotNull("the last page", find(page(a), ChannelH5View.class));
    }

    /** A finger drags the pager one page on. */
    private static void swipe(View v) {
        long t = SystemClock.uptimeMillis();
        // The finger goes down at 90% of the width and moves left in eight steps of 10% every 20
        // ms (0.9w, 0.8w … 0.1w). It lifts at 200 ms, a drag across 80% of the pager.
        int w = v.getWidth(), y = v.getHeight() / 2;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.1f), y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        // Five idle rounds let the pager settle on the new page before the tabs are checked.
        for (int i = 0; i < 5; i++) idle();
    }

    @Test
    public void pullToRefreshAddsNewPostsOnTop() throws Exception {
        Activity a = home();
        // Publishing after home() leaves the app's list one post behind the server.
        publish("刚刚发的新帖");
        PullRefreshRecyclerView rv = list(a);
        drag(rv);
        tip(a, "刚刚又更新了1条");
        until(a, "刚刚发的新帖");
        // The new post must be listed above the previously newest post.
        assertTrue(shownTexts(a).indexOf("刚刚发的新帖") < shownTexts(a).indexOf("傍晚的海边，风很大"));
        // Idling lets the first tip go away before the second pull, whose tip must say there is
        // nothing new.
        for (int i = 0; i < 20; i++) idle();
        drag(rv);
        tip(a, "暂时没有更新，稍后回来");
    }

    /** The "N new" tip is drawn text, not a TextView. */
    private static void tip(Activity a, String text) throws Exception {
        // The tip is drawn, so its text is read from the private text field by reflection.
        Field f = NewContentTopTipsView.class.getDeclaredField("text");
        f.setAccessible(true);
        Object shown = null;
        // Polls up to 50 rounds; shown stays null while the view is missing or hidden, so only a
        // visible tip can match.
        for (int i = 0; i < 50 && !text.equals(shown); i++) {
            idle();
            NewContentTopTipsView v = find(page(a), NewContentTopTipsView.class);
            shown = v == null || !v.isShown() ? null : f.get(v);
        }
        assertEquals(text, shown);
    }

    private static void drag(View v) {
        long t = SystemClock.uptimeMillis();
        // A downward drag at x 100 from y 100 to 900 in 100 px steps, with event times t + y,
        // released at 900 after 1000 ms; this is the pull that triggers a refresh.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 100; y <= 900; y += 100) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
        idle();
    }

    @Test
    public void loadMoreAppendsOlderThenFooter() {
        Activity a = home();
        PullRefreshRecyclerView rv = list(a);
        // Scrolls 400 px per round, up to 60 rounds, idling so load-more answers can add rows
        // before the next check.
        for (int i = 0; i < 60 && text(rv, "早起第一件事") == null; i++) {
            rv.scrollBy(0, 400);
            idle();
        }
        assertNotNull("an older post shows", text(rv, "早起第一件事"));
        String allShown = a.getString(R.string.all_has_show);
        // The footer text comes from all_has_show and is searched for the same way as a post.
        for (int i = 0; i < 60 && text(rv, allShown) == null; i++) {
            rv.scrollBy(0, 400);
            idle();
        }
        assertNotNull("the footer says there are no more", text(rv, allShown));
    }

    @Test
    public void floatingRefreshButtonRefreshes() throws Exception {
        Activity a = home();
        publish("按钮刷新的新帖");
        a.findViewById(R.id.btn_refresh).performClick();
        until(a, "按钮刷新的新帖");
    }

    @Test
    public void staleCacheRefreshesByItself() throws Exception {
        Activity a = home();
        publish("过期后自动刷新的新帖");
        // Switching away and back while the cache is fresh must keep the cached list, so the new
        // post must not show yet.
        selectChannel(a, "关注");
        selectChannel(a, "热门");
        for (int i = 0; i < 10; i++) idle();
        assertNull("a fresh cache is kept", text(page(a), "过期后自动刷新的新帖"));
        // Back-dates tl_hot's last refresh by 16 minutes, so the next return to the channel must
        // refresh on its own.
        ConfigPrefs.setRssLastRefreshItemsTime(System.currentTimeMillis() - 16 * 60 * 1000L, "tl_hot");
        selectChannel(a, "关注");
        selectChannel(a, "热门");
        until(a, "过期后自动刷新的新帖");
    }

    @Test
    public void followChannelEmptyWhenFollowingNobody() {
        Activity a = home();
        selectChannel(a, "关注");
        View empty = null;
        // The empty view can exist before it is shown, so the loop waits for a shown one.
        for (int i = 0; i < 50 && (empty == null || !empty.isShown()); i++) {
            idle();
            empty = find(page(a), BaseEmptyView.class);
        }
        assertTrue("empty state shows", empty != null && empty.isShown());
        assertNull("no posts", text(page(a), "傍晚的海边，风很大"));
    }

    @Test
    public void rankChannelShowsSections() {
        Activity a = home();
        selectChannel(a, "排行");
        until(a, "点赞榜");
        PullRefreshRecyclerView rv = list(a);
        // Scrolls 300 px per round until the second section heading appears, up to 60 rounds.
        for (int i = 0; i < 60 && text(rv, "评论榜") == null; i++) {
            rv.scrollBy(0, 300);
            idle();
        }
        assertNotNull(text(rv, "评论榜"));
    }

    private static ShadowWebView h5(Activity a) {
        selectChannel(a, "任务");
        for (int i = 0; i < 20; i++) idle();
        ChannelH5View v = find(page(a), ChannelH5View.class);
        assertNotNull("the task channel is the H5 page", v);
        // Returns Robolectric's shadow of the page's WebView, which records loaded URLs,
        // JavaScript interfaces and evaluated script.
        return shadowOf(v.getWebView());
    }

    @Test
    public void taskChannelLoadsPageWithBridge() {
        Activity a = home();
        ShadowWebView web = h5(a);
        assertEquals("http://www.appserver.example/biz_nyg/nyg/task", web.getLastLoadedUrl());
        // The bridge is registered under _dsbridge; jsApiAnswers calls into it.
        assertNotNull(web.getJavascriptInterface("_dsbridge"));
    }

    @Test
    public void justPublishedPostFirstInHotChannel() throws Exception {
        // Signs in as u1001 before home(), so the post published below belongs to the signed-in
        // user.
        Drawer.signIn();
        Activity a = home();
        String answer = publish("u1001", "我刚发的帖子");
        // Passes the server's publish answer straight to the sync manager, with the openid that
        // Drawer.signIn sets.
        LatestArticleSyncManager.getInstance().onPublishResult("seed-openid-1001", JSON.parseObject(answer, PublishArticleResult.class));
        until(a, "我刚发的帖子");
        String shown = shownTexts(a);
        assertTrue(shown, shown.indexOf("我刚发的帖子") < shown.indexOf("傍晚的海边，风很大"));
    }

    @Test
    public void jsApiAnswers() throws Exception {
        Activity a = home();
        ShadowWebView web = h5(a);
        Object bridge = web.getJavascriptInterface("_dsbridge");
        // call(name, json) is invoked by reflection; each json holds data and a _dscbstub naming
        // the JS callback to answer.
        java.lang.reflect.Method call = bridge.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        // call returns an acknowledgement with code 0 at once; the result arrives later as
        // evaluated script of the form cb1(...).
        assertTrue(((String) call.invoke(bridge, "getAppInfo", "{\"data\":{},\"_dscbstub\":\"cb1\"}")).contains("\"code\":0"));
        idle();
        String js = web.getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("cb1(") && js.contains("\"ret\":0") && js.contains("screen_width"));
        call.invoke(bridge, "getLoginUserInfo", "{\"data\":{},\"_dscbstub\":\"cb2\"}");
        idle();
        // Before any login, getLoginUserInfo answers with ret -1.
        assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().startsWith("cb2(") && web.getLastEvaluatedJavascript().contains("\"ret\":-1"));
        Drawer.signIn();
        call.invoke(bridge, "doLogin", "{\"data\":{},\"_dscbstub\":\"cb3\"}");
        idle();
        // After Drawer.signIn, doLogin answers with u1001's record.
        assertTrue(web.getLastEvaluatedJavascript(), web.getLastEvaluatedJavascript().startsWith("cb3(") && web.getLastEvaluatedJavascript().contains("u1001"));
        // request forwards a GET to getUserInfo for u1002; the answer arrives asynchronously, so
        // the loop polls for the cb4 callback.
        call.invoke(bridge, "request", "{\"data\":{\"url\":\"http://www.appserver.example/biz_nyg/nyg/user/getUserInfo\",\"method\":\"GET\",\"data\":{\"uid\":\"u1002\"}},\"_dscbstub\":\"cb4\"}");
        String r = "";
        for (int i = 0; i < 50 && !r.startsWith("cb4("); i++) {
            idle();
            r = String.valueOf(web.getLastEvaluatedJavascript());
        }
        assertTrue(r, r.startsWith("cb4(") && r.contains("小满"));
        call.invoke(bridge, "share", "{\"data\":{\"type\":1,\"title\":\"任务\",\"articleUrl\":\"http://www.appserver.example/biz_nyg/nyg/task\"},\"_dscbstub\":\"cb5\"}");
        for (int i = 0; i < 5; i++) idle();
        // A share call through the bridge must open the share list as a showing dialog.
        assertTrue("the share list opens", ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }
}
