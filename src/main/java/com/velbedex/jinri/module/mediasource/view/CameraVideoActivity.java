/*
 * Records a video in segments from a camera preview, lets the user start, pause, resume and
 * finish, then merges the segments into one MP4 and hands it back as media. The recordState field
 * drives updateControls, which swaps the start and pause icons and starts or stops three
 * main-thread runnables: a blinking dot, a duration counter and a progress bar. Every step reaches
 * one CameraManager, created lazily by getRecordController. On finish, the merge and the thumbnail
 * extraction run on an io scheduler, and the result returns on the main thread, where it is posted
 * on RxBus before the activity closes.
 */
package com.velbedex.jinri.module.mediasource.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.job.image.path.ImageFiles;
import com.velbedex.jinri.module.exportedui.BaseActivity;
import com.velbedex.jinri.module.mediasource.camera.CameraManager;
import com.velbedex.jinri.module.mediasource.event.MediaListEvent;
import com.velbedex.jinri.module.mediasource.model.LocalMedia;
import com.velbedex.jinri.module.pubarticle.VideoThumbnailExtractor;
import com.velbedex.jinri.module.pubarticle.videocompress.Mp4Utils;
import com.velbedex.jinri.module.pubarticle.videocompress.VideoCompressConfig;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.BitmapUtils;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.StringUtils;
import com.velbedex.jinri.utils.c.StatusBarUtils;
import com.velbedex.jinri.utils.tips.TipsToast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Handles all of its own button clicks in onClick, dispatching on the clicked view's id.
 */
public class CameraVideoActivity extends BaseActivity implements View.OnClickListener {


    private String logTag = "CameraRecordVideoActivity";

    private CameraManager recordController;

    private FrameLayout previewLayout;

    private CameraTextureView cameraView;

    private ImageView exitButton;

    private TextView durationText;

    private TextView finishButton;

    private ImageView reverseButton;

    private FrameLayout startLayout;

    private ImageView startInner;

    private ImageView startOuter;

    private ImageView pauseButton;

    private ImageView redDot;

    private ProgressBar progressBar;

    private ProgressDialog progressDialog;

    /**
     * Limit in whole seconds that durationRunnable checks to auto-finish, and the divisor
     * progressRunnable uses to fill the bar; it is read in onCreate before any runnable is posted.
     */
    private int maxDuration;

    /**
     * Holds one of the four STATE_ constants; a click on startLayout branches on it, and both IDLE
     * and FINISHED start a fresh recording.
     */
    private int recordState;
    private final int STATE_IDLE = 0;

    private final int STATE_RECORDING = 1;

    private final int STATE_PAUSED = 2;

    private final int STATE_FINISHED = 3;

    /**
     * Bound to the main looper so the posted runnables can touch views directly.
     */
    private Handler handler;

    private Runnable blinkRunnable = null;

    private Runnable durationRunnable = null;

