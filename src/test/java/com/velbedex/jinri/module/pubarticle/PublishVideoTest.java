/*
 * Publishes a video with a cover picture end to end. A 4096-byte file, with every byte set to 7,
 * is written as the video, and Robolectric's metadata shadow reports it as 10000 ms long with
 * bitrate 3000. A cover picture is added to the media store. After login, the video editor is
 * opened on both paths, given a title and published, and success is read from the toast. The test
 * then fetches the timeline from StubServer. It expects the title first, downloads the first .mp4
 * file to check its first byte, and checks that the file on disk keeps its size.
 */
package com.velbedex.jinri.module.pubarticle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.pubarticle.intent.PublishVideoIntent;
import com.velbedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A picked video (already small enough, so not re-encoded) is published with its cover; both are uploaded to the stand-in, and the user's file stays. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PublishVideoTest {
    @After
    public void closeScreens() {
        PubFlow.closeAll();
    }

    @Test
    public void publishesVideoWithCover() throws Exception {
        PubFlow.mediaStore();
        String cover = PubFlow.addPicture("Camera", "cover", 0xff2050a0);
        File video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "clip.mp4");
        // Every byte is 7, so the first byte served back can be matched against it.
        byte[] bytes = new byte[4096];
        Arrays.fill(bytes, (byte) 7);
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(bytes);
        }
        // The shadow answers only for this exact path string, so it must match the path passed to
        // the editor's intent.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_BITRATE, "3000");
        Screens.server();
        try {
            PubFlow.login();
            PublishVideoActivity editor = PubFlow.open(PublishVideoActivity.class, PublishVideoIntent.createFromPaths(RuntimeEnvironment.getApplication(), video.getPath(), cover, 1, 10).getIntent());
            ((TextView) editor.findViewById(R.id.title_edt)).setText("十秒的小视频");
            PubFlow.tap(editor.findViewById(R.id.publish_tv));
            // Unlike the article test, the '|' suffix is appended once here, before the wait
            // starts.
            String published = RuntimeEnvironment.getApplication().getString(R.string.pub_article_success) + "|";
            assertTrue(PubFlow.toast(), PubFlow.waitFor(() -> published.equals(PubFlow.toast())));
            // 4096 is the length written above; any other length means the user's file was changed
            // during publishing.
            assertEquals("the user's own video stays", 4096, video.length());

            String timeline;
            try (InputStream in = new URL("http://www.feeds.example/biz_nyg/nyg/getFeedTimeLine?channel=tl_hot").openStream()) {
                timeline = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
            Matcher first = Pattern.compile("\"title\":\"([^\"]*)\"").matcher(timeline);
            assertTrue(first.find());
            assertEquals("十秒的小视频", first.group(1));
            // Unlike the picture check, the domain is not read from the response; the matched file
            // name is appended to a fixed media path.
            Matcher file = Pattern.compile("\"file\":\"([^\"]+\\.mp4)\"").matcher(timeline);
            assertTrue(timeline, file.find());
            try (InputStream in = new URL("http://www.media-server.example/files/" + file.group(1)).openStream()) {
                assertEquals(7, in.read()); // the uploaded video is served back
            }
            // indexOf must find share_info, or substring throws. Only the text before the first
            // share_info key is searched, so the video type must appear ahead of it.
            assertTrue(timeline.substring(0, timeline.indexOf("\"share_info\"")).contains("\"type\":\"video\""));
        } finally {
            StubServer.stop();
        }
    }
}
