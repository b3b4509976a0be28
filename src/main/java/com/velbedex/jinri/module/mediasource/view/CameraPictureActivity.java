/*
 * Runs a full-screen photo capture screen. A CameraTextureView in preview_layout opens the camera
 * and starts the preview once its surface exists, while the activity handles taps. Tapping the
 * preview refocuses and the switch button flips cameras. The shutter plays a 400 ms press
 * animation, then focuses and, on success, writes the JPEG and has it media-scanned. It then posts
 * a MediaListEvent with the already selected media plus the new photo and calls exitPreview. One
 * CameraManager, created lazily by getCameraController, is shared by the view, the listeners and
 * exitCamera.
 */
package com.velbedex.jinri.module.mediasource.view;

import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velbedex.jinri.R;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.module.exportedui.BaseActivity;
import com.velbedex.jinri.module.mediasource.camera.CameraManager;
import com.velbedex.jinri.module.mediasource.camera.SelectionManager;
import com.velbedex.jinri.module.mediasource.event.MediaListEvent;
import com.velbedex.jinri.module.mediasource.model.LocalMedia;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.c.StatusBarUtils;
import com.velbedex.jinri.utils.tips.TipsToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import rx.functions.Action1;

/**
 * 拍照界面
 */
public class CameraPictureActivity extends BaseActivity implements View.OnClickListener {
    private String logTag = "CameraTakePhotoActivity";
    private FrameLayout previewLayout;
    private ImageView exitButton;
    private ImageView directionReverseButton;
    private FrameLayout startLayout;
    /**
     * Created in initView and handed the same controller, so it drives open, preview and release
     * from its surface callbacks.
     */
    private CameraTextureView cameraTextureView;
    /**
     * Lazily built by getCameraController; exitCamera reads this field directly, which relies on
     * findViews having already called the getter.
     */
    private CameraManager cameraController;
    private ImageView startInnerView;
    private ImageView startOuterView;
    /**
     * Main-looper handler used to delay the capture until the shutter animation has finished.
     */
    private Handler mainHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSlidingDisabled(true);
        setContentView(R.layout.activity_take_photo);

        initView();

