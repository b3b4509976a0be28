/*
 * An ImageView for the full-size image pager. It fetches a picture through ImageLoader2 and, when
 * GIF support is on, plays it from a local file through LocalImageLoader. load records the URL and
 * tag, then loadImage asks ImageLoader2 for a result. A bitmap already in that result is shown at
 * once; otherwise a placeholder or progress layout stays up until a result arrives through load,
 * loadSized or cancel. Results are matched by tag: imageTag for a non-primary load, currentTag for
 * the latest request. needsReload, loadingFlag and wasLoading tie local playback to the attach
 * cycle, and callbacks added through setCallback run on any detach.
 */
package com.velbedex.jinri.module.exportedui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velbedex.base.network.http.model.ImageType;
import com.velbedex.base.network.http.request.PlainHttpRequest;
import com.velbedex.jinri.animation.ImageTranslateAnimation;
import com.velbedex.jinri.job.image.Callback;
import com.velbedex.jinri.job.image.CallbackRegistrar;
import com.velbedex.jinri.job.image.ImageLoader;
import com.velbedex.jinri.job.image.ImageLoader2;
import com.velbedex.jinri.job.image.local.decode.LocalImageLoader;
import com.velbedex.jinri.job.image.path.ImageFiles;
import com.velbedex.jinri.job.image.options.ImageOptions;
import com.velbedex.jinri.module.exportedui.ImagePagerAdapter.OnActionListener;
import com.velbedex.jinri.module.exportedui.ImagePagerAdapter.OnImageLoadListener;
import com.velbedex.jinri.module.exportedui.ImagePagerAdapter.OnPathSelectedListener;
import com.velbedex.jinri.module.main.channelbars.channels.drawable.ProgressArcDrawable;
import com.velbedex.jinri.utils.BitmapUtils;
import com.velbedex.jinri.utils.StringUtils;
import com.velbedex.jinri.utils.activitystack.ActivityStack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 大图浏览下ImageView的控件
 */
