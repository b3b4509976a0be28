/*
 * Lets the user publish a video article with a title, a cover image and a location. The
 * VideoArticle comes either from the intent or from media-picker results delivered as
 * MediaListEvent on RxBus. Both paths end in fillArticle, which writes the title, resolves the
 * thumbnail into coverPath and reloads the cover and duration. The article is also placed in
 * PubArticleCache, and picking a video found there by its path restores that cached article
 * instead of starting a new one. A cover chosen in the cover selector returns through
 * onActivityResult. Publishing copies title, cover and location into the article and hands it to a
 * lazily cached presenter, which reports back through the public success and failure methods.
 */
package com.velbedex.jinri.module.pubarticle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.fresco.drawee.backends.pipeline.Fresco;
import com.velbedex.fresco.drawee.drawable.ScalingUtils;
import com.velbedex.fresco.drawee.generic.GenericDraweeHierarchy;
import com.velbedex.fresco.drawee.generic.GenericDraweeHierarchyBuilder;
import com.velbedex.fresco.drawee.interfaces.DraweeController;
import com.velbedex.fresco.drawee.view.GenericDraweeView;
import com.velbedex.fresco.imagepipeline.request.ImageRequest;
import com.velbedex.fresco.imagepipeline.request.ImageRequestBuilder;
import com.velbedex.jinri.R;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.job.image.AsyncImageView;
import com.velbedex.jinri.module.common.iconfont.IconFont;
import com.velbedex.jinri.module.detail.video.VideoPreViewActivity;
import com.velbedex.jinri.module.main.channelbars.channels.drawable.ProgressArcDrawable;
import com.velbedex.jinri.module.mediasource.LocalMediaLoader;
import com.velbedex.jinri.module.mediasource.MediaPicker;
import com.velbedex.jinri.module.mediasource.event.MediaListEvent;
import com.velbedex.jinri.module.mediasource.model.LocalMedia;
import com.velbedex.jinri.module.pubarticle.intent.SelectVideoCoverIntent;
import com.velbedex.jinri.module.pubarticle.event.EmptyParams;
import com.velbedex.jinri.module.pubarticle.db.PubArticleDbManager;
import com.velbedex.jinri.module.pubarticle.pojo.PubArticleItem;
import com.velbedex.jinri.module.pubarticle.pojo.VideoArticle;
import com.velbedex.jinri.module.pubarticle.request.PublishTextRequest;
import com.velbedex.jinri.module.pubarticle.request.PublishVideoRequest;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.FileUtils;
import com.velbedex.jinri.utils.SafeClickListener;
import com.velbedex.jinri.utils.UrlUtils;
import com.velbedex.jinri.utils.c.StatusBarUtils;
import com.velbedex.jinri.utils.tips.TipsToast;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class PublishVideoActivity extends BasePublishActivity<PublishVideoPresenter> {

    private EditText titleEdit;
    private ImageView loadingProgress;
    private ProgressArcDrawable loadingDrawable;
    private RelativeLayout videoContainer;
    private LinearLayout editCoverLayout;
    private AsyncImageView coverImage;
    private TextView durationText;
    private IconFont closeButton;
    private ImageView addButton;
    private PublishVideoPresenter presenter3;
    private VideoArticle article;
    /**
     * Held so onDestroy can end the RxBus subscription opened in observeMediaSelection.
     */
    private Subscription mediaSubscription;

    /**
     * Starts from the intent's key_article_from (default 0). The media observer sets it to 1 only
     * for a newly picked video not found in the cache under the hasMore branch, and to 0
     * otherwise.
     */
    private int articleFrom = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleEdit = (EditText) findViewById(R.id.title_edt);
        loadingProgress = (ImageView) findViewById(R.id.loading_progress);
        loadingDrawable = new ProgressArcDrawable();
        loadingProgress.setImageDrawable(loadingDrawable);
        // Returning true consumes every touch on the progress view, so touches do not reach views
        // beneath it.
        loadingProgress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        videoContainer = (RelativeLayout) findViewById(R.id.video_container);
        editCoverLayout = (LinearLayout) findViewById(R.id.edit_cover_tv);
        coverImage = (AsyncImageView) findViewById(R.id.video_cover);
        durationText = (TextView) findViewById(R.id.time);
        closeButton = (IconFont) findViewById(R.id.image_close);
        addButton = (ImageView) findViewById(R.id.image_add);
        // Publish starts enabled. fillArticle may turn it off for a title over 100 characters.
        setPublishEnabled(true);
        bindClickListeners();
        // Must run before the cache put so the cached object is the intent's article. In release
        // builds that article can be null.
        loadArticleFromIntent();
        PubArticleCache.getInstance().put(article);
        // Bound after the first fill, so restoring the intent's title does not fire the watcher.
        // Later fills through refreshArticle do fire it.
        initTitleWatcher();
        observeMediaSelection();
        StatusBarUtils.adjustViewPadding(findViewById(R.id.parent_view), this, 1);
        // Focuses the title and shows the keyboard after 600 ms, moved to the UI thread because
        // the timer emits on the computation scheduler.
        Observable.timer(600, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                titleEdit.requestFocus();
                DisplayUtils.showKeyboard(Application.getInstance(), titleEdit);
            }
        });
    }

    private void onTitleChanged() {
        // Any title edit re-enables publish while a video is shown. Length is not enforced here.
        setPublishEnabled(videoContainer.getVisibility() == View.VISIBLE);
    }

    private void bindClickListeners() {
        editCoverLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                //start edit cover activity
                SelectVideoCoverIntent.create(PublishVideoActivity.this, article.mVideoLocalPath, article.mCurrentCoverProgress).launch();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only swaps the views and disables publish. The article and coverPath stay as
                // they were until another video is picked.
                showAddButton();
            }
        });
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到视频预览
                previewVideo();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //select video
                pickVideo();
            }
        });
    }

    /**
     * Restores the video article passed in through the intent.
     */
    protected void loadArticleFromIntent() {
        Intent intent = getIntent();
        articleFrom = intent.getIntExtra("key_article_from", 0);
        VideoArticle passItem = intent.getParcelableExtra("key_video_item");
        if (passItem != null) {
            this.article = passItem;
            fillArticle(passItem);
        } else {
            // A missing item aborts creation only in debug builds. Otherwise the screen continues
            // with article left null.
            if (DisplayUtils.isDebugBuild()) {
                throw new NullPointerException(" item can not be null");
            }
        }
    }


    protected void fillArticle(VideoArticle item) {
        if (!TextUtils.isEmpty(item.mTitle)) {
            titleEdit.setText(item.mTitle);
            int length = item.mTitle.length();
            titleEdit.setSelection(length);
            // The lower bound always holds, so a non-empty title enables publish up to 100
            // characters, and 101 disables it. An empty title leaves the current state untouched.
            if (length >= 0 && length <= 100) {
                setPublishEnabled(true);
            } else {
                setPublishEnabled(false);
            }
        }
        // An unusable video path only shows a toast, and the fill still continues.
        if (!FileUtils.isValidFile(item.mVideoLocalPath)) {
            TipsToast.getInstance().showText(getString(R.string.valid_video_path));
        }
        if (TextUtils.isEmpty(item.mThumbnailLocalPath)) {
            // Falls back to the loader's thumbnail map keyed by video path, which may still yield
            // null.
            item.mThumbnailLocalPath = LocalMediaLoader.getInstance().getThumbnailMap().get(item.mVideoLocalPath);
        }
        // coverPath is the one value used for cover loading, preview and buildArticle.
        coverPath = item.mThumbnailLocalPath;
        refreshCoverInfo();
        onLocationSelected(item.mLocationItem);
    }

    /**
     * 显示添加视频按钮，不显示视频预览
     */
    private void showAddButton() {
        setPublishEnabled(false);
        addButton.setVisibility(View.VISIBLE);
        videoContainer.setVisibility(View.GONE);
    }


    private void showCoverPreview() {
        setPublishEnabled(true);
        addButton.setVisibility(View.GONE);
        videoContainer.setVisibility(View.VISIBLE);
    }

    private void observeMediaSelection() {
        // Events are delivered on the UI thread. They are acted on only when the picker was opened
        // from article editing and the event type is 1, and in every case only the first media
        // item is used.
        mediaSubscription = RxBus.getInstance().toObservable(MediaListEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<MediaListEvent>() {
            @Override
            public void call(MediaListEvent event) {
                String from = MediaPicker.Builder.getInstance().from;
                if (!TextUtils.isEmpty(from) && from.equals("from_atricle_edit")) {
                    if (event.getType() == 1) {
                        if (event.hasMore()) {
                            LocalMedia item = event.getMediaList().get(0);
                            if (item != null) {
                                // A cached entry for this path restores that earlier VideoArticle,
                                // with its title and cover progress, instead of building a new
                                // one.
                                if (PubArticleCache.getInstance().contains(item.getPath())) {
                                    PubArticleItem pubArticleItem = PubArticleCache.getInstance().get(item.getPath());

                                    if (pubArticleItem != null && pubArticleItem instanceof VideoArticle) {
                                        article = (VideoArticle) pubArticleItem;
                                        articleFrom = 0;
                                        refreshArticle();
                                    }
                                } else {
                                    VideoArticle videoArticle = new VideoArticle();
                                    videoArticle.mVideoLocalPath = item.getPath();
                                    videoArticle.mThumbnailLocalPath = item.getBigThumbnailPath();
                                    videoArticle.mVideoFrom = String.valueOf(1);
                                    // Converts milliseconds to whole seconds by integer division,
                                    // so 65432 ms becomes "65".
                                    videoArticle.mDuration = String.valueOf(item.getDuration() / 1000L);
                                    article = videoArticle;
                                    articleFrom = 1;
                                    refreshArticle();
                                }
                            }
                        } else {
                            // This branch skips the cache lookup and always builds a new article
                            // from the picked item.
                            LocalMedia item = event.getMediaList().get(0);
                            VideoArticle videoArticle = new VideoArticle();
                            videoArticle.mVideoLocalPath = item.getPath();
                            videoArticle.mThumbnailLocalPath = item.getBigThumbnailPath();
                            videoArticle.mVideoFrom = String.valueOf(1);
                            videoArticle.mDuration = String.valueOf(item.getDuration() / 1000L);
                            article = videoArticle;
                            articleFrom = 0;
                            refreshArticle();
                        }
                    }
                }
            }
        });
    }

    //视频预览
    private void previewVideo() {
        Intent intent = new Intent();
        // With CLEAR_TOP, an existing preview activity in the task is reused and the activities
        // above it are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle extras = new Bundle();
        extras.putInt("play_type_key", 1);
        extras.putString("play_url_key", article.mVideoLocalPath);
        extras.putString("start_image_url", coverPath);
        intent.setClass(PublishVideoActivity.this, VideoPreViewActivity.class);
        intent.putExtras(extras);
        startActivity(intent);
    }

    //视频选择
    private void pickVideo() {
        // Opens the picker for at most one item of media type 1, with the camera shown. The choice
        // comes back through the RxBus observer, which recognises it by the from tag.
        MediaPicker.with(this).setFrom(MediaPicker.FROM_ARTICLE_EDIT).setShowCamera(true).setMediaType(1).setMaxCount(1).start();
    }

    /**
     * The preview is shown first, which enables publish, so that fillArticle can still disable it
     * for an over-long title.
     */
    private void refreshArticle() {
        if (this.article != null) {
            showCoverPreview();
            fillArticle(this.article);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pub_video_layout;
    }

    @Override
    public PublishVideoPresenter getPresenter() {
        return new PublishVideoPresenter(this);
    }


    /**
     * Lazily cached because getPresenter builds a new presenter on each call, so every submit goes
     * through this one instance.
     */
    public PublishVideoPresenter getPresenter3() {
        if (presenter3 == null) {
            presenter3 = getPresenter();
        }
        return presenter3;
    }

    private void initTitleWatcher() {
        titleEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // swallow the enter key so the title stays on one line
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });

        titleEdit.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {

            }
        });

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    setPublishEnabled(false);
                } else {
                    String text = s.toString();
                    // From 100 characters on, each edit only shows a toast. Publish is not
                    // disabled here.
                    if (text.length() >= 100) {
                        TipsToast.getInstance().showText(getString(R.string.article_title_max_length, 100));
                    } else if (text.length() < 0) {

                    }
                    onTitleChanged();
                }
            }
        });
    }

    @Override
    protected void onPublish() {
        // Title is checked first, then the network. Only after both does it hide the cursor and
        // keyboard and submit.
        if (!isTitleValid()) {
            TipsToast.getInstance().showText(getString(R.string.article_title_min_length, 0));
        } else if (!NetStatusReceiver.isNetworkAvailable()) {
            TipsToast.getInstance().showText(getString(R.string.network_error));
        } else {
            titleEdit.setCursorVisible(false);
            DisplayUtils.hideKeyboard(this, titleEdit);
            VideoArticle article = buildArticle();
            getPresenter3().submit(article);
            // Leaves right after submitting, and onPublishSuccess also calls exitPreview after a
            // 200 ms delay.
            exitPreview();
        }
    }

    //标题合法性校验，目前总是通过
    private boolean isTitleValid() {
        String title = titleEdit.getText().toString();
        title = UrlUtils.trimSafe(title);
        return true;
    }

    /**
     * Video path and duration are left as they are. Only publish time, trimmed title, cover and
     * location are written.
     */
    private VideoArticle buildArticle() {
        String title = titleEdit.getText().toString();
        if (article == null) {
            article = new VideoArticle();
        }
        article.mPubTime = System.currentTimeMillis();
        article.mLetMoveOn = false;
        article.mTitle = UrlUtils.trimSafe(title);
        article.mThumbnailLocalPath = coverPath;
        article.mLocationItem = location;
        return article;
    }

    @Override
    protected boolean shouldConfirmExit() {
        // Always asks for confirmation, even with an empty title.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The returned data URI's string is treated as a file path, and a result that is not a
        // valid file is ignored.
        if (requestCode == 100 && Activity.RESULT_OK == resultCode) {
            String coverPath = data.getData().toString();
            if (FileUtils.isValidFile(coverPath)) {
                this.coverPath = coverPath;
                article.mThumbnailLocalPath = coverPath;
                // The previously stored uploaded cover URL is cleared when the local cover
                // changes.
                article.mThumbnailUploadPicUrl = null;
                article.mCurrentCoverProgress = data.getIntExtra("key_cover_progres", 0);
                refreshCoverInfo();
            }
        }
    }

    private String coverPath;

    /**
     * 显示视频预览图
     * 显示视频时间长度
     */
    private void refreshCoverInfo() {
        loadCover(coverPath);
        // Duration is read from the video file itself, not from the article's stored mDuration.
        long duration = PublishVideoRequest.extractDuration(article.mVideoLocalPath);
        String formatTime = PublishTextRequest.formatDuration(duration);
        durationText.setText(formatTime);
    }

    private void loadCover(String coverPath) {
        if (coverImage != null && !TextUtils.isEmpty(coverPath)) {
            int coverWidth = DisplayUtils.getCoverWidth();
            int coverHeight = DisplayUtils.getCoverHeight();
            loadCoverImage(coverImage, coverPath, coverWidth, coverHeight);
        }
    }

    /**
     * A black centre-crop placeholder hierarchy is built only when the view has none. The image is
     * then requested as a file URI with local thumbnail previews, reusing the view's old
     * controller.
     */
    private static void loadCoverImage(GenericDraweeView imageView, String imgPath, int width, int height) {
        GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
        if (hierarchy == null) {
            hierarchy = new GenericDraweeHierarchyBuilder(Application.getInstance().getResources())
                    .setPlaceholderImage(new ColorDrawable(Color.BLACK), ScalingUtils.ScaleType.CENTER_CROP)
                    .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                    .build();
            imageView.setHierarchy(hierarchy);
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(new Uri.Builder().scheme("file").path(imgPath).build())
                .setLocalThumbnailPreviewsEnabled(true)
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(imageView.getController())
                .build();
        imageView.setController(controller);
    }

    @Override
    protected void onExitConfirmed() {
        super.onExitConfirmed();
        if (article != null) {
            PubArticleDbManager.getInstance().removeItemAsync(article);
        }
    }


    public void onPublishSuccess() {
        DisplayUtils.hideKeyboard(PublishVideoActivity.this, titleEdit);
        // Posts EmptyParams on RxBus, then leaves after 200 ms through a Handler on the calling
        // thread's looper.
        RxBus.getInstance().post(new EmptyParams());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                exitPreview();
            }
        }, 200);
    }

    public void onUploadProgress(int progress) {
    }

    public void onUploadComplete() {

    }

    public void onPublishFailed() {
        TipsToast.getInstance().showText("视频发表失败请重新尝试");
    }

    @Override
    protected void onDestroy() {
        // Ends the RxBus subscription before the base teardown, so events are no longer delivered
        // to this destroyed screen.
        if (mediaSubscription != null) {
            mediaSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
