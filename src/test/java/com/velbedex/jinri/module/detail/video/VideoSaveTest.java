/*
 * Opens the seed video, ends its play and taps the download button, then waits for the media-scan
 * broadcast and checks the success toast and the written file. It reuses VideoPreviewTest's
 * intent, proxy reset and idle helpers, so the proxy is rebuilt over this test's cache folder.
 */
package com.velbedex.jinri.module.detail.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.exportedui.SavePictureTest;
import com.velbedex.jinri.system.Application;
import com.velbedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The download button at the end of play saves the video and tells the media scanner. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoSaveTest {
    @Before public void up() throws Exception { Screens.server(); VideoPreviewTest.freshProxy(); }
    @After public void down() { StubServer.stop(); }

    @Test
    public void downloadWritesFileAndScansIt() {
        VideoPreViewActivity a = Robolectric.buildActivity(VideoPreViewActivity.class, VideoPreviewTest.videoIntent()).setup().get();
        File dest = new File(VideoDownloader.getCacheDir(), "v1.mp4");
        // Any leftover copy is removed first, so the size check below measures what this download
        // wrote.
        dest.delete();
        // The download button is shown on the finish panel, so play is ended first by firing the
        // completion listener.
        shadowOf((VideoView) a.findViewById(R.id.play_video_texture)).getOnCompletionListener().onCompletion(null);
        View download = a.findViewById(R.id.btn_float_download);
        assertTrue(download.isShown());
        download.performClick();

        Intent scan = null;
        // Polls for up to 200 idle rounds, keeping the last scan broadcast found. If none arrives
        // in that time, the test fails at the getData call below.
        for (int i = 0; i < 200 && scan == null; i++) {
            VideoPreviewTest.idle();
            List<Intent> sent = shadowOf(Application.getInstance()).getBroadcastIntents();
            for (Intent b : sent) if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(b.getAction())) scan = b;
        }
        assertEquals(Uri.fromFile(dest), scan.getData());
        // SavePictureTest.text reads the toast's view, whose message must name the saved path
        // after a newline.
        assertEquals("下载成功\n保存到：" + dest.getPath(), SavePictureTest.text(ShadowToast.getLatestToast().getView()));
        assertTrue(dest.length() > 1000);
    }
}
