/*
 * Publishes a video article as one RxJava chain. The article is saved to the local database, then
 * a cover frame is extracted if needed and uploaded. The video is compressed when the API level
 * allows, the video file is uploaded, and the publish request is sent last. Each step writes its
 * results (cover URL, file paths, video URL) back onto the shared VideoArticle and persists it, so
 * a retry skips steps that already finished. Progress moves in fixed milestones: 20 after the
 * cover, 40 after compression and 80 after the video upload.
 */
package com.velbedex.jinri.module.pubarticle;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.model.Parser;
import com.velbedex.base.network.http.request.MultipartHttpRequest;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.http.request.RequestCallback;
import com.velbedex.jinri.R;
import com.velbedex.jinri.job.image.path.ImageFiles;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.pojo.UploadPicResult;
import com.velbedex.jinri.module.pojo.UploadPicUrl;
import com.velbedex.jinri.module.pubarticle.db.PubArticleDbManager;
import com.velbedex.jinri.module.pubarticle.error.PubErrorCode;
import com.velbedex.jinri.module.pubarticle.error.PubException;
import com.velbedex.jinri.module.pubarticle.pojo.VideoArticle;
import com.velbedex.jinri.module.pubarticle.request.PublishTextRequest;
import com.velbedex.jinri.module.pubarticle.request.PublishVideoRequest;
import com.velbedex.jinri.module.pubarticle.request.ResultConverter;
import com.velbedex.jinri.module.pubarticle.request.SubscriberCallback;
import com.velbedex.jinri.module.pubarticle.upload.PublishArticleResult;
import com.velbedex.jinri.module.pubarticle.videocompress.VideoCompressor;
import com.velbedex.jinri.module.pubarticle.videocompress.format.VideoFormat;
import com.velbedex.jinri.startup.SystemUtils;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.thread.ThreadHelper;
import com.velbedex.jinri.utils.BitmapUtils;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.FileUtils;
import com.velbedex.jinri.utils.tips.TipsToast;

import java.io.File;

import org.json.JSONObject;

import rx.Observable;

public class VideoArticlePublisher extends PubArticleBase {
    /**
     * This class declares no fields besides INSTANCE, so all per-publish state travels on the
     * VideoArticle passed through the chain.
     */
    private static final VideoArticlePublisher INSTANCE = new VideoArticlePublisher();

    public static VideoArticlePublisher getInstance() {
        return INSTANCE;
    }

    private VideoArticlePublisher() {

    }