public class ImagePreviewView extends ImageView implements LocalImageLoader.Listener,
        CallbackRegistrar, ImageLoader {

    /**
     * Passed to ImageLoader2 as the group of each request.
     */
    protected String groupTag;
    protected PlainHttpRequest httpHandle;
    /**
     * Latest result from createRequest. The cancel button clears it.
     */
    protected ImageLoader2.ImageResult loadResult;
    protected ImageOptions loadOptions;
    /**
     * The URL whose local file tryLoadLocalFile and resumeLoad play. It is set by primary loads or
     * adopted from a cached result.
     */
    protected String currentUrl;
    /**
     * Tag of the most recent load. A result for another tag is handled only if it matches
     * imageTag.
     */
    protected Object currentTag;
    protected String pendingUrl;
    /**
     * Tag of the last non-primary load. A result with this tag and a bitmap is reported to
     * statusListener.
     */
    protected Object imageTag;
    /**
     * The placeholder is shown by loadImage only when this is non-null and placeholderResId is
     * non-zero.
     */
    protected ActivityStack placeholderMark;
    protected int placeholderResId;
    protected RelativeLayout normalProgressLayout;
    /**
     * True after a primary load. It enables progress-layout handling, and hideNormalProgress does
     * nothing while it is set.
     */
    protected boolean isPrimaryLoad;
    protected OnActionListener extraListener;
    protected ImageTranslateAnimation translateAnimation;
    protected StatusListener statusListener;
    protected OnPathSelectedListener callbackHolder;
    /**
     * True while LocalImageLoader has been started on a file. Every playback start sets it first,
     * so a second start is refused until cancelLoad or load clears it.
     */
    protected AtomicBoolean loadingFlag;
    protected ImageView roundProcessView;
    protected RelativeLayout progressLayout;
    protected boolean hasFinished;
    /**
     * Set once a currentTag result arrives. After that, imageTag results still reach
     * statusListener but no longer replace the bitmap.
     */
    protected boolean resultDelivered;
    protected boolean applyRounding;
    protected boolean supportGif;
    protected boolean forceReload;
    protected int orientation;
    protected int lastSizeHint;
    protected boolean isDetachedPending;
    protected boolean ignoreLoad;
    protected boolean paused;
    protected Context context;
    protected LocalImageLoader imageLoader = null;
    /**
     * True until the first attach. That first attach always tries local playback.
     */
    private boolean firstAttach;
    private ImageButton progressCancelButton;
    private String lastKey;
    /**
     * Must be true for tryLoadLocalFile to start playback. cancelLoad clears it.
     */
    private boolean needsReload;
    /**
     * Snapshot of loadingFlag taken at detach. It tells onAttachedToWindow whether playback was
     * cut off.
     */
    private Boolean wasLoading;
    /**
     * Callbacks that run, in insertion order, at the next detach or temporary detach.
     */
    private List<Callback> pendingCallbacks;
    private int fixWidth;
    private int fixHeight;
    private ScaleType resultScaleType;
    /**
     * -1 means no background; setResultBmp applies any other value.
     */
    private int resultBgColor;

    /**
     * Both constructors set identical defaults, so a new field must be initialised in each.
     */
    public ImagePreviewView(Context context) {
        super(context);

        this.firstAttach = true;
        this.needsReload = false;
        this.loadingFlag = new AtomicBoolean(false);
        this.hasFinished = false;
        this.paused = false;
        this.pendingCallbacks = new ArrayList<Callback>();
        this.applyRounding = false;
        this.supportGif = false;
        this.forceReload = false;
        this.placeholderMark = null;
        this.placeholderResId = 0;

        this.pendingUrl = null;
        this.imageTag = null;
        this.isPrimaryLoad = false;

        this.resultDelivered = false;
        this.currentUrl = null;
        this.currentTag = null;
        this.statusListener = null;
        this.imageLoader = null;
        this.extraListener = null;
        this.callbackHolder = null;
        this.httpHandle = null;
        this.wasLoading = false;
        this.fixWidth = 0;
        this.fixHeight = 0;
        this.resultScaleType = null;
        this.orientation = 0;
        this.lastSizeHint = 0;
        this.isDetachedPending = false;
        this.ignoreLoad = false;
        this.resultBgColor = -1;

        this.imageLoader = new LocalImageLoader();
        this.context = context;
    }

    public ImagePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.firstAttach = true;
        this.needsReload = false;
        this.loadingFlag = new AtomicBoolean(false);
        this.hasFinished = false;
        this.paused = false;
        this.pendingCallbacks = new ArrayList<Callback>();
        this.applyRounding = false;
        this.supportGif = false;
        this.forceReload = false;

        this.placeholderMark = null;
        this.placeholderResId = 0;

        this.pendingUrl = null;
        this.imageTag = null;
        this.isPrimaryLoad = false;
        this.resultDelivered = false;
        this.currentUrl = null;
        this.currentTag = null;
        this.statusListener = null;

        this.extraListener = null;
        this.callbackHolder = null;
        this.httpHandle = null;
        this.wasLoading = false;
        this.fixWidth = 0;
        this.fixHeight = 0;
        this.resultScaleType = null;
        this.orientation = 0;
        this.lastSizeHint = 0;
        this.isDetachedPending = false;
        this.ignoreLoad = false;
        this.resultBgColor = -1;

        this.imageLoader = new LocalImageLoader();

        this.context = context;
    }

    @Override
    public void setCallback(Callback callback) {
        if (callback != null) {
            pendingCallbacks.add(callback);
        }
    }

    @Override
    public void onStartTemporaryDetach() {

        super.onStartTemporaryDetach();

        runPendingCallbacks();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getResources().getConfiguration();
        this.wasLoading = this.loadingFlag.get();
        this.cancelLoadIfGif();
        this.runPendingCallbacks();
    }

    private void runPendingCallbacks() {
        // Callbacks are removed from the front, so they run in registration order. A callback
        // added during onDone also runs in this same loop.
        while (this.pendingCallbacks.size() > 0) {
            Callback callback = this.pendingCallbacks.remove(0);

            if (callback != null) {
                callback.onDone();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.isDetachedPending = false;
        this.orientation = getResources().getConfiguration().orientation;

        if (this.firstAttach || this.wasLoading) {
            needsReload = true;
            loadingFlag.set(false);
            tryLoadLocalFile();
        }

        this.firstAttach = false;
    }

    public void setNormalProgressBarLayout(
            RelativeLayout normalProgressBarLayout) {
        this.normalProgressLayout = normalProgressBarLayout;

    }

    private void hideNormalProgress() {
        // Only non-primary loads hide this layout. A primary load hides it at the start of load
        // instead.
        if (!isPrimaryLoad && normalProgressLayout != null
                && normalProgressLayout.getVisibility() != View.GONE) {
            normalProgressLayout.setVisibility(View.GONE);
        }

    }

    public void setRoundProcess(ImageView roundProcessView) {
        this.roundProcessView = roundProcessView;
    }

    public void setProgressBarCancelButton(ImageButton progressCancelButton) {
        this.progressCancelButton = progressCancelButton;
        if (progressCancelButton != null) {
            // Drops the held result and hides the progress layout. Nothing happens while no result
            // is held.
            this.progressCancelButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (loadResult != null) {
                        loadResult = null;
                        if (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE)
                            progressLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public void setProgressBarLayout(RelativeLayout progressBarLayout) {
        this.progressLayout = progressBarLayout;
        if (progressBarLayout != null) {
            progressBarLayout.setVisibility(View.GONE);
        }
    }

    public boolean isSupportGif() {
        return supportGif;
    }

    public void setSupportGif(boolean supportGif) {
        // Playback is stopped before the flag changes, because cancelLoadIfGif acts only while
        // supportGif is still true.
        if (!supportGif)
            this.cancelLoadIfGif();
        this.supportGif = supportGif;
    }

    /**
     * A primary load records the URL, stops any local playback and hides the normal progress
     * layout. A non-primary load records the URL and tag for imageTag matching. A null extra
     * becomes "", so callbacks compare against a non-null tag. Returns true when nothing could be
     * shown yet.
     */
    public synchronized boolean load(String url,
                                     ImageType imageType, Object extra, ActivityStack placeholderMark,
                                     int placeholderResId, boolean isPrimaryLoad) {
        if (extra == null) {
            extra = "";
        }

        if (isPrimaryLoad) {

            this.forceReload = isPrimaryLoad;
            this.resultDelivered = false;
            this.currentUrl = url;
            this.isPrimaryLoad = isPrimaryLoad;
            this.cancelLoad();

            if (this.normalProgressLayout != null)
                this.normalProgressLayout.setVisibility(View.GONE);

        } else {
            this.pendingUrl = url;
            this.imageTag = extra;
        }

        this.currentTag = extra;
        this.placeholderMark = placeholderMark;
        this.placeholderResId = placeholderResId;

        // Clears the flag so that tryLoadLocalFile inside loadImage can start playback again.
        this.loadingFlag.set(false);
        return loadImage(imageType, url, extra);
    }

    public synchronized Object getImageTag() {
        return this.imageTag;
    }

    public StatusListener getStatusListener() {
        return statusListener;
    }

    public void setStatusListener(StatusListener statusListener) {
        this.statusListener = statusListener;
    }

    protected boolean tryLoadLocalFile() {

        if (this.needsReload && this.currentUrl != null
                && this.loadingFlag.get() == false) {

            String path = null;

            if (this.currentUrl.startsWith("file://"))
                path = this.currentUrl.replace("file://", "");
            else
                path = ImageFiles.getImagePath(this.currentUrl);

            if (new File(path).exists()) {
                bindAndHideProgress();

                this.loadingFlag.set(true);
                return this.imageLoader.load(path, true);
            }
        }

        return false;
    }

    public void setFixSize(int width, int height) {
        this.fixWidth = width;
        this.fixHeight = height;
    }

    public void setGroupTag(String groupTag) {
        this.groupTag = groupTag;
    }

    /**
     * With GIF support, a playable local file skips the network and returns false; otherwise the
     * request falls back to SMALL_IMAGE. High priority needs GIF support, a primary load and a
     * progress layout together.
     */
    protected boolean loadImage(ImageType imageType, String url, Object tag) {
        if (supportGif && imageLoader.isEnabled()) {
            if (tryLoadLocalFile())
                return false;

            imageType = ImageType.SMALL_IMAGE;
        }

        boolean isHighPriority = supportGif && isPrimaryLoad
                && progressLayout != null;

        // Both sizes must be positive. They are written into the shared loadOptions, so later
        // requests reuse them, and a later zero size does not reset fixedSize.
        if (fixWidth > 0 && fixHeight > 0) {
            if (loadOptions == null)
                loadOptions = new ImageOptions();

            loadOptions.height = fixHeight;
            loadOptions.width = fixWidth;
            loadOptions.fixedSize = true;
        }

        loadResult = createRequest(url, tag, imageType, isHighPriority);

        if (loadResult != null && (loadResult.getBitmap() != null)) {
            setResultBmp(loadResult.getBitmap());
        } else if (placeholderMark != null && placeholderResId != 0) {
            setImageResource(placeholderResId);
        } else {
            if (supportGif && isPrimaryLoad && progressLayout != null) {
                // A result reporting quality 101 hides the progress layout; any other result, or
                // none, shows it.
                if (loadResult != null
                        && loadResult.getQuality() == 101) {

                    progressLayout.setVisibility(View.GONE);
                } else
                    progressLayout.setVisibility(View.VISIBLE);
            }

            return true;
        }

        return false;
    }

    protected ImageLoader2.ImageResult createRequest(String url, Object tag,
                                                     ImageType imageType, boolean isHighPriority) {

        // This view is passed for both listener parameters. The load, loadSized and cancel methods
        // below are where results arrive.
        return ImageLoader2.getInstance()
                .load(url, tag, groupTag,
                        ImageLoader2.convertImageType(imageType),
                        isHighPriority, false, this, loadOptions,
                        this);
    }

    /**
     * Sets the bitmap config for this and later requests, creating loadOptions if needed.
     */
    public void setRGB(Bitmap.Config rgb) {
        if (loadOptions == null)
            loadOptions = new ImageOptions();

        loadOptions.config = rgb;
    }

    public void setResultScaleType(ScaleType resultScaleType) {
        this.resultScaleType = resultScaleType;
    }

    public void setResultBgColor(int bgColor) {
        resultBgColor = bgColor;
    }

    /**
     * Any exception while setting the bitmap, including from rounding, is printed and the current
     * image stays.
     */
    protected void setResultBmp(Bitmap bmp) {
        try {
            hideNormalProgress();
            if (applyRounding) {
                setImageBitmap(BitmapUtils.toRoundBitmap(bmp));
            } else {
                setImageBitmap(bmp);
            }


            if (resultScaleType != null) {
                setScaleType(resultScaleType);
            }

            // Any value other than -1 is applied, so the -1 default leaves the background
            // unchanged.
            if (resultBgColor != -1)
                setBackgroundColor(resultBgColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets CENTER_INSIDE directly and ignores resultScaleType and resultBgColor.
     */
    public void setDefaultBmp(Bitmap bmp, int backgroundColor) {
        setScaleType(ScaleType.CENTER_INSIDE);
        setImageBitmap(bmp);
        setBackgroundColor(backgroundColor);
    }

    public void resumeLoad() {
        this.needsReload = this.supportGif;

        if (this.supportGif && this.currentUrl != null
                && this.loadingFlag.getAndSet(true) == false) {

            String imagePath = ImageFiles.getImagePath(this.currentUrl);

            if (new File(imagePath).exists()) {

                bindAndHideProgress();

                this.imageLoader.load(imagePath, true);

            } else {
                this.loadingFlag.set(false);
            }
        }
    }

    /**
     * Does nothing unless GIF support is on. Otherwise it blocks restarts until needsReload is set
     * again.
     */
    public void cancelLoad() {
        if (supportGif) {
            this.needsReload = false;
            this.loadingFlag.set(false);
            this.imageLoader.stop();
        }
    }

    private void bindAndHideProgress() {
        // The listener is attached before each playback, so frames arrive at onImageLoaded.
        this.imageLoader.setListener(this);

        if (progressLayout != null) {
            this.progressLayout.setVisibility(View.GONE);
        }
    }

    public void cancelLoadIfGif() {
        if (supportGif) {
            this.cancelLoad();
        }
    }

    @Override
    public void onImageLoaded(Bitmap bitmap, int quality, int state) {
        // State 1 stops playback and clears the flags, but the bitmap delivered with it is still
        // shown.
        if (state == 1)
            cancelLoad();

        setImageBitmap(bitmap);
    }

    @Override
    public void onLoadCancelled() {
    }

    @Override
    public void onLoadRetry(int retryCount) {
    }

    // 结果来自缓存且还没有大图地址时，记录该地址并改为居中裁剪显示
    private void applyCenterCropIfNeeded(ImageLoader2.ImageResult result) {
        // Adopts the cached result's URL and enables the local loader, so later tryLoadLocalFile
        // or resumeLoad can play its file.
        if (result.getFromCache() && StringUtils.isEmpty((CharSequence) currentUrl)) {
            currentUrl = result.getUrl();
            forceReload = true;
            needsReload = true;
            isPrimaryLoad = true;
            setScaleType(ScaleType.CENTER_CROP);
            if (imageLoader != null) {
                imageLoader.setEnabled(true);
            }
            if (normalProgressLayout != null)
                normalProgressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void load(ImageLoader2.ImageResult result) {
        if (result != null) {
            // Runs first because it may set currentUrl, which the local-file check in the second
            // branch needs.
            applyCenterCropIfNeeded(result);
            Bitmap bitmap = result.getBitmap();
            Object tag = result.getTag();
            String filePath = result.getFilePath();
            ImageType imageType = ImageType.SMALL_IMAGE;

            // A non-primary load sets imageTag and currentTag to the same value, so its bitmap
            // result takes this branch.
            if (imageTag != null && imageTag.equals(tag) && bitmap != null) {
                if (statusListener != null) {
                    statusListener
                            .onStatusLoaded(this, imageType, tag, bitmap, filePath);
                }

                if (!resultDelivered) {
                    setResultBmp(bitmap);
                }
            } else if (currentTag != null && currentTag.equals(tag)) {
                resultDelivered = true;

                // With GIF support, a playable local file replaces the decoded bitmap; otherwise
                // the bitmap is shown.
                if (!supportGif || !tryLoadLocalFile()) {
                    setResultBmp(bitmap);
                }

                if (isPrimaryLoad && progressLayout != null) {
                    progressLayout.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public void cancel(ImageLoader2.ImageResult request) {
        Object tag = request.getTag();
        ImageType imageType = ImageType.SMALL_IMAGE;

        if (startListener != null) {
            startListener.onImageLoad(imageType, tag);
        }

        if (statusListener != null) {
            statusListener
                    .onStatusCode(this, imageType, tag, 102);
        }

        if (placeholderMark != null) {
            setImageResource(placeholderResId);
        }

        if (isPrimaryLoad
                && progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadSized(ImageLoader2.ImageResult result, int total,
                          int done) {
        Object tag = result.getTag();
        ImageType imageType = ImageType.SMALL_IMAGE;

        if (statusListener != null) {
            statusListener.onStatusProgress(this, imageType, tag,
                    total, done);
        }

        if (currentTag != null
                && currentTag.equals(tag)) {

            if (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE) {
                if (roundProcessView != null) {
                    ProgressArcDrawable d = (ProgressArcDrawable) roundProcessView
                            .getDrawable();
                    d.setLevel(Math.round((float) done / total * 10000));
                }
            }

        }
    }

    /**
     * Receives status codes, download progress and loaded bitmaps with their file paths. The type
     * reported is always SMALL_IMAGE.
     */
    public interface StatusListener {
        void onStatusCode(ImagePreviewView imageView, ImageType imageType,
                          Object extra, int code);

        void onStatusProgress(ImagePreviewView smartImageView,
                              ImageType imageType, Object extra,
                              int targetSize, int currentSize);

        void onStatusLoaded(ImagePreviewView smartImageView,
                            ImageType imageType, Object extra, Bitmap data, String bigPicPath);
    }

    private OnImageLoadListener startListener = null;
}
