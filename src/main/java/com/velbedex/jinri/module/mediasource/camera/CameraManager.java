/*
 * Drives the legacy android.hardware.Camera API in two modes: cameraMode 1 takes still pictures,
 * and any other value records video. setPreview must run before open, because open reads the
 * TextureView's size and binds the SurfaceTexture. open picks the camera with the current facing
 * and sets focus mode, sizes from chooseSize and, for video, a CamcorderProfile.
 * autoFocusAndRecord focuses and then starts a MediaRecorder writing a numbered mp4 segment, which
 * is appended to videoPaths; stopRecording tears the recorder down and reconnects the camera. The
 * segment indexes and recordedMillis feed getRecordedSeconds, and deleteVideos removes the files
 * and resets that bookkeeping.
 */
package com.velbedex.jinri.module.mediasource.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.TextureView;

import com.velbedex.jinri.module.pubarticle.videocompress.Mp4Utils;
import com.velbedex.jinri.module.pubarticle.videocompress.VideoCompressConfig;
import com.velbedex.jinri.system.Application;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class CameraManager {
    private Camera camera = null;
    private SurfaceTexture surfaceTexture;
    private TextureView textureView;
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private ArrayList<String> videoPaths = new ArrayList<>();
    private CamcorderProfile camcorderProfile = null;
    /**
     * Orientation hint in degrees given to MediaRecorder when the back camera records; the front
     * camera uses a fixed 270 instead.
     */
    private int rotation = 90;
    private int rotationHint = 0;
    private RecordListener recordListener = null;
    private String TAG = "CameraManager";
    /**
     * Start times of -1 mark that no recording has begun yet; stopRecording only adds to
     * pausedMillis once recordStartTime is positive.
     */
    public CameraManager(int cameraMode, Context context) {
        this.cameraMode = cameraMode;
        this.context = context;
        startTime = -1;
        recordStartTime = -1;
        pausedMillis = 0;
    }
    public void open() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Only the first camera whose facing matches is tried; the loop breaks after that attempt
        // whether or not Camera.open succeeded.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == cameraFacing) {
                try {
                    camera = Camera.open(i);
                    if (recordListener != null) {
                        Application.getInstance().postTask(new Runnable() {
                            @Override
                            public void run() {
                                recordListener.onRecordStop();
                            }
                        });
                    }
                } catch (Exception e) {
                    // A failed open leaves camera null, so the configuration block below is
                    // skipped and later calls that check camera do nothing.
                    e.printStackTrace();
                    if (recordListener != null) {
                        Application.getInstance().postTask(new Runnable() {
                            @Override
                            public void run() {
                                recordListener.onRecordStart();
                            }
                        });
                    }
                }
                break;
            }
        }
        if (camera != null) {
            try {
                Camera.Parameters param = camera.getParameters();
                // In photo mode the JPEG rotation is set to the sensor's mounting orientation,
                // while the on-screen preview is always turned 90 degrees.
                if (cameraMode == 1) {
                    param.setRotation(cameraInfo.orientation);
                }
                camera.setDisplayOrientation(90);
                List<Camera.Size> outputSizes = param.getSupportedPreviewSizes();
                Camera.Size maxDisplaySize = null;
                if (cameraMode == 1) {
                    // Picture sizes are matched against preview sizes, so the size chosen can be
                    // used for both the picture and the preview set just below.
                    maxDisplaySize = chooseSize(param.getSupportedPictureSizes(), outputSizes, textureView.getWidth(), textureView.getHeight());
                    if (param.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    } else if(param.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    }
                    List<Integer> formats = param.getSupportedPictureFormats();
                    if (formats.contains(ImageFormat.JPEG)) {
                        param.setPictureFormat(ImageFormat.JPEG);
                    }
                    param.setPictureSize(maxDisplaySize.width, maxDisplaySize.height);
                    param.setPreviewSize(maxDisplaySize.width, maxDisplaySize.height);
                } else {
                    // The shared profile gets the configured video bitrate and frame rate, 64
                    // kbit/s audio (1024 * 64 = 65536) and H.264/AAC codecs. It is then stored for
                    // startRecording to use.
                    CamcorderProfile profile = VideoCompressConfig.getCamcorderProfile();
                    maxDisplaySize = chooseSize(param.getSupportedVideoSizes(), outputSizes, textureView.getWidth(), textureView.getHeight());
                    if (param.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    } else if(param.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    }
                    profile.videoBitRate = VideoCompressConfig.getBitrate();
                    profile.audioBitRate = 1024 * 64;
                    profile.videoFrameRate = VideoCompressConfig.getFrameRate();
                    profile.videoCodec = MediaRecorder.VideoEncoder.H264;
                    profile.audioCodec = MediaRecorder.AudioEncoder.AAC;
                    setCamcorderProfile(profile);
                    param.setPreviewSize(maxDisplaySize.width, maxDisplaySize.height);
                }
                camera.setParameters(param);
                camera.setPreviewTexture(surfaceTexture);
            } catch (IOException ex) {
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * True only when the device reports exactly one camera.
     */
    public boolean hasSingleCamera() {
        int cnt = Camera.getNumberOfCameras();
        return cnt == 1;

    }

    /**
     * Must be called before open, which reads the view's current width and height to choose a
     * size.
     */
    public void setPreview(SurfaceTexture surface, TextureView textureView) {
        this.surfaceTexture = surface;
        this.textureView = textureView;
    }

    /**
     * Stops the preview before releasing; camera is then null, so further calls do nothing.
     */
    public void release() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void restartPreview() {
        if (camera != null) {
            camera.stopPreview();
            camera.startPreview();
        }
    }

    public boolean isBackCamera() {
        return cameraFacing == CameraInfo.CAMERA_FACING_BACK;
    }

    public void useBackCamera() {
        cameraFacing = CameraInfo.CAMERA_FACING_BACK;
    }

    public void useFrontCamera() {
        cameraFacing = CameraInfo.CAMERA_FACING_FRONT;
    }

    public CamcorderProfile getCamcorderProfile() {
        return camcorderProfile;
    }

    public CameraManager setCamcorderProfile(CamcorderProfile camcorderProfile) {
        this.camcorderProfile = camcorderProfile;
        return this;
    }

    /**
     * Flips the facing, then fully reopens the camera with that facing. restartPreview stops and
     * starts the preview so it begins on the new camera.
     */
    public void switchCamera() {
        if (cameraFacing == CameraInfo.CAMERA_FACING_BACK) {
            useFrontCamera();
        } else if(cameraFacing == CameraInfo.CAMERA_FACING_FRONT) {
            useBackCamera();
        }
        release();
        open();
        restartPreview();
    }

    /**
     * Photo mode uses the public Pictures directory and video mode the public Movies directory,
     * each with a jinri subfolder. The result of mkdirs is not checked, and the returned path ends
     * in a slash so file names can be appended.
     */
    public String getOutputDir() {
        String name = "";
        if (cameraMode == 1) {
            name = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/jinri/";
        } else {
            name = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/jinri/";
        }
        File rootDir = new File(name);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        return name;
    }

    public ArrayList<String> getVideoPaths() {
        return videoPaths;
    }

    private int cameraMode;
    private Context context;

    public interface RecordListener {
        void onRecordStart();
        void onRecordStop();
    }
    /**
     * Emits exactly one boolean and then completes: true only when focusing succeeded and
     * startRecording returned true. The emission happens inside the autofocus callback, or at once
     * when autoFocus reports success without focusing.
     */
    public Observable<Boolean> autoFocusAndRecord(final boolean record) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean isFocus, Camera camera) {
                        if (isFocus) {
                            if (startRecording(record)) {
                                subscriber.onNext(true);
                                subscriber.onCompleted();
                            } else {
                                subscriber.onNext(false);
                                subscriber.onCompleted();
                            }
                        } else {
                            subscriber.onNext(false);
                            subscriber.onCompleted();
                        }
                    }
                });
            }
        });
    }

    private MediaRecorder mediaRecorder;
    private boolean recording;
    /**
     * The camera must be unlocked before MediaRecorder can use it, and the audio and video sources
     * must be set before setProfile. A failure in prepare or start deletes every segment recorded
     * so far, not only the new one.
     */
    private boolean startRecording(boolean cameraCanMove) {
        if (camera != null) {
            recording = true;
            mediaRecorder = new MediaRecorder();
            try {
                camera.unlock();
            } catch (Exception ex) {
                ex.printStackTrace();
                mediaRecorder.release();
                mediaRecorder = null;
                recording = false;
                return false;
            }
            mediaRecorder.setCamera(camera);
            if (isBackCamera()) {
                mediaRecorder.setOrientationHint(rotation);
            } else {
                mediaRecorder.setOrientationHint(270);
            }
            mediaRecorder.setAudioSource(0);
            mediaRecorder.setVideoSource(1);
            mediaRecorder.setProfile(getCamcorderProfile());
            // Segments are named by how many came before: the first is 0.mp4 and the third is
            // 2.mp4. currentIndex then points at the path just added.
            String outputPath = getOutputDir() + videoPaths.size() + ".mp4";
            mediaRecorder.setOutputFile(outputPath);
            videoPaths.add(outputPath);
            currentIndex = videoPaths.size() - 1;
            try {
                mediaRecorder.prepare();
            } catch (Exception ex) {
                ex.printStackTrace();
                stopRecording(false);
                deleteVideos();
                return false;
            }
            try {
                mediaRecorder.start();
                // recordStartTime is set only after start succeeds, so getRecordedSeconds measures
                // from the moment the recorder is really running.
                recordStartTime = System.currentTimeMillis();
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                stopRecording(true);
                deleteVideos();
                return false;
            }
        }
        return false;
    }

    /**
     * With save false, the time since recordStartTime is added to pausedMillis. For example,
     * starting at 1000 and stopping at 4000 adds 3000. Errors from stop are swallowed; the
     * recorder is always reset and released, and the camera reconnected so it can be used again
     * after the unlock in startRecording.
     */
    public void stopRecording(boolean save) {
        recording = false;
        if (mediaRecorder != null) {
            try {
                mediaRecorder.setOnErrorListener(null);
                mediaRecorder.setOnInfoListener(null);
                mediaRecorder.setPreviewDisplay(null);
                if (!save) {
                    startTime = System.currentTimeMillis();
                    if (recordStartTime > 0 && startTime > 0 && startTime > recordStartTime) {
                        pausedMillis += startTime - recordStartTime;
                    }
                }
                mediaRecorder.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    mediaRecorder.reset();
                    mediaRecorder.release();
                    mediaRecorder = null;
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }

                try {
                    camera.reconnect();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private long startTime;
    /**
     * Emits one boolean, whether focusing succeeded, and then completes; no recording is started.
     */
    public Observable<Boolean> autoFocusObservable() {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean isFocus, Camera camera) {
                        if (isFocus) {
                            subscriber.onNext(true);
                            subscriber.onCompleted();
                        } else {
                            subscriber.onNext(false);
                            subscriber.onCompleted();
                        }
                    }
                });
            }
        });
    }

    /**
     * Only the JPEG callback is supplied; the shutter and raw callbacks are null.
     */
    public void takePicture(Camera.PictureCallback callback) {
        if (camera != null) {
            camera.takePicture(null, null, callback);
        }
    }

    /**
     * Sorts sizes in place by width, widest first, then returns the first size whose width/height
     * ratio is within 0.1 of the target and which also appears in supportedSizes. If none
     * qualifies, it returns the widest size found in supportedSizes, or null when there is none.
     * Example: a 1080 x 1920 view gives a target of 0.5625, so a 1920 x 1080 size (about 1.78)
     * fails the ratio test and the fallback loop decides.
     */
    public static Camera.Size chooseSize(List<Camera.Size> sizes, List<Camera.Size> supportedSizes, int width, int height) {
        double desiredAspectRatio = (double) width / (double) height;

        // 如果采样点没有，则从支持采样点里取
        if (sizes == null) {
            sizes = supportedSizes;
        }

        Collections.sort(sizes, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareSizes((Camera.Size) lhs, (Camera.Size) rhs);
            }

            private int compareSizes (Camera.Size lhs, Camera.Size rhs) {
                return rhs.width - lhs.width;
            }
        });

        Camera.Size bestSize = null;
        // 遍历找到支持的和比例匹配的尺寸
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / (double) size.height;
            // 过滤不满足的比例
            if (Math.abs(ratio - desiredAspectRatio) > 0.1) {
                continue;
            }


                // 选择最优的尺寸
                if (Math.abs(size.height - height) < Double.MAX_VALUE) {
                    if (supportedSizes.contains(size)) {
                        double minDiff = Math.abs(size.height - height);
                        bestSize = size;
                        break;
                    }
                }
            }


        //如果没有比例匹配的尺寸，则取第一个支持的尺寸
        if (bestSize == null) {
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - height) < Double.MAX_VALUE) {
                    if (supportedSizes.contains(size)) {
                        double minDiff = Math.abs(size.height - height);
                        bestSize = size;
                        break;
                    }
                }
            }
        }
        return bestSize;
    }

    /**
     * The list is replaced rather than cleared, so a list obtained earlier from getVideoPaths
     * still holds the old paths. lastIndex and recordedMillis are reset; currentIndex and
     * pausedMillis are not.
     */
    public void deleteVideos() {
        for (String path : videoPaths) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
        videoPaths = new ArrayList<>();
        lastIndex = -1;
        recordedMillis = 0;
    }

    /**
     * A real autofocus runs only when the focus mode is FOCUS_MODE_AUTO. In a continuous mode, or
     * with no open camera, the callback is told success at once with a null camera. Any throwable
     * is reported as failure.
     */
    public void autoFocus(final Camera.AutoFocusCallback callback) {
        try {
            if (camera != null && camera.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera focusedCamera) {
                        callback.onAutoFocus(success, focusedCamera);
                    }
                });
            } else {
                callback.onAutoFocus(true,null);
            }
        } catch (Throwable e) {
            if (callback != null) {
                callback.onAutoFocus(false, camera);
            }
        }
    }

    public long getRecordStartTime() {
        return recordStartTime;
    }

    private long recordStartTime;
    /**
     * When currentIndex is not exactly one past lastIndex, the previous segment's duration, times
     * 1000, is added to recordedMillis once, and lastIndex catches up. Example: a 5 s first
     * segment and 2.5 s into the second give 5000 + 2500 ms, which returns 7. The result is whole
     * seconds, floored at 0.
     */
    public long getRecordedSeconds() {
        if (currentIndex - lastIndex != 1) {
            recordedMillis += Mp4Utils.getDuration2(videoPaths.get(currentIndex - 1))*1000;
            lastIndex = currentIndex - 1;
        }
        long millis = recordedMillis + (System.currentTimeMillis() - recordStartTime);
        long pausedBasedMillis = System.currentTimeMillis() - recordStartTime + pausedMillis;
        return millis > 0 ? (millis / 1000) : 0;
    }

    public long getRecordedMillis() {
        return recordedMillis;
    }

    private int currentIndex = 0;
    private int lastIndex = -1;
    /**
     * Summed length of the segments recorded before the current one, built up lazily by
     * getRecordedSeconds.
     */
    private int recordedMillis = 0;
    private long pausedMillis;

    /**
     * Returns this so the call can be chained.
     */
    public CameraManager setRecordListener(RecordListener listener) {
        recordListener = listener;
        return this;
    }
}
