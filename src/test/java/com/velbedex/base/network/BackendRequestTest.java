/*
 * Runs the app's own config, feed and publish requests end to end under Robolectric, with
 * Screens.server() called first and StubServer.stop() always called in finally. The steps depend
 * on order: the config sync comes first, then the HTTP-DNS check, a feed refresh, a publish, and a
 * second refresh that must show the new article on top. Every callback writes its result into the
 * shared got slot. waitFor pumps the main looper until a condition holds.
 */
package com.velbedex.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velbedex.base.network.http.dns.HttpDnsManager;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.jinri.module.config.ServerConfigManager;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.feed.data.BaseFeedDataProvider;
import com.velbedex.jinri.module.feed.data.CacheState;
import com.velbedex.jinri.module.feed.data.FeedDataListener;
import com.velbedex.jinri.module.feed.data.FeedRequest;
import com.velbedex.jinri.module.feed.model.FeedRespData;
import com.velbedex.jinri.module.feed.model.RawUserInfo;
import com.velbedex.jinri.module.feed.presenter.Refresh;
import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;
import com.velbedex.jinri.module.pubarticle.pojo.TextPicArticle;
import com.velbedex.jinri.module.pubarticle.request.PublishTextRequest;
import com.velbedex.jinri.module.pubarticle.upload.PublishArticleResult;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.jinri.thread.ThreadHelper;
import com.velbedex.stubs.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** The app's own requests, with HTTP-DNS on after the config load, are answered by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendRequestTest {
    /**
     * The feed listener, the publish callback and refresh all share this one slot, so each wait
     * clears it to null first and a stale result can't end the next wait.
     */
    private final Object[] got = new Object[1];

    @Test
    public void configFeedAndPublishAreAnswered() throws Exception {
        Screens.server();
        try {
            ServerConfigManager.getInstance().syncServer(); // http://server.example/report/getConfig
            // The host mapping is only checked after the synced config reports isUserIp as "1", so
            // the DNS assertion never runs before the config has arrived.
            assertTrue(waitFor(() -> "1".equals(ServerConfigManager.getInstance().getConfigValue("isUserIp"))));
            assertTrue("HTTP-DNS maps the feed host", waitFor(() ->
                    "127.0.0.1".equals(HttpDnsManager.getInstance().pickIp("www.feeds.example").getIp())));

            Channel hot = new Channel();
            hot.setChannelId("tl_hot");
            BaseFeedDataProvider feeds = new BaseFeedDataProvider(hot);
            feeds.setListener(new FeedDataListener() {
                public void onCacheState(CacheState state) { }
                public void onFeedData(FeedRespData data) { got[0] = data; }
            });
            FeedRespData first = refresh(feeds);
            // errorMsg is used as the assertion message, so a failed load reports the server's
            // reason.
            assertTrue(first.errorMsg, first.isSuccess && !first.feedTimeLine.isEmpty());

            RawUserInfo user = new RawUserInfo();
            user.userId = "u1001";
            // Sets a user with id u1001 before the publish request is built and sent.
            UserCenterManager.getInstance().setRawUserInfo(user);
            ObjectHttpRequest publish = new PublishTextRequest(new TextPicArticle("新的一条", new ArrayList<>()));
            got[0] = null;
            ThreadHelper.sendRequest(publish, (req, data) -> got[0] = data);
            assertTrue(waitFor(() -> got[0] != null));
            String id = ((PublishArticleResult) got[0]).getData().id;

            FeedRespData after = refresh(feeds);
            // The refreshed timeline must start with the article just published, matched both by
            // the id returned from publishing and by its title.
            assertEquals(id, after.feedTimeLine.get(0).feedId);
            assertEquals("新的一条", after.feedTimeLine.get(0).feedContent.title);
        } finally {
            StubServer.stop();
        }
    }

    /**
     * Sends a REFRESH load through the provider and returns the FeedRespData its listener stores
     * in got; the assertion fails if nothing arrives within waitFor's limit.
     */
    private FeedRespData refresh(BaseFeedDataProvider feeds) throws Exception {
        got[0] = null;
        FeedRequest request = new FeedRequest();
        request.refresh = Refresh.REFRESH;
        feeds.loadData(request);
        assertTrue(waitFor(() -> got[0] != null));
        return (FeedRespData) got[0];
    }

    /**
     * Polls up to 100 times. Each round advances the main looper by 100 ms so posted callbacks
     * run, then sleeps 100 ms of real time for background threads, giving about 10 s of real
     * waiting before it returns false.
     */
    private static boolean waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }
}
