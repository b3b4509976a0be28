/*
 * Opens the video editor with a local clip file and a cover picture, taps the cover, and checks
 * that the next started screen is VideoPreViewActivity. The player must receive the clip's local
 * path as its play URL and must not finish itself right after opening.
 */
package com.velbedex.jinri.module.pubarticle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.video.VideoPreViewActivity;
import com.velbedex.jinri.module.pubarticle.intent.PublishVideoIntent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;

/** Tapping the video in the video editor plays the local file full screen before posting. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PreviewMyVideoTest {
    /**
     * closeAll destroys the editor and player opened through PubFlow.
     */
    @After
    public void closeScreens() {
        PubFlow.closeAll();
    }

    @Test
    public void tapVideoPlaysLocalFile() throws Exception {
        PubFlow.mediaStore();
        // The cover picture is registered in PubFlow's in-memory media store; its path becomes the
        // editor's cover.
        String cover = PubFlow.addPicture("Camera", "cover", 0xff2050a0);
        // The clip is 1024 zero bytes in the app's external files folder; only its path is
        // checked, never its contents.
        File video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[1024]);
        }
        PublishVideoActivity editor = PubFlow.open(PublishVideoActivity.class, PublishVideoIntent.createFromPaths(RuntimeEnvironment.getApplication(), video.getPath(), cover, 1, 10).getIntent());
        // Tapping the cover view is what starts playback.
        PubFlow.tap(editor.findViewById(R.id.video_cover));
        VideoPreViewActivity player = PubFlow.next(VideoPreViewActivity.class);
        assertNotNull(player);
        // The "play_url_key" extra carries the local path unchanged.
        assertEquals(video.getPath(), player.getIntent().getStringExtra("play_url_key"));
        // An open player here shows the screen did not close itself on this clip.
        assertFalse("the player stays open", player.isFinishing());
    }
}
