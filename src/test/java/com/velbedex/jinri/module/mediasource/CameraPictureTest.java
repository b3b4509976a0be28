package com.velbedex.jinri.module.mediasource;

import static com.velbedex.jinri.module.pubarticle.PubFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.mediasource.view.CameraPictureActivity;
import com.velbedex.jinri.module.mediasource.view.MediaSourceActivity;
import com.velbedex.jinri.module.pubarticle.PhotoAttachmentFragment;
import com.velbedex.jinri.module.pubarticle.PubFlow;
import com.velbedex.jinri.module.pubarticle.PublishArticleActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

/** Job 54: the picker's camera tile takes a photo (Robolectric's camera is the device) and the editor gets it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CameraPictureTest {
    @After
    public void closeScreens() {
        PubFlow.closeAll();
    }

    @Test
    public void takesPhotoIntoEditor() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        PubFlow.mediaStore();
        PubFlow.addPicture("Camera", "a", 0xff2050a0);
        PublishArticleActivity editor = PubFlow.open(PublishArticleActivity.class, null);
        MediaPicker.with(editor).setMediaType(MediaPicker.MODE_IMAGE).setMaxCount(9).setShowCamera(true).setFrom(MediaPicker.FROM_ARTICLE_EDIT).start();
        MediaSourceActivity picker = PubFlow.next(MediaSourceActivity.class);
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.media_grid_recyclerView);
        assertTrue(PubFlow.waitFor(() -> grid.getAdapter().getItemCount() == 2));
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        tap(grid.findViewHolderForAdapterPosition(0).itemView);
        CameraPictureActivity camera = PubFlow.next(CameraPictureActivity.class);
        View decor = camera.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        TextureView preview = (TextureView) ((ViewGroup) camera.findViewById(R.id.preview_layout)).getChildAt(0);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920); // the display is ready
        tap(camera.findViewById(R.id.startLayout));
        PubFlow.idle(500);
        shadowOf(device(camera)).invokeAutoFocusCallback(true, device(camera)); // the lens has focused
        PhotoAttachmentFragment photos = (PhotoAttachmentFragment) editor.getFragmentManager().findFragmentById(R.id.pic_attach_fg);
        assertTrue(PubFlow.waitFor(() -> photos.getPhotos().size() == 1));
        List<String> paths = photos.getPhotos();
        assertTrue(paths.get(0), paths.get(0).contains("/jinri/image_") && new File(paths.get(0)).exists());
        assertTrue(camera.isFinishing());
        assertEquals(1, paths.size());
    }

    /** The camera device the screen's CameraManager holds open. */
    static Camera device(CameraPictureActivity activity) throws Exception {
        Field manager = CameraPictureActivity.class.getDeclaredField("cameraController");
        manager.setAccessible(true);
        Field camera = manager.getType().getDeclaredField("camera");
        camera.setAccessible(true);
        return (Camera) camera.get(manager.get(activity));
    }
}