        // Runs after initView because cameraTextureView is still null before it.
        StatusBarUtils.adjustViewPadding(cameraTextureView, this, 1);
    }

    @Override
    public boolean isLightStatusBar() { // 保证为黑的状态条
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same teardown as the exit button, so the camera is stopped and
        // released before leaving.
        exitCamera();
    }

    private void initView() {
        findViews();
        bindListeners();

        // findViews and bindListeners run first, creating the controller and registering its
        // record listener before the preview view that opens the camera is attached.
        cameraTextureView = new CameraTextureView(this, getCameraController());
        previewLayout.addView(cameraTextureView);
    }

    private void findViews() {
        previewLayout = (FrameLayout) findViewById(R.id.preview_layout);
        exitButton = (ImageView) findViewById(R.id.exit);
        directionReverseButton = (ImageView) findViewById(R.id.direction_reverse);
        directionReverseButton.setVisibility(getCameraController().hasSingleCamera() ? View.INVISIBLE : View.VISIBLE);
        DisplayUtils.setMargins(DisplayUtils.dp(10), exitButton, directionReverseButton);
        startInnerView = (ImageView) findViewById(R.id.startInner);
        startOuterView = (ImageView) findViewById(R.id.startOuter);
        startLayout = (FrameLayout) findViewById(R.id.startLayout);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private void bindListeners() {
        exitButton.setOnClickListener(this);
        directionReverseButton.setOnClickListener(this);
        startLayout.setOnClickListener(this);
        previewLayout.setOnClickListener(this);
        // The start callback reveals camera_fail_layout and wires its settings entry; the stop
        // callback hides that layout again.
        getCameraController().setRecordListener(new CameraManager.RecordListener() {
            @Override
            public void onRecordStart() {
                RelativeLayout failLayout = (RelativeLayout) findViewById(R.id.camera_fail_layout);
                failLayout.setVisibility(View.VISIBLE);
                LinearLayout cameraErrorGotoSetting = (LinearLayout) findViewById(R.id.camera_error_goto_setting);
                cameraErrorGotoSetting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the system app details screen for this package through an explicit
                        // Settings component, so the user can reach this app's settings.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        ComponentName cn = new ComponentName("com.android.settings",
                                "com.android.settings.applications.InstalledAppDetails");
                        intent.setComponent(cn);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onRecordStop() {
                RelativeLayout failLayout = (RelativeLayout) findViewById(R.id.camera_fail_layout);
                failLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped here, which also keeps the shutter from queueing several
        // captures.
        if (DisplayUtils.isFastClick()) return;
        switch (v.getId()) {
            case R.id.preview_layout:
                // A tap on the preview only refocuses; the empty callback ignores the result.
                getCameraController().autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {

                    }
                });
                break;
            case R.id.exit:
                exitCamera();
                break;
            case R.id.direction_reverse:
                getCameraController().switchCamera();
                break;
            case R.id.startLayout:
                // With duration 200, each ring's animation lasts 200 + 200 = 400 ms, which is why
                // the capture below is posted after 400 ms.
                playStartAnimation(200);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The raw Action1 receives the emitted value as Object, so it is cast to
                        // Boolean before use.
                        getCameraController().autoFocusObservable().subscribe(new Action1() {
                            @Override
                            public void call(Object o) {
                                handleResult((Boolean) o);
                            }

                            public void handleResult(Boolean result) {
                                // If focus does not succeed, no picture is taken.
                                if (result) { // 聚焦成功
                                    getCameraController().takePicture(new Camera.PictureCallback() {
                                        @Override
                                        public void onPictureTaken(byte[] data, Camera camera) {
                                            // File names have second precision, following the
                                            // pattern image_yyyyMMdd_HHmmss.jpg with the fields
                                            // filled from the current time.
                                            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                                            // The directory string is joined without a separator,
                                            // so getOutputDir must return a path that ends in one.
                                            String filePath = getCameraController().getOutputDir() + "image_" + timeStamp + ".jpg";
                                            File file = new File(filePath);
                                            FileOutputStream fos;
                                            try {
                                                fos = new FileOutputStream(file);
                                                try {
                                                    fos.write(data);
                                                } finally {
                                                    // Closing in finally releases the stream even when
                                                    // write throws; that exception then reaches the
                                                    // catch blocks below and shows the save-failure
                                                    // toast.
                                                    fos.close();
                                                }

                                                // 通知扫描
                                                MediaScannerConnection.scanFile(Application.getInstance(), new String[]{filePath}, null, null);
                                                // 通过event通知拍照结果
                                                ArrayList<com.velbedex.jinri.module.mediasource.model.LocalMedia> localMedias = new ArrayList<>(1);
                                                // The new file was handed to MediaScannerConnection
                                                // above so it shows up in MediaStore queries. The
                                                // event list is seeded with the media already held
                                                // by SelectionManager, so listeners get the whole
                                                // selection and not only the new photo.
                                                if (SelectionManager.getInstance().getSelectedMedias().size() > 0) {
                                                    localMedias.addAll(SelectionManager.getInstance().getSelectedMedias());
                                                }
                                                com.velbedex.jinri.module.mediasource.model.LocalMedia localMedia = new com.velbedex.jinri.module.mediasource.model.LocalMedia();
                                                // The new photo is marked type 0, an image, and
                                                // appended after the earlier selection; only its
                                                // path is set.
                                                localMedia.setType(0);
                                                localMedia.setPath(filePath);
                                                localMedias.add(localMedia);
                                                // The event is posted before exitPreview, so it goes
                                                // out while this screen is still up.
                                                RxBus.getInstance().post(new MediaListEvent(0, true, localMedias, false));
                                                exitPreview();
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                                TipsToast.getInstance().showError(getResources().getString(R.string.article_take_photo_save_fail));
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                TipsToast.getInstance().showError(getResources().getString(R.string.article_take_photo_save_fail));
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }, 400);
                break;
        }
    }

    /**
     * Each ring runs two scales pivoted at its center inside one AnimationSet. The outer ring
     * scales toward 1.1 over the first duration and toward 0.9 over the second, and the inner ring
     * does the reverse. The pair pulses in opposite directions for 2 × duration in total.
     */
    private void playStartAnimation(int duration) {
        ScaleAnimation outerZoomIn = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        outerZoomIn.setDuration(duration);
        ScaleAnimation outerZoomout = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        outerZoomout.setStartOffset(duration);
        outerZoomout.setDuration(duration);
        AnimationSet outerAnimationSet = new AnimationSet(false);
        outerAnimationSet.addAnimation(outerZoomout);
        outerAnimationSet.addAnimation(outerZoomIn);
        startOuterView.startAnimation(outerAnimationSet);

        ScaleAnimation innerZoomout = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        innerZoomout.setStartOffset(duration);
        innerZoomout.setDuration(duration);

        ScaleAnimation innerZoomin = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        innerZoomin.setDuration(duration);
        AnimationSet innerAnimationSet = new AnimationSet(false);
        innerAnimationSet.addAnimation(innerZoomin);
        innerAnimationSet.addAnimation(innerZoomout);
        startInnerView.startAnimation(innerAnimationSet);
    }

    public CameraManager getCameraController() {
        if (cameraController == null) {
            // Built once and reused; the view, the listeners and exitCamera all work on this same
            // instance.
            cameraController = new CameraManager(1, this);
        }
        return cameraController;
    }

    @Override
    protected void onDestroy() {
        // No camera cleanup here; release happens in exitCamera and in the texture view's
        // surface-destroyed callback.
        super.onDestroy();
    }

    public void exitCamera() {
        // The camera is freed before exitPreview so it is not held once the screen goes.
        cameraController.stopRecording(true);
        cameraController.release();
        exitPreview();
    }
}
