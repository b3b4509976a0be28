/*
 * Loads images by URL through an image pipeline and hands the outcome to an ImageLoader callback
 * inside an ImageResult. loadDecoded builds a request from the options and fetches a decoded
 * image. If the pipeline already has a result, the ImageResult is filled before returning;
 * otherwise a subscriber fills it once the fetch finishes and posts callback.load through
 * Application.postTask. handleResult decides who closes the image reference: a CallbackRegistrar
 * gets a holder that closes it on onDone, and without a registrar it is closed at once.
 * loadFromDisk reports the pipeline's on-disk file path, fetching into the disk cache first when
 * that file is absent. The class is used as a lazily created singleton.
 */
package com.velbedex.jinri.job.image;

import android.graphics.Bitmap;
import android.net.Uri;

import com.velbedex.base.network.http.model.ImageType;
import com.velbedex.fresco.common.executors.UiThreadImmediateExecutorService;
import com.velbedex.fresco.common.references.CloseableReference;
import com.velbedex.fresco.datasource.BaseDataSubscriber;
import com.velbedex.fresco.datasource.DataSource;
import com.velbedex.fresco.drawee.backends.pipeline.Fresco;
import com.velbedex.fresco.imagepipeline.common.ImageDecodeOptions;
import com.velbedex.fresco.imagepipeline.common.Priority;
import com.velbedex.fresco.imagepipeline.common.ResizeOptions;
import com.velbedex.fresco.imagepipeline.core.ImagePipelineFactory;
import com.velbedex.fresco.imagepipeline.image.CloseableAnimatedImage;
import com.velbedex.fresco.imagepipeline.image.CloseableImage;
import com.velbedex.fresco.imagepipeline.image.CloseableStaticBitmap;
import com.velbedex.fresco.imagepipeline.request.ImageRequest;
import com.velbedex.fresco.imagepipeline.request.ImageRequestBuilder;
import com.velbedex.jinri.job.fetch.FetchExecutors;
import com.velbedex.jinri.job.image.options.ImageOptions;
import com.velbedex.jinri.job.image.utils.BitmapUtils;
import com.velbedex.jinri.job.jobqueue.JobPriority;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.StringUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

public class ImageLoader2 {

    /**
     * Private so the single shared instance can only come from getInstance.
     */
    private ImageLoader2() {

    }

    /**
     * Non-static inner class, so every instance keeps a reference to the loader. It carries the
     * request identity from construction, plus outcomes (bitmap, file path, reference, fromCache)
     * that handleResult or loadFromDisk fill in later, possibly after the object was already
     * returned to the caller.
     */
    public class ImageResult {
        private Bitmap bitmap;
        private DataSource dataSource;
        /**
         * Starts at 100, and nothing in this class changes it.
         */
        private int quality = 100;
        /**
         * Set by handleResult. When no registrar was supplied, the reference stored here has
         * already been closed by then.
         */
        private CloseableReference<CloseableImage> reference;
        private String filePath;
        /**
         * Set to true by handleResult only when the decoded image is a CloseableAnimatedImage.
         */
        private boolean fromCache;

        public void setDataSource(DataSource dataSource) {
            this.dataSource = dataSource;
        }

        public boolean getFromCache() {
            return fromCache;
        }

        public void setFromCache(boolean fromCache) {
            this.fromCache = fromCache;
        }

