/*
 * Checks that the cover picker turns a seek-bar position into a saved frame. Robolectric's player
 * and metadata shadows are told the file lasts 10000 ms, and a frame is registered every 100 ms.
 * The screen is opened, its video view's prepared listener is fired by hand, and the window is
 * laid out at 1080 by 1920. A touch in the middle of the seek bar's track must give progress 50.
 * Confirming must finish the screen with RESULT_OK and a toast. The result data is read as a file
 * path, and its centre pixel must show the red of the 5 s frame.
 */
package com.velbedex.jinri.module.pubarticle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.pubarticle.intent.SelectVideoCoverIntent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/** Scrubbing a 10 s video to the middle and confirming saves the frame at 5 s as the cover. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SelectVideoCoverTest {
    @After
    public void closeScreens() {
        PubFlow.closeAll();
    }

    @Test
    public void scrubbedFrameBecomesCover() throws Exception {
        File video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // Content is irrelevant; the file only has to exist at the path the shadows are keyed
            // on.
            out.write(new byte[64]);
        }
        String path = video.getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        // Frame times are registered in microseconds, hence ms * 1000L. Red is ms / 40, so 5000 ms
        // gives 125 and 10000 ms gives 250, inside the 0..255 channel range.
        for (int ms = 0; ms <= 10000; ms += 100) { // the video's frames: red grows with time
            Bitmap frame = Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb(ms / 40, 40, 200));
            ShadowMediaMetadataRetriever.addFrame(path, ms * 1000L, frame);
        }
        SelectVideoCoverActivity screen = PubFlow.open(SelectVideoCoverActivity.class, SelectVideoCoverIntent.create(RuntimeEnvironment.getApplication(), path, 0).getIntent());
        // The listener needs a player; this one is prepared on the same path, so the player shadow
        // reports the 10000 ms registered above.
        MediaPlayer player = new MediaPlayer(); // the device's player has opened the video
        player.setDataSource(path);
        player.prepare();
        ((ShadowVideoView) Shadow.extract(screen.findViewById(R.id.big_cover_img))).getOnPreparedListener().onPrepared(player);
        // Lets 800 ms pass so work scheduled after preparing has run before layout and the touch.
        PubFlow.idle(800);
        View decor = screen.getWindow().getDecorView();
        // Without an explicit measure and layout, views have zero size in Robolectric, and the
        // touch position below would not fall on the track.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // x is the centre of the track between the paddings; for example, width 1000 with paddings
        // 20 and 20 gives 20 + 960 / 2 = 500.
        float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / 2f;
        long now = SystemClock.uptimeMillis();
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, seekBar.getHeight() / 2f, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, seekBar.getHeight() / 2f, 0));
        assertEquals(50, seekBar.getProgress());
        PubFlow.tap(screen.findViewById(R.id.ok_tv));
        // The screen may finish after the tap returns, so the check waits on it.
        assertTrue(PubFlow.waitFor(() -> screen.isFinishing()));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.save_article_cover_success) + "|", PubFlow.toast());
        // getData() is read as a plain path string, so the result URI has to carry a bare file
        // path for decodeFile to load it.
        Bitmap cover = BitmapFactory.decodeFile(shadowOf(screen).getResultIntent().getData().toString());
        // Expected red is 5000 / 40 = 125. The neighbouring frames at 4900 and 5100 ms give 122
        // and 127, both within the tolerance of 6.
        assertEquals(125, Color.red(cover.getPixel(cover.getWidth() / 2, cover.getHeight() / 2)), 6); // the frame at 5 s
    }
}
