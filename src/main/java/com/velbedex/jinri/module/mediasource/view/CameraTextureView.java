package com.velbedex.jinri.module.mediasource.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.TextureView;

import com.velbedex.jinri.module.mediasource.camera.CameraManager;

/**
 * 相机预览视图
 **/
public class CameraTextureView extends TextureView implements TextureView.SurfaceTextureListener {

    private String logTag = "CameraTextureView";
    private CameraManager cameraController;
    private SurfaceTexture surfaceTexture;

    public CameraTextureView(Context context, CameraManager controller) {
        super(context);
        cameraController = controller;
        setSurfaceTextureListener(this);
    }

    /**
     * Once the surface exists, it is bound as the preview target, the camera is opened and the
     * preview is started, in that order. Any exception is logged and the preview just does not
     * start.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i2) {
        try {
            this.surfaceTexture = surfaceTexture;
            cameraController.setPreview(surfaceTexture, this);
            cameraController.open();
            cameraController.startPreview();
        } catch (Exception e) {
            Log.e(logTag, "Failed to open camera or start preview", e);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        try {
            cameraController.release();
        } catch (Exception e) {
        }
        // Returning true tells TextureView it may release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
}
