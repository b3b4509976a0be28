/*
 * Drives the media picker against PubFlow's in-memory media store. Three pictures in two folders
 * are listed after a camera cell; two are tapped and confirmed, and the editor's photo fragment
 * receives both paths. A second picker run, in video mode, lists one 2000 ms video, and tapping it
 * shows a toast refusing it. The picker fills its lists asynchronously, so counts are polled with
 * waitFor instead of read at once.
 */
package com.velbedex.jinri.module.mediasource;

import static com.velbedex.jinri.module.pubarticle.PubFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.mediasource.view.MediaSourceActivity;
import com.velbedex.jinri.module.pubarticle.PhotoAttachmentFragment;
import com.velbedex.jinri.module.pubarticle.PubFlow;
import com.velbedex.jinri.module.pubarticle.PublishArticleActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The gallery lists the device's pictures by folder; two are picked and the editor gets them; a too-short video is refused. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MediaSourceTest {
    /**
     * closeAll destroys every screen this test opened, including both picker screens.
     */
    @After
    public void closeScreens() {
        PubFlow.closeAll();
    }

    @Test
    public void picksPicturesFromFolders() throws Exception {
        PubFlow.mediaStore();
        // a is the oldest picture, so it ends up last in the grid and is never tapped.
        PubFlow.addPicture("Camera", "a", 0xff2050a0);
        String b = PubFlow.addPicture("Camera", "b", 0xffa02050);
        String c = PubFlow.addPicture("Download", "c", 0xff20a050);
        PublishArticleActivity editor = PubFlow.open(PublishArticleActivity.class, null);
        // The picker is asked for images, at most 9, with a camera cell, and the article editor as
        // caller; it shows up as the next started activity.
        MediaPicker.with(editor).setMediaType(MediaPicker.MODE_IMAGE).setMaxCount(9).setShowCamera(true).setFrom(MediaPicker.FROM_ARTICLE_EDIT).start();
        MediaSourceActivity picker = PubFlow.next(MediaSourceActivity.class);
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.media_grid_recyclerView);
        // waitFor runs up to 200 rounds of 100 ms looper time plus a 100 ms sleep, and returns
        // false if the count never matches.
        assertTrue(PubFlow.waitFor(() -> grid.getAdapter().getItemCount() == 4)); // camera + 3 pictures, newest first
        RecyclerView folders = (RecyclerView) picker.findViewById(R.id.media_folder_recyclerView);
        assertEquals(3, folders.getAdapter().getItemCount()); // all, Camera, Download
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // grid gets a size first.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // In newest-first order the grid holds camera at 0, c at 1, b at 2 and a at 3, so these
        // two taps pick c, then b.
        tap(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image));
        tap(grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.image));
        // Confirming sends the selection back to the editor that started the picker.
        tap(picker.findViewById(R.id.media_grid_confirm));
        PhotoAttachmentFragment photos = (PhotoAttachmentFragment) editor.getFragmentManager().findFragmentById(R.id.pic_attach_fg);
        // The photos arrive in the fragment asynchronously, so their count is polled.
        assertTrue(PubFlow.waitFor(() -> photos.getPhotos().size() == 2));
        // Only membership is asserted; the order of the two paths is left open.
        assertTrue(photos.getPhotos().contains(c) && photos.getPhotos().contains(b));

        // A 2000 ms video in its own folder is the only video registered.
        PubFlow.addVideo("Movies", "short", 2000);
        MediaPicker.with(editor).setMediaType(MediaPicker.MODE_VIDEO).setMaxCount(1).setShowCamera(true).setFrom(MediaPicker.FROM_ARTICLE_EDIT).start();
        MediaSourceActivity videos = PubFlow.next(MediaSourceActivity.class);
        RecyclerView videoGrid = (RecyclerView) videos.findViewById(R.id.media_grid_recyclerView);
        assertTrue(PubFlow.waitFor(() -> videoGrid.getAdapter().getItemCount() == 2)); // camera + the video
        videoGrid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        videoGrid.layout(0, 0, 1080, 1920);
        // The tap lands on the video cell's R.id.video view, not on R.id.image.
        tap(videoGrid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.video));
        // toast() joins each visible text with a trailing "|". The text says a video must be at
        // least 3 seconds long.
        assertEquals("视频时长不能小于 3 秒|", PubFlow.toast());
    }
}