    private Runnable progressRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // maxDuration is set before setupViews, and setupViews must run before adjustViewPadding
        // because cameraView does not exist until setupViews creates it.
        super.onCreate(savedInstanceState);
        setImmersiveEnabled(true);
        setContentView(R.layout.activity_record_video);
        maxDuration = VideoCompressConfig.getDefaultFrameRate();
        setupViews();
        StatusBarUtils.adjustViewPadding(cameraView, this, 1);
    }

    @Override
    public boolean isLightStatusBar() {
        return false;
    }

    private void setupViews() {
        // Views are looked up before setListeners attaches listeners to them.
        initViews();

        setListeners();

        // preview
        cameraView = new CameraTextureView(this, getRecordController());
        // The preview view is built with the same lazily created CameraManager that the record
        // buttons use.
        previewLayout.addView(cameraView);

        recordState = STATE_IDLE;
    }

    private void initViews() {
        previewLayout = (FrameLayout) findViewById(R.id.preview_layout);

        exitButton = (ImageView) findViewById(R.id.exit);

        reverseButton = (ImageView) findViewById(R.id.direction_reverse);
        // The camera-switch button is hidden on devices with one camera; updateControls hides it
        // again in every state, so once recording starts it never reappears.
        reverseButton.setVisibility(getRecordController().hasSingleCamera() ? View.INVISIBLE : View.VISIBLE);
        DisplayUtils.setViewMargins(DisplayUtils.dpToPx(10), exitButton, reverseButton);

        redDot = (ImageView) findViewById(R.id.red_dot);
        redDot.setVisibility(View.INVISIBLE);

        durationText = (TextView) findViewById(R.id.duration);
        durationText.setText(StringUtils.formatDuration(0L));

        finishButton = (TextView) findViewById(R.id.finish);
        // The finish button starts hidden and disabled; durationRunnable shows it from 3 seconds
        // on, and it becomes enabled only while paused.
        finishButton.setVisibility(View.GONE);
        finishButton.setEnabled(false);
        DisplayUtils.setViewMargins(DisplayUtils.dpToPx(15), finishButton);

        startInner = (ImageView) findViewById(R.id.startInner);

        startOuter = (ImageView) findViewById(R.id.startOuter);

        pauseButton = (ImageView) findViewById(R.id.pause);

        startLayout = (FrameLayout) findViewById(R.id.startLayout);

        progressBar = (ProgressBar) findViewById(R.id.progress);

        handler = new Handler(Looper.getMainLooper());
        blinkRunnable = new Runnable() {

            @Override
            public void run() {
                // Toggles every 500 ms, so one full on-off blink takes one second.
                if (redDot.getVisibility() == View.INVISIBLE) {
                    redDot.setVisibility(View.VISIBLE);
                } else {
                    redDot.setVisibility(View.INVISIBLE);
                }

                handler.postDelayed(this, 500);
            }
        };
        durationRunnable = new Runnable() {
            @Override
            public void run() {
                // Recorded time is truncated to whole seconds before it is displayed and compared.
                int duration = (int) getRecordController().getRecordedSeconds();
                durationText.setText(StringUtils.formatDuration(duration));

                // At the limit the recording finishes with manually false and this runnable is not
                // reposted; updateControls(STATE_FINISHED) also removes it.
                if (duration >= maxDuration) {
                    finishRecording(false);
                } else {
                    handler.postDelayed(this, 1000);
                }

                // Example: 2.9 s truncates to 2, so the finish button stays gone; at 3.0 s it
                // appears.
                if (duration >= 3) {
                    finishButton.setVisibility(View.VISIBLE);
                } else {
                    finishButton.setVisibility(View.GONE);
                }
            }
        };
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Example: with maxDuration 15 and 6 recorded seconds, the ratio is 0.4; with a
                // bar max of 100 that gives progress 40. It reposts every 10 ms for smooth
                // filling.
                float progressPercent = getRecordController().getRecordedSeconds() / (float) maxDuration;
                int progress = (int) (progressPercent * progressBar.getMax());
                progressBar.setProgress(progress);
                handler.postDelayed(this, 10);
            }
        };
    }

    private void setListeners() {
        exitButton.setOnClickListener(this);
        reverseButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        startLayout.setOnClickListener(this);
        previewLayout.setOnClickListener(this);
        getRecordController().setRecordListener(new CameraManager.RecordListener() {
            @Override
            public void onRecordStart() {
                ((RelativeLayout) findViewById(R.id.camera_fail_layout)).setVisibility(View.VISIBLE);
                ((LinearLayout)findViewById(R.id.camera_error_goto_setting)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds an explicit intent for the system Settings app-details screen,
                        // with this app's package in a package: URI.
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setComponent(new ComponentName("com.android.settings","com.android.settings.applications.InstalledAppDetails"));
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                });

            }

            @Override
            public void onRecordStop() {
                ((RelativeLayout) findViewById(R.id.camera_fail_layout)).setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The double-click guard covers every button handled below.
        if (DisplayUtils.isFastDoubleClick()) {
            // Prevent fast double-clicks.
            return;
        }
        switch (v.getId()) {
            case R.id.exit:
                // A positive start time means a recording has begun, so the user must confirm
                // before the clips are discarded.
                if (getRecordController().getRecordStartTime() > 0) {
                    showExitDialog();
                } else {
                    exitRecorder();
                }
                break;
            case R.id.direction_reverse:
                getRecordController().switchCamera();
                break;
            case R.id.startLayout:
                switch (recordState) {
                    case STATE_IDLE:
                    case STATE_FINISHED:
                        // Each state change plays a 200 ms pulse phase, so the full two-phase
                        // pulse lasts 400 ms.
                        startRecording(200);
                        break;
                    case STATE_RECORDING:
                        pauseRecording(200);
                        break;
                    case STATE_PAUSED:
                        resumeRecording(200);
                        break;
                }
                break;
            case R.id.finish:
                finishRecording(true);
                break;
            default:
                break;
        }
    }

    private void pauseRecording(final int playPulseDuration) {
        // On API 18 and below, pausing is replaced by finishing, so the clip recorded so far is
        // merged at once.
        if (Build.VERSION.SDK_INT <= 18) {
            // 4.3-, just finish it
            finishRecording(true);
        } else {
            recordState = STATE_PAUSED;
            updateControls(recordState);

            CameraManager controller = getRecordController();

            // Stopping with false closes the current segment; segments pile up in getVideoPaths
            // until the finish step merges them.
            controller.stopRecording(false);

            // The finish button is enabled only if durationRunnable has already shown it, meaning
            // at least 3 seconds have been recorded.
            if (finishButton.getVisibility() == View.VISIBLE) {
                finishButton.setEnabled(true);
                finishButton.setTextColor(getResources().getColor(R.color.record_video_btn_enable));
            }
        }
    }

    private void resumeRecording(final int playPulseDuration) {
        // The pulse plays at once, while the state changes only when autoFocusAndRecord reports
        // success.
        playPulseAnimation(playPulseDuration);
        getRecordController().autoFocusAndRecord(false)
                .subscribe(new Action1() {

                    @Override
                    public void call(Object arg) {
                        onResult((Boolean) arg);
                    }

                    public void onResult(Boolean status) {
                        if (status) {
                            recordState = STATE_RECORDING;

                            // The control swap waits playPulseDuration * 2 (400 ms for 200) so
                            // that the start icons stay visible for the whole pulse.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    updateControls(recordState);
                                    if (finishButton.getVisibility() == View.VISIBLE) {
                                        // Finishing is disabled again while recording, so it can
                                        // only be pressed when paused or from durationRunnable's
                                        // limit.
                                        finishButton.setEnabled(false);
                                        finishButton.setTextColor(getResources().getColor(R.color.record_video_btn_not_enable));
                                    }
                                }
                            }, playPulseDuration * 2);
                        } else {
                            // On failure the camera is released, reopened and its preview
                            // restarted in that order, and recordState stays PAUSED so another
                            // click retries the resume.
                            showStartFailTip();
                            getRecordController().release();
                            getRecordController().open();
                            getRecordController().startPreview();
                        }
                    }
                });
    }


    private void startRecording(final int playPulseDuration) {
        playPulseAnimation(playPulseDuration);
        // Unlike resumeRecording, this passes true to autoFocusAndRecord and keeps the camera open
        // on failure.
        getRecordController().autoFocusAndRecord(true).subscribe(new Action1() {

            @Override
            public void call(Object arg) {
                onResult((Boolean) arg);
            }
            public void onResult(Boolean status) {
                if (status) {
                    recordState = STATE_RECORDING;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateControls(recordState);
                        }
                    }, playPulseDuration * 2);
                } else {
                    // recordState is left unchanged, so the next click on startLayout tries to
                    // start again.
                    showStartFailTip();
                }
            }
        });
    }

    private void showStartFailTip() {
        TipsToast.getInstance().showError(getResources().getString(R.string.article_record_video_start_fail));
    }

    /**
     * The order matters: the camera stops first, then the FINISHED state stops the runnables, and
     * the progress dialog shows before the merge starts; the recorded milliseconds serve as the
     * fallback media duration.
     */
    private void finishRecording(final boolean manually) {
        // stop recording and combine video parts
        getRecordController().stopRecording(manually);
        recordState = STATE_FINISHED;
        updateControls(recordState);
        // show Progress dialog
        showProgressDialog();
        combineVideos(getRecordController().getRecordedMillis());
    }

    /**
     * Play the recording pulse animation
     */
    private void playPulseAnimation(int playPulseDuration) {
        // play start_outer shrink and expand animation
        AnimationSet aniSet;
        // The outer ring scales to 1.1 in the first playPulseDuration window and to 0.9 in the
        // second; the inner icon plays the two in the opposite order. Both scale about their own
        // centre.
        Animation shrinkAni = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        shrinkAni.setDuration(playPulseDuration);

        Animation expandAni = new ScaleAnimation(1, 0.9f, 1, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        expandAni.setStartOffset(playPulseDuration);
        expandAni.setDuration(playPulseDuration);

        aniSet = new AnimationSet(false);
        aniSet.addAnimation(expandAni);
        aniSet.addAnimation(shrinkAni);

        startOuter.startAnimation(aniSet);

        // play start_inner expand and shrink animation
        shrinkAni = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        shrinkAni.setStartOffset(playPulseDuration);
        shrinkAni.setDuration(playPulseDuration);

        expandAni = new ScaleAnimation(1, 0.9f, 1, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        expandAni.setDuration(playPulseDuration);

        aniSet = new AnimationSet(false);
        aniSet.addAnimation(expandAni);
        aniSet.addAnimation(shrinkAni);

        startInner.startAnimation(aniSet);
    }


    /**
     * Each runnable is removed before it is posted, so repeated RECORDING updates never queue a
     * second copy and never double the tick rate.
     */
    private void updateControls(int state) {
        switch (state) {
            case STATE_IDLE:
            case STATE_PAUSED:
            case STATE_FINISHED:
                pauseButton.setVisibility(View.INVISIBLE);
                startInner.setVisibility(View.VISIBLE);
                startOuter.setVisibility(View.VISIBLE);
                reverseButton.setVisibility(View.INVISIBLE);
                handler.removeCallbacks(durationRunnable);
                handler.removeCallbacks(blinkRunnable);
                handler.removeCallbacks(progressRunnable);
                redDot.setVisibility(View.INVISIBLE);
                break;
            case STATE_RECORDING:
                pauseButton.setVisibility(View.VISIBLE);
                startInner.setVisibility(View.INVISIBLE);
                startOuter.setVisibility(View.INVISIBLE);
                reverseButton.setVisibility(View.INVISIBLE);
                handler.removeCallbacks(blinkRunnable);
                handler.post(blinkRunnable);
                handler.removeCallbacks(durationRunnable);
                handler.post(durationRunnable);
                handler.removeCallbacks(progressRunnable);
                handler.post(progressRunnable);
                break;
        }
    }

    /**
     * Combine video parts into a complete video and save.
     */
    private void combineVideos(final long duration) {
        // The output directory string is joined without a separator, so it must end with one for
        // the list file to land inside it.
        final String concatFile = getRecordController().getOutputDir() + "file.txt";
        final List<String> videoParts = getRecordController().getVideoPaths();

        // If the list file cannot be created, the method returns before any merging starts.
        boolean created = createFile(concatFile);
        if (!created) {
            return;
        }

        // write video parts to file
        writeConcatList(concatFile, videoParts);

        // output file
        final String format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // The merged file is named "video_" plus a yyyyMMdd_HHmmss timestamp in the default
        // locale, so files made at different seconds do not collide.
        final String videoPath = getRecordController().getOutputDir() + "video_" + format + ".mp4";

        // merge video part files
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                emit(subscriber);
            }

            public void emit(Subscriber<? super String> subscriber) {
                try {
                    // A single segment needs no merging, so it is moved to the final path by a
                    // rename.
                    if (videoParts.size() == 1) {
                        // there is only 1 part, simply rename it
                        File part = new File(videoParts.get(0));
                        part.renameTo(new File(videoPath));

                        subscriber.onNext(videoPath);
                        subscriber.onCompleted();
                    } else {
                        // Two or more segments are joined by Mp4Utils into videoPath; an
                        // IOException from it reaches the error callback below.
                        Mp4Utils.mergeVideos(videoParts, videoPath);

                        subscriber.onNext(videoPath);
                        subscriber.onCompleted();
                    }
                } catch (IOException e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).map(new Func1<String, List<LocalMedia>>() {

            @Override
            public List<LocalMedia> call(String s) {
                return createMedia(s);
            }

            public List<LocalMedia> createMedia(String path) {
                // add video to system gallery
                MediaScannerConnection.scanFile(Application.getInstance(),
                        new String[] { path }, null, null);

                // delete files
                deleteFiles(videoParts, concatFile);

                List<LocalMedia> mediaList = new ArrayList<>();
                LocalMedia media = new LocalMedia();
                // Prefers the duration read from the file. Example: 12.5 seconds becomes 12500 ms;
                // if the reading is 0 or less, the recorded milliseconds are used instead.
                float duration2 = Mp4Utils.getDuration2(path);
                if (duration2 > 0) {
                    media.setDuration((int) (duration2 * 1000));
                } else {
                    media.setDuration(duration);
                }
                media.setPath(path);
                // A single LocalMedia is built with id "-1" and type 1, and it is the only entry
                // in the returned list.
                media.setId(String.valueOf(-1L));
                media.setType(1);
                mediaList.add(media);

                Bitmap thumbnail = VideoThumbnailExtractor.extractCover(path,0,0);
                String localThumbPath = ImageFiles.getFrescoPath(path);
                // The cover frame is saved at JPEG-style quality 85 to the Fresco path, and the
                // thumbnail paths are set only if the save succeeded.
                boolean result = BitmapUtils.saveBitmap(thumbnail, localThumbPath, 85);
                if (result) {
                    media.setThumbnailPath(localThumbPath);
                    media.setBigThumbnailPath(localThumbPath);
                }
                return mediaList;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<LocalMedia>>() {
            @Override
            public void call(List<LocalMedia> mediaList) {
                onCombined(mediaList);
            }

            public void onCombined(List<LocalMedia> mediaList) {
                TipsToast.getInstance().showSuccessUnchecked(getResources().getString(R.string.article_video_combine_sucess));
                // The media list is posted before exitRecorder closes the screen; the completion
                // callback then dismisses the progress dialog.
                RxBus.getInstance().post(new MediaListEvent(1, true, mediaList, false));
                exitRecorder();
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onCombineError(throwable);
            }

            public void onCombineError(Throwable throwable) {
                // On a merge failure the dialog is dismissed and the activity stays open, with
                // recordState at FINISHED.
                dismissProgressDialog();
                TipsToast.getInstance().showError(getResources().getString(R.string.article_video_combine_fail));
            }
        }, new Action0() {
            @Override
            public void call() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Returns false only when deleting or creating throws; an existing file is deleted and
     * recreated, so a true result leaves an empty file.
     */
    private boolean createFile(String filePath) {
        boolean created = true;
        File framePathFile = new File(filePath);
        if (framePathFile.exists()) {
            try {
                framePathFile.delete();
                framePathFile.createNewFile();
            } catch (Exception e) {
                created = false;
            }
        } else {
            try {
                framePathFile.createNewFile();
            } catch (Exception e) {
                created = false;
            }
        }

        return created;
    }

    private void writeConcatList(String filePath, List<String> videoParts) {
        BufferedWriter writer = null;
        FileWriter fw = null;
        try {
            // The file opens in append mode, but createFile has just emptied it, so it lists only
            // this session's parts, one "file '<path>'" line each.
            fw = new FileWriter(filePath, true);
            writer = new BufferedWriter(fw);

            for (String part : videoParts) {
                writer.write("file '" + part + "'");
                writer.newLine();
            }
            writer.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void showExitDialog() {
        // The positive button dismisses the dialog and exits the recorder; the negative button
        // only dismisses it, so recording continues.
        new AlertDialog.Builder(this, R.style.Common_Dialog)
                .setTitle("提示")
                .setMessage(Application.getInstance().getString(R.string.article_recording_exit_tip))
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exitRecorder();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Lazily creates the single CameraManager; initViews calls this first, which is why
     * exitRecorder can use the field directly.
     */
    public CameraManager getRecordController() {
        if (recordController == null) {
            recordController = new CameraManager(0,this);
        }
        return recordController;
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the window goes away. Removing all handler callbacks
        // stops the three runnables, and then the recording is stopped and its videos are deleted.
        dismissProgressDialog();
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // stop recording and delete generated files
        getRecordController().stopRecording(true);
        getRecordController().deleteVideos();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the exit button: it asks for confirmation only once a recording has
        // started.
        if (getRecordController().getRecordStartTime() > 0) {
            showExitDialog();
        } else {
            exitRecorder();
        }
    }

    /**
     * Each deletion is guarded by an existence check, so paths that were already moved or removed
     * are skipped without error.
     */
    private void deleteFiles(List<String> videoParts, String concatFile) {
        File concat = new File(concatFile);
        if (concat.exists()) {
            concat.delete();
        }

        for (String path : videoParts) {
            File part = new File(path);
            if (part.exists()) {
                part.delete();
            }
        }
    }
    /**
     * The dialog is created once and reused; it cannot be cancelled, so Back does not hide it
     * while the merge runs.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.Common_Dialog);
            progressDialog.setMessage(getResources()
                    .getString(R.string.article_video_combine_ing));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Stops the recording and releases the camera before finishing; onDestroy later stops it again
     * and deletes the recorded videos.
     */
    private void exitRecorder() {
        recordController.stopRecording(true);
        recordController.release();
        finish();
    }
}
