/*
 * Opens the video preview activity with the same intent the feed builds. It checks that the first
 * play streams straight from the stub server while the cache proxy downloads the file, and that a
 * second open plays the cached file. It then checks fullscreen, end of play, share and replay.
 * Before each test the static proxy is cleared so it is rebuilt over the current app's cache
 * folder. VideoSaveTest reuses the intent, proxy reset and idle helpers.
 */
package com.velbedex.jinri.module.detail.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.model.RawRichMedia;
import com.velbedex.jinri.module.feed.model.ShareInfo;
import com.velbedex.jinri.system.Application;
import com.velbedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

/** A tapped video plays through the cache proxy, turns to landscape, and ends on replay/share. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoPreviewTest {
    @Before public void up() throws Exception { Screens.server(); freshProxy(); }
    @After public void down() { StubServer.stop(); }

    /** The intent BaseFeedListPresenter.onVideoClick builds for the seed's video post. */
    static Intent videoIntent() {
        // The media list holds a single video whose file and cover come from the stub server's
        // media base, with a display size of 96 by 64, wider than tall.
        RawRichMedia m = new RawRichMedia();
        m.type = "video";
        m.file = StubServer.mediaBase() + "v1.mp4";
        m.head_img = StubServer.mediaBase() + "v1.png";
        m.showWidth = 96;
        m.showHeight = 64;
        ArrayList<RawRichMedia> media = new ArrayList<>();
        media.add(m);
        RawFeedItem feed = new RawFeedItem();
        feed.feedId = "f1103";
        feed.share_info = new ShareInfo();
        // The share info supplies the link and title that the share sheet offers.
        feed.share_info.link = "http://www.appsite.example/app/feed.html?feedId=f1103";
        feed.share_info.title = "两秒钟的小视频";
        // The extra keys must match the ones the activity reads, and index 0 selects the only
        // entry in the media list.
        return new Intent(Application.getInstance(), VideoPreViewActivity.class)
                .putExtra("simple_item_key", (Parcelable) feed).putExtra("play_url_key", m.file)
                .putExtra("com.velbedex_detail_chlid", "tl_hot").putExtra("start_image_url", m.head_img)
                .putParcelableArrayListExtra("feed_media_list", media).putExtra("index", 0);
    }

    /** The cache proxy is made once per process; a test's app gets one over its own cache folder. */
    static void freshProxy() throws Exception {
        // The field name must match VideoDownloader's exactly, or getDeclaredField throws and the
        // test fails in setup.
        Field f = VideoDownloader.class.getDeclaredField("proxyServer");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Searches the view tree depth-first for the first TextView whose text equals the string
     * exactly. A TextView that does not match is not searched further, and null means no match.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static void idle() {
        // A short real sleep lets background threads such as the proxy download make progress,
        // then 50 ms of main-looper time runs the work they posted. An interrupt is ignored.
        try { Thread.sleep(20); } catch (InterruptedException e) { }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void playsThroughCacheRotatesAndOffersReplayAndShare() {
        String url = StubServer.mediaBase() + "v1.mp4";
        VideoPreViewActivity a = Robolectric.buildActivity(VideoPreViewActivity.class, videoIntent()).setup().get();
        ShadowVideoView video = shadowOf((VideoView) a.findViewById(R.id.play_video_texture));
        // On the first open nothing is cached yet, so the proxy hands back the plain stream URL.
        assertEquals("not cached yet: the stream itself", url, video.getVideoURIString());
        assertTrue("playing", video.getCurrentVideoState() == ShadowVideoView.START || video.getCurrentVideoState() == ShadowVideoView.RESUME);

        for (int i = 0; i < 200 && !VideoDownloader.getProxy().getProxyUrl(url).startsWith("file://"); i++) idle();
        a.finish();
        // A new activity asks the proxy again and now receives the cached file's URL.
        a = Robolectric.buildActivity(VideoPreViewActivity.class, videoIntent()).setup().get();
        video = shadowOf((VideoView) a.findViewById(R.id.play_video_texture));
        assertTrue("second time from the cache: " + video.getVideoURIString(), video.getVideoURIString().startsWith("file://"));
        assertTrue(new File(video.getVideoURIString().substring(7)).length() > 1000);

        // The fullscreen control is found by its label text inside the controller view.
        withText(a.findViewById(R.id.play_video_controller), "全屏").performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());

        View finish = a.findViewById(R.id.finish_screen);
        assertEquals(View.GONE, finish.getVisibility());
        // Play is ended by calling the completion listener directly with a null player, and idling
        // lets the UI updates it posts run.
        video.getOnCompletionListener().onCompletion(null);
        idle();
        // Ending play switches back to portrait and shows the finish panel that holds share and
        // replay.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(View.VISIBLE, finish.getVisibility());
        assertTrue(a.findViewById(R.id.btn_share).isShown());
        a.findViewById(R.id.btn_share).performClick();
        idle();
        assertTrue("share sheet", ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        a.findViewById(R.id.btn_refresh).performClick();
        // Replay restarts the same VideoView, so the shadow captured after the second open still
        // reflects its state.
        assertEquals("replay", ShadowVideoView.START, video.getCurrentVideoState());
    }
}