        /**
         * Every caller in this class passes a null bitmap. The callback is held through a
         * WeakReference so the result does not keep the ImageLoader reachable, and a null callback
         * leaves the field null.
         */
        public ImageResult(Bitmap bitmap, String url, Object tag, String sizeKey, String cacheKey,
                           ImageRequest.ImageType imageType, ImageLoader callback) {
            this.bitmap = bitmap;
            this.url = url;
            this.tag = tag;
            this.sizeKey = sizeKey;
            this.cacheKey = cacheKey;
            this.imageType = imageType;
            if (callback != null) {
                this.callback = new WeakReference<ImageLoader>(callback);
            }
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getUrl() {
            return url;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public Object getTag() {
            return tag;
        }

        public int getQuality() {
            return quality;
        }

        private WeakReference<ImageLoader> callback;

        private String url;
        private Object tag;

        /**
         * cacheKey comes from buildCacheKey. sizeKey and imageType are stored as the caller passed
         * them.
         */
        private String cacheKey;
        private String sizeKey;
        private ImageRequest.ImageType imageType;

        public void setReference(CloseableReference<CloseableImage> reference) {
            this.reference = reference;
        }
    }

    /**
     * Uses MEDIUM priority, no progress reporting, continue-last enabled, file path lookup on, no
     * options, no custom tag and no auto-rotate, with a null sizeKey.
     */
    public ImageResult load(String imageUrl, Object tag,
                            ImageRequest.ImageType imageType, ImageLoader callback, CallbackRegistrar registrar) {
        return loadDecoded(imageUrl, tag, null, imageType, JobPriority.MEDIUM, false, true, true, callback, null, false, registrar, "", false);
    }

    /**
     * Same defaults as the shortest overload, except that the caller chooses sizeKey, progress
     * reporting, file path lookup and options.
     */
    public ImageResult load(String imageUrl, Object tag, String sizeKey,
                            ImageRequest.ImageType imageType, boolean showProgress, boolean needFilePath, ImageLoader callback, ImageOptions imageOptions, CallbackRegistrar registrar) {
        return loadDecoded(imageUrl, tag, sizeKey, imageType, JobPriority.MEDIUM, showProgress, true, needFilePath, callback, imageOptions, false, registrar, "", false);
    }

    /**
     * Identical to the overload above, plus control over auto-rotation.
     */
    public ImageResult load(String imageUrl, Object tag, String sizeKey,
                            ImageRequest.ImageType imageType, boolean showProgress, boolean needFilePath, ImageLoader callback, ImageOptions imageOptions, CallbackRegistrar registrar, boolean autoRotate) {
        return loadDecoded(imageUrl, tag, sizeKey, imageType, JobPriority.MEDIUM, showProgress, true, needFilePath, callback, imageOptions, false, registrar, "", autoRotate);
    }

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a reference to a partly constructed instance.
     */
    private static volatile ImageLoader2 instance;

    /**
     * The outer check skips locking once the instance exists. The inner check under the class lock
     * stops two racing threads from each creating one.
     */
    public static ImageLoader2 getInstance() {
        if (instance == null) {
            synchronized (ImageLoader2.class) {
                if (instance == null) {
                    instance = new ImageLoader2();
                }
            }
        }
        return instance;
    }

    /**
     * Maps any int priority onto three levels by comparing it with JobPriority.MEDIUM: below gives
     * LOW, above gives HIGH, equal gives MEDIUM. For example, MEDIUM + 1 becomes HIGH however
     * large the gap.
     */
    private Priority toPriority(int priority) {
        return priority < JobPriority.MEDIUM ? Priority.LOW :
                priority > JobPriority.MEDIUM ? Priority.HIGH :
                        Priority.MEDIUM;
    }

    /**
     * Only SMALL_IMAGE maps to SMALL. Every other value, null included, maps to DEFAULT.
     */
    public static ImageRequest.ImageType convertImageType(com.velbedex.base.network.http.model.ImageType imageType) {
        if (com.velbedex.base.network.http.model.ImageType.SMALL_IMAGE == imageType) {
            return ImageRequest.ImageType.SMALL;
        } else {
            return ImageRequest.ImageType.DEFAULT;
        }
    }

    /**
     * Returns null for a null or empty URL, and otherwise always returns an ImageResult. On the
     * synchronous path that result is filled before return and callback.load is not called, so
     * callers must read the returned object. On the asynchronous path it is filled later and
     * callback.load receives that same object.
     */
    public ImageResult loadDecoded(String imageUrl, Object tag, String sizeKey,
                                   ImageRequest.ImageType imageType, int priority, boolean showProgress, boolean isContinueLastEnabled, boolean needFilePath, ImageLoader callback, final ImageOptions imageOptions, boolean loadLowDisk, CallbackRegistrar registrar, String customizeTag, boolean autoRotate) {
        //init fresco
        FrescoInitializer.initialize();
        // Initialization runs before the URL check, so it happens even for empty URLs.
        if (null == imageUrl || "".equals(imageUrl)) {
            return null;
        }

        String cacheKey = buildCacheKey(imageUrl, imageOptions);
        Uri uri = Uri.parse(imageUrl);
        final Priority requestPrio = toPriority(priority);

        //create imageRequest
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
        // Resizing applies when either dimension is nonzero. A 0 x 0 options object leaves the
        // size unchanged, although it can still request processing.
        if (null != imageOptions && (imageOptions.width != 0 || imageOptions.height != 0)) {
            imageRequestBuilder.setResizeOptions(new ResizeOptions(imageOptions.width, imageOptions.height));
        }

        // An empty tag is not set. The same customizeTag is later passed to handleResult for the
        // file path lookup.
        if (!StringUtils.isEmpty(customizeTag)) {
            imageRequestBuilder.setCustomizeTag(customizeTag);
        }

        ImageRequest imageRequest = imageRequestBuilder.setImageDecodeOptions(ImageDecodeOptions.defaults())
                .setImageType(imageType)
                .setRequestPriority(requestPrio)
                .setmIsContinueLastEnabled(isContinueLastEnabled)
                .setAutoRotateEnabled(autoRotate)
                .setmShowProcess(showProgress)
                .build();


        //fetch image
        final DataSource<CloseableReference<CloseableImage>> dataSourceDecoded = Fresco.getImagePipeline().fetchDecodedImage(imageRequest, null);
        ImageResult imageResult = new ImageResult(null, imageUrl, tag, sizeKey, cacheKey, imageType, callback);

        // When the pipeline can answer at once, handleResult runs on the calling thread and no
        // subscriber is attached.
        if (dataSourceDecoded.hasResult()) {
            handleResult(imageOptions, dataSourceDecoded, imageUrl, tag, sizeKey, cacheKey, imageType, registrar, needFilePath,
                    imageResult, customizeTag);
        } else {
            // These final copies exist so the anonymous subscriber and the Runnables can capture
            // them.
            final String url = imageUrl;
            final Object finalTag = tag;
            final ImageRequest.ImageType finalImageType = imageType;
            final String finalSizeKey = sizeKey;
            final String finalCacheKey = cacheKey;
            final CallbackRegistrar finalRegistrar = registrar;
            final boolean needSaveCache = needFilePath;
            final ImageLoader finalCallback = callback;
            // This is the same object returned to the caller, so its fields change after
            // loadDecoded has returned.
            final ImageResult imageResultCopy = imageResult;
            final String finalCustomizeTag = customizeTag;
            // Subscriber methods run on the UI-thread immediate executor.
            dataSourceDecoded.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                @Override
                protected void onNewResultImpl(
                        DataSource<CloseableReference<CloseableImage>> dataSource) {
                    {
                        // Intermediate results are ignored; only the final one fills the result.
                        if (dataSource.isFinished()) {
                            // handleResult completes before the task is posted, so callback.load
                            // always sees the filled bitmap, file path and reference.
                            handleResult(imageOptions, dataSource, url, finalTag, finalSizeKey, finalCacheKey, finalImageType, finalRegistrar, needSaveCache,
                                    imageResultCopy, finalCustomizeTag);
                            Application.getInstance().postTask(new Runnable() {
                                @Override
                                public void run() {
                                    // Exceptions thrown by the callback are caught and printed so
                                    // they do not propagate out of the posted task.
                                    try {
                                        if (finalCallback != null) {
                                            finalCallback.load(imageResultCopy);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    }
                }

                @Override
                public void onProgressUpdate(final DataSource<CloseableReference<CloseableImage>> dataSource) {
                    // Sizes are read from the data source when the posted task runs, not when the
                    // update arrived, so they can be newer than the update that triggered it.
                    Application.getInstance().postTask(new Runnable() {
                        @Override
                        public void run() {
                            if (finalCallback != null) {
                                finalCallback.loadSized(imageResultCopy, dataSource.getDataSize(), dataSource.getProgressSize());
                            }
                        }
                    });

                }

                @Override
                protected void onFailureImpl(DataSource dataSource) {
                    // Failure handling runs only when a callback exists. The pipeline's failure
                    // hook then receives the same request that was fetched.
                    if (finalCallback != null) {
                        ImagePipelineFactory.getInstance().getImagePipeline().
                                fetchHandleFailDecodedImage(imageRequest, null);

                        Application.getInstance().postTask(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (finalCallback != null) {
                                        // cancel gets a fresh ImageResult with no callback, not
                                        // the object returned to the caller.
                                        finalCallback.cancel(new ImageResult(null, url, finalTag, finalSizeKey, finalCacheKey, finalImageType, null));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }, UiThreadImmediateExecutorService.getInstance());
        }

        return imageResult;

    }

    /**
     * Fills result from a finished data source and always closes the data source. A null result
     * only closes the data source.
     */
    private void handleResult(ImageOptions imageOptions, DataSource<CloseableReference<CloseableImage>> dataSource, String url, Object tag, String sizeKey, String cacheKey, ImageRequest.ImageType imageType, CallbackRegistrar registrar, boolean needSaveCache, ImageResult result, String customizeTag) {
        if (null == result) {
            if (null != dataSource) dataSource.close();
            return;
        }

        try {
            // The file path is looked up from the URL and customizeTag, independent of whether a
            // decoded image exists.
            if (needSaveCache) {
                String filePath = ImagePipelineFactory.getInstance().getImagePipeline().
                        getImageFilePath(url, customizeTag);
                result.setFilePath(filePath);
            }

            // getResult can be null, for example with no image; the result then keeps a null
            // bitmap and reference.
            CloseableReference<CloseableImage> cacheRef = dataSource.getResult();
            if (null != cacheRef) {
                CloseableImage closeableImage = cacheRef.get();
                if (closeableImage instanceof CloseableStaticBitmap) {

                    // This bitmap is owned by cacheRef and stays usable only while the reference
                    // is open.
                    Bitmap bitmap = ((CloseableStaticBitmap) closeableImage).getUnderlyingBitmap();
                    if (null != bitmap) {
                        // The reference is closed as soon as processing returns or throws, so only
                        // the processed bitmap is kept.
                        if (null != imageOptions && imageOptions.needsProcess) {
                            try {
                                result.bitmap = processBitmap(imageOptions, bitmap);
                            } finally {
                                cacheRef.close();
                            }
                        } else if ("splash_image".equals(tag)) {
                            try {
                                result.bitmap = cropToScreen(bitmap.copy(bitmap.getConfig(), false));
                            } finally {
                                cacheRef.close();
                            }
                        } else {
                            // The unprocessed bitmap is shared with cacheRef. The registrar's
                            // holder keeps the reference open until onDone closes it.
                            result.bitmap = bitmap;
                            if (null != registrar) {
                                registrar.setCallback(new CloseableRefHolder(cacheRef));
                            }
                        }
                    }

                } else {
                    // Non-static images leave result.bitmap null. Only animated ones mark
                    // fromCache.
                    if (closeableImage instanceof CloseableAnimatedImage) {
                        result.setFromCache(true);
                    }
                    if (null != registrar) {
                        registrar.setCallback(new CloseableRefHolder(cacheRef));
                    }
                }
                // With no registrar to tie it to a consumer, the reference is closed here.
                if (null == registrar) {
                    cacheRef.close();
                }
                result.setReference(cacheRef);
            }
        } finally {
            // Closing the data source here does not close cacheRef, whose lifetime is managed by
            // the branches above.
            if (null != dataSource) {
                dataSource.close();
            }
        }
    }

    /**
     * Passed to a CallbackRegistrar so the reference stays open until onDone. A null reference
     * makes onDone do nothing.
     */
    private class CloseableRefHolder implements Callback {
        CloseableReference<CloseableImage> reference;

        public CloseableRefHolder(CloseableReference<CloseableImage> reference) {
            this.reference = reference;
        }

        @Override
        public void onDone() {
            if (null != reference) {
                reference.close();
            }
        }
    }

    /**
     * With null options the key is the URL itself. Otherwise the decode tag goes first, then
     * height before width, then the URL. For example, decodeTag "r", width 100, height 50 and URL
     * "a.jpg" give "decode_r50x100a.jpg". Options with no tag and 0 x 0 size also give the bare
     * URL.
     */
    private static String buildCacheKey(String imageUrl, ImageOptions options) {
        if (options == null) {
            return imageUrl;
        }
        // The extra 10 is only an initial capacity hint; the builder grows as needed.
        StringBuilder keyBuilder = new StringBuilder(imageUrl.length() + 10);
        if (options.decodeTag != null) {
            keyBuilder.append("decode_").append(options.decodeTag);
        }
        if (options.height != 0 || options.width != 0) {
            keyBuilder.append(options.height).append("x").append(options.width);
        }
        keyBuilder.append(imageUrl);
        return keyBuilder.toString();
    }

    /**
     * Reports a local file path rather than a decoded bitmap. Returns null for an empty URL. The
     * returned ImageResult has empty size and cache keys, a null image type, and the file path
     * that the pipeline derives from the URL and customizeTag.
     */
    public ImageResult loadFromDisk(String imageUrl,
                                    final ImageRequest.ImageType imageType,
                                    ResizeOptions resizeOptions,
                                    final ImageLoader callback,
                                    boolean showProgress,
                                    final Object tag,
                                    int priority,
                                    boolean isEnableWebp,
                                    boolean isDiskCacheEnabled,
                                    final boolean mainThread,
                                    String customizeTag) {
        //init fresco
        FrescoInitializer.initialize();

        if (StringUtils.isEmpty(imageUrl)) {
            return null;
        }

        // The path is computed before any fetch and is reused as is in every callback.
        final String filePath = ImagePipelineFactory.getInstance().getImagePipeline().
                getImageFilePath(imageUrl, customizeTag);

        File file = new File(filePath);
        final String url = imageUrl;
        final ImageResult imageResult;
        // An existing file skips the network entirely.
        if (file.exists()) {

            imageResult = new ImageResult(null, url, tag, "", "", null, callback);
            imageResult.setFilePath(filePath);

            // With mainThread set, delivery is posted through Application.postTask; otherwise
            // callback.load runs on the calling thread before loadFromDisk returns.
            if (mainThread) {
                Application.getInstance().postTask(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            imageResult.setFilePath(filePath);
                            callback.load(imageResult);
                        }
                    }
                });
            } else if (callback != null) {
                imageResult.setFilePath(filePath);
                callback.load(imageResult);
            }
        } else {

            //create imageRequest
            final Executor executor = FetchExecutors.getInstance().getExecutor();
            Priority prio = toPriority(priority);

            final ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).setmShowProcess(showProgress);
            if (null != resizeOptions) {
                imageRequestBuilder.setResizeOptions(resizeOptions);
            }

            // WebP is only turned off explicitly; otherwise the builder's default setting stays.
            if (!isEnableWebp) {
                imageRequestBuilder.setEnableWebp(false);
            }

            if (!StringUtils.isEmpty(customizeTag)) {
                imageRequestBuilder.setCustomizeTag(customizeTag);
            }

            final ImageRequest request = imageRequestBuilder.build();

            //fetch image
            final DataSource dataSource = ImagePipelineFactory.getInstance().getImagePipeline().
                    fetchToDiskCache(request, null, prio);
            imageResult = new ImageResult(null, url, tag, "", "", null, callback);
            // The data source is stored on the result.
            imageResult.setDataSource(dataSource);
            imageResult.setFilePath(filePath);

            dataSource.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
                @Override
                protected void onNewResultImpl(
                        DataSource<CloseableReference<CloseableImage>> dataSource) {

                    // Only the finished result triggers callback.load; partial results are
                    // skipped.
                    if (dataSource.isFinished()) {

                        if (mainThread) {
                            Application.getInstance().postTask(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        imageResult.setFilePath(filePath);
                                        callback.load(imageResult);
                                    }
                                }
                            });
                        } else if (callback != null) {
                            imageResult.setFilePath(filePath);
                            callback.load(imageResult);
                        }
                    }
                }

                @Override
                public void onProgressUpdate(final DataSource<CloseableReference<CloseableImage>> dataSource) {

                    // With mainThread false, loadSized runs directly on the fetch executor thread.
                    if (mainThread) {
                        Application.getInstance().postTask(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.loadSized(imageResult, dataSource.getDataSize(), dataSource.getProgressSize());
                                }
                            }
                        });
                    } else if (callback != null) {
                        callback.loadSized(imageResult, dataSource.getDataSize(), dataSource.getProgressSize());
                    }

                }

                @Override
                protected void onFailureImpl(DataSource dataSource) {
                    // Here cancel receives the same imageResult the caller holds, unlike the
                    // decoded path, which builds a fresh one. The failure hook runs only when a
                    // callback exists.
                    if (mainThread) {
                        Application.getInstance().postTask(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    ImagePipelineFactory.getInstance().getImagePipeline().
                                            fetchHandleFailDecodedImage(request, null);
                                    callback.cancel(imageResult);
                                }
                            }
                        });
                    } else if (callback != null) {
                        ImagePipelineFactory.getInstance().getImagePipeline().
                                fetchHandleFailDecodedImage(request, null);
                        callback.cancel(imageResult);
                    }

                }
            }, executor);


        }

        return imageResult;
    }

    /**
     * A cornerRadius of -1 selects a circle, and any other value is used as the corner radius.
     * imageOptions must be non-null; handleResult checks this before calling.
     */
    public static Bitmap processBitmap(ImageOptions imageOptions, Bitmap bitmap) {
        return imageOptions.cornerRadius == -1 ? BitmapUtils.toCircle(bitmap) : BitmapUtils.toRoundedCorners(bitmap, imageOptions.cornerRadius);
    }


    // Scales the bitmap to cover the screen, then crops it horizontally centered and bottom-aligned.
    static Bitmap cropToScreen(Bitmap src) {
        // Returns src itself when it already matches the screen. Otherwise it returns a new bitmap
        // and src is recycled, so callers must not use src afterwards. Returns null on any
        // Throwable.
        Bitmap resultBitmap = null;
        try {

            final int srcW = src.getWidth();
            final int srcH = src.getHeight();
            // Width over height as a float; later sizes are truncated to int.
            float srcRatio = (float) ((srcW / 1.0) / (srcH * 1.0));
            final int screenW = DisplayUtils.getScreenWidth();
            final int screenH = DisplayUtils.getScreenHeight();
            // An exact screen-sized source is returned untouched, with no scaling or recycling.
            boolean needCrop = srcW != screenW || srcH != screenH;
            if (needCrop) {
                // Width is fitted first, then height is raised if it falls short, so both sides
                // end up at least screen size. For example, on a 1080x1920 screen a 1000x1000
                // source gives ratio 1.0, first 1080x1080; since 1080 < 1920 it becomes 1920x1920.
                int toW = screenW;
                int toH = (int) (toW / srcRatio);
                if (toH < screenH) {
                    toH = screenH;
                    toW = (int) (toH * srcRatio);
                }

                Bitmap scale = null;
                scale = Bitmap.createScaledBitmap(src, toW, toH, true);
                // src is recycled only when scaling produced a distinct bitmap, so the bitmap
                // still in use is never recycled.
                if (scale != src) {
                    src.recycle();
                }

                // Horizontal offset centers the crop. Vertical offset aligns the bottom, so extra
                // height is cut from the top. In the 1920x1920 example, startW is (1920 - 1080) /
                // 2 = 420 and startH is 0. A 500x1000 source scales to 1080x2160, giving startW 0
                // and startH 240.
                int startW = (scale.getWidth() - screenW) / 2;
                int startH = scale.getHeight() - screenH;

                resultBitmap = Bitmap.createBitmap(scale, startW, startH, screenW, screenH);

                // As above, scale is recycled only when cropping produced a different bitmap.
                if (resultBitmap != scale) {
                    scale.recycle();
                }

            } else {
                resultBitmap = src;
            }
            return resultBitmap;
        } catch (final Throwable t) {
            // Any failure, out-of-memory included, recycles src if it is still alive and yields
            // null, so handleResult's splash branch then stores a null bitmap.
            if (null != src && !src.isRecycled()) src.recycle();
            return null;
        }
    }
}
