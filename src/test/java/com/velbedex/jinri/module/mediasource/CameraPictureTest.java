/*
 * Tests the media picker's camera tile, with Robolectric's camera shadows acting as the device.
 * device() registers one back-facing camera, turns on the camera feature and prepares the media
 * store through PubFlow. Each test opens an editor, reaches the picker, and calls camera() to tap
 * tile 0 and hand the capture screen's TextureView a surface. After a capture starts, focus()
 * fires the shadow camera's auto-focus callback. Photos end up in the editor's
 * PhotoAttachmentFragment; a recording appears first in the picker grid.
 */
package com.velbedex.jinri.module.mediasource;

import static com.velbedex.jinri.module.pubarticle.PubFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.velbedex.jinri.R;
import com.velbedex.jinri.module.mediasource.camera.CameraManager;
import com.velbedex.jinri.module.mediasource.model.LocalMedia;
import com.velbedex.jinri.module.mediasource.view.CameraPictureActivity;
import com.velbedex.jinri.module.mediasource.view.CameraVideoActivity;
import com.velbedex.jinri.module.mediasource.view.MediaSourceActivity;
import com.velbedex.jinri.module.pubarticle.PhotoAttachmentFragment;
import com.velbedex.jinri.module.pubarticle.PubFlow;
import com.velbedex.jinri.module.pubarticle.PublishArticleActivity;
import com.velbedex.jinri.module.pubarticle.PublishVideoActivity;
import com.velbedex.jinri.module.pubarticle.intent.PublishVideoIntent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;

/** The picker's camera tile takes a photo or records a video (Robolectric's camera is the device); the media returns to the picker flow. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CameraPictureTest {
    @Before
    public void device() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is registered as back-facing.
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        PubFlow.mediaStore();
    }

    @After
    public void closeScreens() {
        // Closes every screen PubFlow opened, so none leaks into the next test.
        PubFlow.closeAll();
    }

    @Test
    public void takesPhotoIntoEditor() throws Exception {
        // One picture in the Camera folder, so the picker lists the camera tile plus this picture:
        // picker(2).
        PubFlow.addPicture("Camera", "a", 0xff2050a0);
        PublishArticleActivity editor = PubFlow.open(PublishArticleActivity.class, null);
        MediaPicker.with(editor).setMediaType(MediaPicker.MODE_IMAGE).setMaxCount(9).setShowCamera(true).setFrom(MediaPicker.FROM_ARTICLE_EDIT).start();
        CameraPictureActivity camera = camera(picker(2), CameraPictureActivity.class);
        tap(camera.findViewById(R.id.startLayout));
        // With the looper paused, time must be advanced before the camera's opening work runs.
        PubFlow.idle(500);
        focus(camera.getCameraController());
        PhotoAttachmentFragment photos = (PhotoAttachmentFragment) editor.getFragmentManager().findFragmentById(R.id.pic_attach_fg);
        // Waits for the one photo to reach the editor's attachment fragment.
        assertTrue(PubFlow.waitFor(() -> photos.getPhotos().size() == 1));
        List<String> paths = photos.getPhotos();
        assertTrue(paths.get(0), paths.get(0).contains("/jinri/image_") && new File(paths.get(0)).exists());
        assertTrue(camera.isFinishing());
        assertEquals(1, paths.size());
    }

    @Test
    public void recordsVideoIntoPicker() throws Exception {
        // A 720p profile for camera 0 gives the recorder a configuration to use.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_720P, 2, 2, 1228800, 30, 1280, 720, 3, 65536, 44100, 1)); // mp4, h264, aac
        String old = PubFlow.addVideo("Movies", "old", 5000);
        PublishVideoActivity editor = PubFlow.open(PublishVideoActivity.class, PublishVideoIntent.createFromPaths(RuntimeEnvironment.getApplication(), old, null, 1, 5).getIntent());
        // The existing video is closed, and then add opens the video picker.
        tap(editor.findViewById(R.id.image_close));
        tap(editor.findViewById(R.id.image_add)); // the video picker
        // Two items: the camera tile and the existing video.
        RecyclerView grid = picker(2);
        CameraVideoActivity camera = camera(grid, CameraVideoActivity.class);
        tap(camera.findViewById(R.id.startLayout)); // record
        focus(camera.getRecordController());
        // Advances 3.5 s of recording before the pause tap.
        PubFlow.idle(3500);
        tap(camera.findViewById(R.id.startLayout)); // pause
        MovieHeaderBox header = new MovieHeaderBox(); // the recorder wrote a 5 s part where it was told
        // Duration over timescale, 5000 / 1000, gives the 5 s that the loader is expected to read
        // back.
        header.setTimescale(1000);
        header.setDuration(5000);
        header.setCreationTime(new Date());
        header.setModificationTime(new Date());
        MovieBox movie = new MovieBox();
        movie.addBox(header);
        // Written at the first part path the record controller holds, overwriting whatever is
        // there.
        try (FileOutputStream out = new FileOutputStream(camera.getRecordController().getVideoPaths().get(0))) {
            movie.getBox(out.getChannel());
        }
        tap(camera.findViewById(R.id.finish));
        // Three items: the camera tile, the new recording, then the older video.
        assertTrue(PubFlow.waitFor(() -> grid.getAdapter().getItemCount() == 3)); // the recording comes first
        LocalMedia video = LocalMediaLoader.getInstance().allFolder.getMedias().get(0);
        assertTrue(video.getPath(), video.getPath().contains("/jinri/video_") && new File(video.getPath()).exists());
        // Duration in milliseconds, read from the header written above.
        assertEquals(5000, video.getDuration());
        assertTrue(camera.isFinishing());
    }

    /** The picker the app opened, laid out once it lists the camera tile and its media. */
    static RecyclerView picker(int items) throws Exception {
        RecyclerView grid = (RecyclerView) PubFlow.next(MediaSourceActivity.class).findViewById(R.id.media_grid_recyclerView);
        assertTrue(PubFlow.waitFor(() -> grid.getAdapter().getItemCount() == items));
        // An exact 1080×1920 measure and layout creates view holders, so
        // findViewHolderForAdapterPosition can return the tile.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    /** Taps the picker's camera tile; the capture screen it opens gets its display. */
    static <T extends Activity> T camera(RecyclerView grid, Class<T> type) throws Exception {
        // Adapter position 0 is the camera tile.
        tap(grid.findViewHolderForAdapterPosition(0).itemView);
        T camera = PubFlow.next(type);
        View decor = camera.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        TextureView preview = (TextureView) ((ViewGroup) camera.findViewById(R.id.preview_layout)).getChildAt(0);
        // Calls the listener directly with a SurfaceTexture for texture name 0, so the screen
        // continues as if its display surface had been created.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920); // the display is ready
        return camera;
    }

    /** The lens of the camera the CameraManager holds open has focused. */
    static void focus(CameraManager manager) throws Exception {
        // The open Camera is a private field of CameraManager; if it is not open, the value is
        // null and shadowOf fails here.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(manager);
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
    }
}