    /**
     * A null article returns early. An offline device also returns early, with a toast. Nothing is
     * saved to the database in either case.
     */
    public void publish(final VideoArticle video) {
        if (video == null) {
            return;
        }

        if (!NetStatusReceiver.isNetworkAvailable()) {
            TipsToast.getInstance().showText(Application
                    .getInstance().getString(R.string.network_error));
            return;
        }

        // Each flatMap step receives the article emitted by the step before it, and an error in
        // any step skips the rest and goes to the subscriber's onError. The base class's
        // accountAndNetworkFilter runs between steps. If it drops the item, the chain only
        // completes, and the subscriber's onCompleted is empty, so neither handleResult nor
        // finishPublishProgress runs in that case.
        PubArticleDbManager.getInstance().saveItemAsync(video)
                .flatMap(new rx.functions.Func1<VideoArticle, Observable<VideoArticle>>() {
                    @Override
                    public Observable<VideoArticle> call(VideoArticle item) {
                        return tryGetCover(item);
                    }
                })
                .filter(accountAndNetworkFilter())
                .flatMap(new rx.functions.Func1<VideoArticle, Observable<VideoArticle>>() {
                    @Override
                    public Observable<VideoArticle> call(VideoArticle item) {
                        return checkCover(item);
                    }
                })
                .filter(accountAndNetworkFilter())
                .flatMap(new rx.functions.Func1<VideoArticle, Observable<VideoArticle>>() {

                    @Override
                    public Observable<VideoArticle> call(VideoArticle item) {
                        return tryCompressVideo(item);
                    }
                })
                .filter(accountAndNetworkFilter())
                .flatMap(new rx.functions.Func1<VideoArticle, Observable<VideoArticle>>() {
                    @Override
                    public Observable<VideoArticle> call(VideoArticle item) {
                        return checkVideoUploaded(item);
                    }
                })
                .filter(accountAndNetworkFilter())
                .flatMap(new rx.functions.Func1<VideoArticle, Observable<PublishArticleResult>>() {
                    @Override
                    public Observable<PublishArticleResult> call(VideoArticle item) {
                        // The last step turns the article into the server's PublishArticleResult,
                        // which is the value the final subscriber receives.
                        return requestPublishArticle(item);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnSubscribe(new rx.functions.Action0() {
                    @Override
                    public void call() {
                        notifyPublishStart(video);
                    }
                })
                .subscribe(createPublishSubscriber(video));
    }

    /**
     * Provides a local cover image only when the article has neither an uploaded cover URL nor an
     * existing local thumbnail file. In every successful case the article is then written back
     * through updateItemAsync.
     */
    public Observable<VideoArticle> tryGetCover(final VideoArticle video) {
        Observable<VideoArticle> d = Observable
                .create(new Observable.OnSubscribe<VideoArticle>() {
                    @Override
                    public void call(rx.Subscriber<? super VideoArticle> subscriber) {
                        if (video.mThumbnailUploadPicUrl == null && !FileUtils.isFileExists(video.mThumbnailLocalPath)) {
                            VideoThumbnailExtractor extractor =
                                    new VideoThumbnailExtractor().setDataSource(video.mVideoLocalPath);
                            //second
                            long duration = extractor.getDuration() / 1000;
                            video.mDuration = String.valueOf(duration);
                            // Takes the frame at time 0 and releases the extractor before checking
                            // the result, so the extractor is freed on both the success and
                            // failure branches.
                            Bitmap bitmap = extractor.getFrame(0);
                            extractor.release();
                            if (bitmap != null) {
                                UploadLogger.logInfo(
                                        "pub_video",
                                        "tryGetCover extract thumbnail: " + (bitmap != null ? bitmap.getWidth() : "null"));
                                //保存成文件
                                String path = ImageFiles.getFrescoPath("video_cover_path" + System.currentTimeMillis());
                                // The bitmap is saved with quality argument 85. The path is
                                // recorded on the article only after a successful save, and a
                                // failed save errors with GET_LOCAL_COVER_FAILURE, as a missing
                                // frame does.
                                final boolean saveOk = BitmapUtils.saveBitmap(bitmap, path, 85);
                                if (saveOk) {
                                    video.mThumbnailLocalPath = path;
                                    UploadLogger.logError(
                                            "pub_video",
                                            "tryGetCover extract thumbnail path:" + video.mThumbnailLocalPath);
                                    subscriber.onNext(video);
                                    subscriber.onCompleted();
                                } else {
                                    UploadLogger.logError(
                                            "pub_video",
                                            "tryGetCover extract thumbnail fail");
                                    subscriber.onError(PubException.build(PubErrorCode.GET_LOCAL_COVER_FAILURE));
                                }
                            } else {
                                UploadLogger.logError(
                                        "pub_video",
                                        "tryGetCover extract thumbnail fail");
                                subscriber.onError(PubException.build(PubErrorCode.GET_LOCAL_COVER_FAILURE));
                            }
                        } else {
                            // Reached when a cover URL is already known or the local thumbnail
                            // file exists; the article passes on unchanged.
                            UploadLogger.logError(
                                    "pub_video",
                                    "tryGetCover extract thumbnail path:" + video.mThumbnailLocalPath);
                            subscriber.onNext(video);
                            subscriber.onCompleted();
                        }
                    }})
                .flatMap(new rx.functions.Func1<VideoArticle, Observable<VideoArticle>>() {
                    @Override
                    public Observable<VideoArticle> call(VideoArticle item) {
                        return PubArticleDbManager.getInstance().updateItemAsync(item);
                    }
                });
        return d;
    }

    /**
     * Makes sure the cover is uploaded. An existing mThumbnailUploadPicUrl is reused and moves
     * progress straight to 20. Otherwise the local file is uploaded, or the step fails with
     * VALID_LOCAL_COVER_PIC when that file is missing.
     */
    public Observable<VideoArticle> checkCover(final VideoArticle video) {
        return Observable
                .just(video)
                .flatMap(new rx.functions.Func1<VideoArticle, Observable<VideoArticle>>() {
                    @Override
                    public Observable<VideoArticle> call(VideoArticle item) {
                        Observable<VideoArticle> ret = null;

                        if (video.mThumbnailUploadPicUrl == null) {
                            if (!FileUtils.isFileExists(video.mThumbnailLocalPath)) {
                                ret = Observable.error(PubException.build(PubErrorCode.VALID_LOCAL_COVER_PIC));
                            } else {
                                ret = uploadCover(item);
                            }
                        } else {
                            updatePublishProgress(video, 20);
                            ret = Observable.just(video);
                        }
                        return ret;
                    }
                });
    }

    /**
     * Uploads the local thumbnail through the base class's uploadPic, keeps the first URL of the
     * result and persists the article. Progress 20 is set before the result is checked. A failed
     * result maps to ACCOUNT_LOGIN_VALID when isAccountValid() is true, and to
     * UPLOAD_COVER_FAILURE otherwise.
     */
    public Observable<VideoArticle> uploadCover(final VideoArticle video) {
        return uploadPic(video.mThumbnailLocalPath)
                .flatMap(new rx.functions.Func1<UploadPicResult, Observable<VideoArticle>>() {
                    @Override
                    public Observable<VideoArticle> call(UploadPicResult uploadPicResult) {
                        Observable<VideoArticle> ret = null;
                        updatePublishProgress(video, 20);
                        if (uploadPicResult.isSuccess()) {
                            video.mThumbnailUploadPicUrl = uploadPicResult.getUrls()[0];
                            ret = PubArticleDbManager.getInstance().updateItemAsync(video);
                        } else {
                            ret = Observable.error(uploadPicResult.isAccountValid() ?
                                    PubException.build(PubErrorCode.ACCOUNT_LOGIN_VALID) :
                                    PubException.build(PubErrorCode.UPLOAD_COVER_FAILURE));
                        }
                        return ret;
                    }
                });
    }

    /**
     * Chooses the file to upload. When isCompressSupported is false, the original file is used and
     * progress goes straight to 40. Otherwise an existing compressed file is reused, a missing
     * source video fails with VALID_LOCAL_VIDEO, and in every other case doCompressVideo runs.
     */
    public Observable<VideoArticle> tryCompressVideo(final VideoArticle video) {
        return
                Observable.just(video)
                        .flatMap(new rx.functions.Func1<VideoArticle, Observable<VideoArticle>>() {
                            @Override
                            public Observable<VideoArticle> call(VideoArticle videoArticle) {
                                Observable<VideoArticle> ret = null;

                                UploadLogger.logInfo(
                                        "pub_video",
                                        "tryCompressVideo " + Thread.currentThread()
                                                + " path:" + video.mVideoLocalPath
                                                + " origin size：" + FileUtils.getFileSize(video.mVideoLocalPath));
                                if (!isCompressSupported(video)) {
                                    UploadLogger.logInfo(
                                            "pub_video",
                                            "tryCompressVideo not compress path:" + video.mVideoLocalPath
                                                    + " size:" + FileUtils.getFileSize(video.mVideoLocalPath));
                                    video.mUploadVideoLocalPath = video.mVideoLocalPath;
                                    updatePublishProgress(video, 20 + 20);

                                    ret = Observable.just(videoArticle);
                                } else {
                                    // This branch sets neither mUploadVideoLocalPath nor progress,
                                    // so it relies on the path that doCompressVideo stored and
                                    // persisted when it made the file. If the video still needs
                                    // uploading and that path no longer exists, checkVideoUploaded
                                    // fails with VALID_UPLOAD_LOCAL_PATH.
                                    if (FileUtils.isFileExists(video.mCompressVideoPath)) {
                                        UploadLogger.logInfo(
                                                "pub_video",
                                                "tryCompressVideo  compress path:" + video.mCompressVideoPath
                                                        + " compressed size:" + FileUtils.getFileSize(video.mCompressVideoPath));
                                        ret = Observable.just(videoArticle);
                                    } else {
                                        if (!FileUtils.isFileExists(video.mVideoLocalPath)) {
                                            ret = Observable.error(PubException.build(PubErrorCode.VALID_LOCAL_VIDEO));
                                        } else {
                                            ret = doCompressVideo(videoArticle);
                                        }
                                    }
                                }

                                return ret;
                            }
                        });
    }

    /**
     * Wraps the callback-based VideoCompressor in an Observable and persists the article
     * afterwards. A compression failure does not fail the publish: onError falls back to the
     * original file, then still emits and completes. Both outcomes end at progress 40.
     */
    public Observable<VideoArticle> doCompressVideo(final VideoArticle video) {
        return Observable
                .create(new Observable.OnSubscribe<VideoArticle>() {
                    @Override
                    public void call(final rx.Subscriber<? super VideoArticle> subscriber) {
                        final long start = SystemClock.elapsedRealtime();
                        String path = video.mVideoLocalPath;
                        VideoCompressor.getInstance().compress(path, VideoFormat.defaultFormat(), new VideoCompressor.CompressCallback() {
                            @Override
                            public void onSuccess(String outPath) {
                                // Both paths are set. mCompressVideoPath lets a retry reuse the
                                // file in tryCompressVideo, and mUploadVideoLocalPath is the path
                                // checkVideoUploaded and uploadVideo read.
                                video.mCompressVideoPath = outPath;
                                video.mUploadVideoLocalPath = outPath;
                                UploadLogger.logInfo(
                                        "pub_video",
                                        "tryCompressVideo  compress path:" + video.mCompressVideoPath
                                                + " compressed size:" + FileUtils.getFileSize(video.mCompressVideoPath));
                                subscriber.onNext(video);
                                subscriber.onCompleted();
                                updatePublishProgress(video, 20 + 20);
                            }

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onError(Exception e, String outPath) {
                                String errmsg = "outPath:" + outPath+ "msg: " + e.getMessage();
                                UploadLogger.logError(
                                        "pub_video",
                                        "tryCompressVideo  errmsg: " + errmsg +
                                                UploadLogger.stackTraceToString(e));
                                // Falling back to the original file keeps the upload step supplied
                                // with a file to send.
                                video.mUploadVideoLocalPath = video.mVideoLocalPath;
                                subscriber.onNext(video);
                                subscriber.onCompleted();

                                updatePublishProgress(video, 20 + 20);
                            }

                            @Override
                            public void onProgress(double progress) {
                                // Maps compressor progress onto the 20 to 40 band. For example,
                                // 0.5 gives (int)10.0 + 20 = 30, while 1.2 would give 24 + 20 =
                                // 44, which is capped at 40.
                                updatePublishProgress(video, Math.min((int)(20 * progress) + 20, 20 + 20));
                            }
                        });
                    }
                })
                .flatMap(new rx.functions.Func1<VideoArticle, Observable<VideoArticle>>() {
                    @Override
                    public Observable<VideoArticle> call(VideoArticle item) {
                        return PubArticleDbManager.getInstance().updateItemAsync(item);
                    }
                });
    }

    /**
     * Skips the upload when mVid is already set and moves progress to 80. Otherwise the file at
     * mUploadVideoLocalPath must exist, or the step fails with VALID_UPLOAD_LOCAL_PATH.
     * observeOn(io) puts the check and the start of any upload on the io scheduler.
     */
    public Observable<VideoArticle> checkVideoUploaded(final VideoArticle video) {
        return Observable
                .just(video)
                .observeOn(rx.schedulers.Schedulers.io())
                .flatMap(new rx.functions.Func1<VideoArticle, Observable<VideoArticle>>() {
                    @Override
                    public Observable<VideoArticle> call(VideoArticle videoArticle) {
                        Observable<VideoArticle> ret = null;
                        if (TextUtils.isEmpty(videoArticle.mVid)) {
                            if (!FileUtils.isFileExists(video.mUploadVideoLocalPath)) {
                                ret = Observable.error(PubException.build(PubErrorCode.VALID_UPLOAD_LOCAL_PATH));
                            } else {
                                ret = uploadVideo(videoArticle);
                            }
                        } else {
                            updatePublishProgress(video, 20 + 20 + 40);
                            ret = Observable.just(videoArticle);
                        }
                        return ret;
                    }
                });
    }

    /**
     * Builds the multipart upload request with gzip and auth turned on. The whole file is read
     * into memory and attached under the given file name and field. If readBytes returns null, no
     * file part is attached, and the request is still returned.
     */
    public ObjectHttpRequest buildUploadRequest(String filePath,String filename,String appendfield){
        MultipartHttpRequest request = new MultipartHttpRequest();
        request.setGzip(true);
        request.setNeedAuth(true);
        request.setSort("MULTI_POST");
        request.setUrl("https://upload.video-host.example/utils/uploadVideoFile");

        // The parser reads the body as UploadPicResult and then replaces its urls with a
        // one-element array parsed from the JSON "info" field. Callers therefore read the uploaded
        // address from getUrls()[0].
        request.setListener(new Parser() {
            @Override
            public Object parse(String json) throws Exception {
                UploadPicResult picResult = JSON.parseObject(json, UploadPicResult.class);
                JSONObject ojsonObject = new JSONObject(json);
                picResult.urls = new UploadPicUrl[]{JSON.parseObject(ojsonObject.optString("info"), UploadPicUrl.class)};
                return picResult;
            }
        });

        File file = new File(filePath);
        String duration = PublishTextRequest.formatDuration(PublishVideoRequest.extractDuration(filePath));
        byte[] bytes = FileUtils.readBytes(file);
        if(bytes!=null){
            request.setFile(bytes,filename,appendfield);
        }
        return request;
    }

    /**
     * Uploads the file at mUploadVideoLocalPath, records the returned URL in mVideoUrl and
     * persists the article. A missing file fails with VALID_LOCAL_VIDEO before any request is
     * sent.
     */
    public Observable<VideoArticle> uploadVideo(final VideoArticle video) {
        return Observable
                .create(new Observable.OnSubscribe<VideoArticle>() {
                    @Override
                    public void call(final rx.Subscriber<? super VideoArticle> subscriber) {
                        UploadLogger.logInfo(
                                "pub_video",
                                "uploadVideo: " + Thread.currentThread()
                                        + " path:" + video.mUploadVideoLocalPath);
                        long start = SystemClock.elapsedRealtime();
                        File file = new File(video.mUploadVideoLocalPath);
                        if (FileUtils.isFileExists(video.mUploadVideoLocalPath)) {
                            ObjectHttpRequest request = buildUploadRequest(video.mUploadVideoLocalPath,"file","video");
                            request.setEnabled(false);
                            ThreadHelper.sendRequest(request, new RequestCallback() {

                                @Override
                                public void onStart2(ObjectHttpRequest writeRequest) {
                                }

                                @Override
                                public void onError2(ObjectHttpRequest writeRequest, HttpCode httpCode, String msg) {
                                    UploadLogger.logError(
                                            "pub_video",
                                            "uploadVideo: " + Thread.currentThread()
                                                    + " path:" + video.mUploadVideoLocalPath
                                                    + " code:" + httpCode + " msg:" + msg);
                                    // An error whose message contains the code 100001 is reported
                                    // as ACCOUNT_LOGIN_VALID; every other error is reported as
                                    // UPLOAD_VIDEO_FAILURE.
                                    if (!TextUtils.isEmpty(msg) && msg.indexOf("100001") != -1) {
                                        subscriber.onError(PubException.build(PubErrorCode.ACCOUNT_LOGIN_VALID));
                                    } else {
                                        subscriber.onError(PubException.build(PubErrorCode.UPLOAD_VIDEO_FAILURE));
                                    }
                                }

                                @Override
                                public void onSuccess(ObjectHttpRequest writeRequest, Object response) {


                                    // Progress 80 is set on every successful HTTP response, before
                                    // the body is checked. A body that is not a successful
                                    // UploadPicResult still fails with UPLOAD_VIDEO_FAILURE.
                                    updatePublishProgress(video, 20 + 20 + 40);

                                    if (response != null
                                            && response instanceof UploadPicResult
                                            && ((UploadPicResult)response).isSuccess()) {
                                        video.mVideoUrl = ((UploadPicResult)response).getUrls()[0];
                                        subscriber.onNext(video);
                                        subscriber.onCompleted();
                                    } else {
                                        subscriber.onError(PubException.build(PubErrorCode.UPLOAD_VIDEO_FAILURE));
                                    }
                                }

                            });
                        } else {
                            subscriber.onError(PubException.build(PubErrorCode.VALID_LOCAL_VIDEO));
                        }
                    }})
                .observeOn(rx.schedulers.Schedulers.io())
                .flatMap(new rx.functions.Func1<VideoArticle, Observable<VideoArticle>>() {
                    @Override
                    public Observable<VideoArticle> call(VideoArticle item) {
                        return PubArticleDbManager.getInstance().updateItemAsync(item);
                    }
                });
    }

    /**
     * Sends the final publish request built from the article. SubscriberCallback passes the
     * response to the subscriber through the converter, which only casts it to
     * PublishArticleResult.
     */
    private Observable<PublishArticleResult> requestPublishArticle(final VideoArticle video) {
        return Observable.create(new Observable.OnSubscribe<PublishArticleResult>() {
            @Override
            public void call(final rx.Subscriber<? super PublishArticleResult> subscriber) {
                PublishVideoRequest request = new PublishVideoRequest(video);
                ThreadHelper.sendRequest(request, new SubscriberCallback(subscriber, new ResultConverter() {
                    @Override
                    public PublishArticleResult convert(com.velbedex.base.network.http.request.ObjectHttpRequest restRequest, Object response) {
                        return (PublishArticleResult) response;
                    }
                }));
            }
        });
    }

    /**
     * Compression is attempted only on API level 18 and above; below that, tryCompressVideo
     * uploads the original file.
     */
    public boolean isCompressSupported(VideoArticle article) {
        if (Build.VERSION.SDK_INT < 18) {
            return false;
        }

        return true;
    }

    /**
     * Removes the compressed copy once publishing succeeds. Any exception is printed and
     * swallowed, so it cannot turn a success into an error.
     */
    private void deleteCompressedFile(VideoArticle article) {
        if (article != null && !TextUtils.isEmpty(article.mCompressVideoPath)) {
            try {
                FileUtils.deleteFile(new File(article.mCompressVideoPath), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Final subscriber, called on the main thread. Every error ends with
     * finishPublishProgress(video, false), and success clears the database record and the
     * compressed file.
     */
    private rx.Subscriber<PublishArticleResult> createPublishSubscriber(final VideoArticle video) {
        return new rx.Subscriber<PublishArticleResult>(){
            @Override
            public void onNext(PublishArticleResult result) {
                handleResult(result);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A PubException is logged by its message and first offered to the base class's
                // handleLoginError. If that does not handle it, a toast appears only on compact
                // screens. Any other throwable is only logged.
                if (e instanceof PubException) {
                    PubException pe = (PubException)e;
                    UploadLogger.logError("pub_video", pe.getErroString());
                    if (!handleLoginError(pe)) {
                        if(DisplayUtils.isCompactScreen()) {
                            TipsToast.getInstance().showError(pe.getErroString());
                        }
                    }
                } else {
                    UploadLogger.logError("pub_video", e.getMessage(), e);
                }

                finishPublishProgress(video, false);
            }

            public void handleResult(PublishArticleResult result) {
                // On success, progress finishes as done, the result goes to
                // LatestArticleSyncManager, and the database record saved at the start of publish
                // is removed.
                if (result.isSuccess()) {
                    finishPublishProgress(video, true);
                    TipsToast.getInstance().showSuccess(
                            Application.getInstance().getString(R.string.pub_article_success));
                    LatestArticleSyncManager.getInstance().onPublishResult(video.mUin, result);
                    PubArticleDbManager.getInstance().removeItemAsync(video);
                    // A compressed file can only have been made when compression was supported, so
                    // deletion uses the same isCompressSupported check.
                    if (isCompressSupported(video)) {
                        deleteCompressedFile(video);
                    }
                } else {
                    // When a failed result has isAccountLoginValid() true, the relogin toast is
                    // shown too. Either way progress ends as a failure.
                    if (result.isAccountLoginValid()) {
                        showReloginToast();
                        finishPublishProgress(video, false);
                    } else  {
                        finishPublishProgress(video, false);
                    }
                }
            }
        };
    }


}
