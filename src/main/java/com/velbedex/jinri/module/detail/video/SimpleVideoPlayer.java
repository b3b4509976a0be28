/*
 * Wraps a Fenster video view with a player controller, a cover overlay, a loading bar and an
 * end-of-video finish screen, and routes playback, download and lifecycle events between them and
 * a page-level VideoPreviewCallback. Each play URL is kept twice: the original for downloading,
 * and a proxied form for http sources, which is what actually plays. Play-state callbacks from the
 * video view are forwarded to the controller, toggle the cover and finish screen, and notify an
 * optional PlayerStateListener. playMode, fixed at construction, selects between normal playback
 * with a finish screen and a publish-preview mode where taps toggle playback.
 */
package com.velbedex.jinri.module.detail.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.malmstein.fenster.controller.SimpleMediaFensterPlayerController;
import com.malmstein.fenster.view.FensterVideoView;
import com.velbedex.base.network.b.LogHelper;
import com.velbedex.jinri.R;
import com.velbedex.jinri.module.main.LifecycleCallbacks;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.tips.TipsToast;

import java.io.File;

public class SimpleVideoPlayer extends FrameLayout implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        com.malmstein.fenster.play.FensterVideoStateListener,
        VideoDownloader.DownloadListener2,
        LifecycleCallbacks {

    ///////////////////////////////////////////////////////////////////////////
    // data
    ///////////////////////////////////////////////////////////////////////////
    private String originUrl;
    private String proxyUrl;
    /**
     * Only the (Context, int) constructor sets this, before initView reads it; instances inflated
     * from XML always use 0.
     */
    protected int playMode = 0; // 0: normal, 1: post publish preview

    ///////////////////////////////////////////////////////////////////////////
    // views
    ///////////////////////////////////////////////////////////////////////////
    private Context viewContext;
    private FensterVideoView videoView;
    private SimpleMediaFensterPlayerController playerController;
    private SimpleVideoController coverController;
    private RelativeLayout topLoadingArea;
    private ConstraintLayout finishScreen;
    private View refreshButton;
    private View shareButton;

    private ImageView downloadButton;
    private ImageView closeButton;

    ///////////////////////////////////////////////////////////////////////////
    // page interface
    ///////////////////////////////////////////////////////////////////////////
    protected VideoPreviewCallback contract;

    ///////////////////////////////////////////////////////////////////////////
    // business
    ///////////////////////////////////////////////////////////////////////////
    protected VideoDownloader downloader;
    protected PlayerStateListener stateListener;
    /**
     * False until togglePlayPause first starts playback, so the first toggle loads the URL through
     * startVideo and later toggles just resume.
     */
    protected boolean hasStarted;

    ///////////////////////////////////////////////////////////////////////////
    // constructor
    ///////////////////////////////////////////////////////////////////////////
    public SimpleVideoPlayer(Context context) {
        super(context);
        initView(context);
    }

    public SimpleVideoPlayer(Context context, int mode) {
        super(context);
        playMode = mode;
        initView(context);
    }

    public SimpleVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SimpleVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        viewContext = context;
        // Inflated as children of this view, so the lookups below find the player's own parts.
        LayoutInflater.from(viewContext).inflate(R.layout.simple_video_player, this);

        videoView = (FensterVideoView) findViewById(R.id.play_video_texture);
        playerController = (SimpleMediaFensterPlayerController) findViewById(R.id.play_video_controller);
        coverController = (SimpleVideoController) findViewById(R.id.cover);
        topLoadingArea = (RelativeLayout) findViewById(R.id.top_loading_area);

        closeButton = (ImageView) findViewById(R.id.btn_loading_close);
        downloadButton = (ImageView) findViewById(R.id.btn_float_download);
        downloadButton.setVisibility(GONE);

        finishScreen = (ConstraintLayout) findViewById(R.id.finish_screen);
        finishScreen.setVisibility(GONE);

        refreshButton = finishScreen.findViewById(R.id.btn_refresh);
        shareButton = finishScreen.findViewById(R.id.btn_share);

        // Preview mode switches the controller's look and keeps the loading area and finish screen
        // hidden from the start.
        if (playMode == 1) {
            playerController.setPubVideoPreviewMode();
            finishScreen.setVisibility(GONE);
            topLoadingArea.setVisibility(GONE);
        }

        bindListeners();
    }

    public void setContract(VideoPreviewCallback contract) {
        this.contract = contract;
    }

    private void bindListeners() {
        // Passes this as the DownloadListener2, so download results come back through the
        // onDownload methods below.
        downloader = new VideoDownloader(this);

        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setMediaController(playerController);
        // This view itself listens for completion, errors and play state, and the controller is
        // attached as the video view's media controller.
        videoView.setOnPlayStateListener(this);

        // Taps do nothing while the cover is active. In mode 0, a tap while the finish screen is
        // visible closes the player and skips the controller logic below.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!coverController.isActive()) {

                    if (playMode == 0
                            && finishScreen != null
                            && finishScreen.getVisibility() == VISIBLE) {
                        closePlayer();
                        return;
                    }

                    if (playerController.isShowing()) {
                        playerController.hide();
                    } else {
                        if (playMode == 1) {
                            if (videoView.isPlaying()) {
                                playerController.show();
                            }
                        } else {
                            playerController.show();
                        }
                    }
                }
            }
        });

        playerController.setOnCloseListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closePlayer();
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closePlayer();
            }
        });

        playerController.setOnDownloadListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });

        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });

        // A view keeps only one click listener, so in preview mode this replaces the tap handler
        // set above and every tap toggles play and pause.
        if (playMode == 1) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePlayPause();
                }
            });
        }

        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contract != null) {
                    contract.share();
                }
            }
        });

        // Replay restarts the already-loaded video; onPlay then hides the finish screen again.
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                coverController.hide();
                videoView.start();
            }
        });
    }

    /**
     * Pausing also hides the controls. Example: after setPlayUrl with nothing played yet, the
     * first call sets hasStarted and loads proxyUrl, and a call after a later pause just resumes.
     */
    public void togglePlayPause() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playerController.hide();
        } else {
            if (!hasStarted) {
                hasStarted = true;
                startVideo();
            } else {
                videoView.start();
            }
        }
    }

    /**
     * Downloads the original URL rather than the proxied one, and reports a play to the page
     * contract when one is set.
     */
    private void startDownload() {
        downloader.download(originUrl);
        if (contract != null) {
            contract.reportPlay();
        }
    }

    @Override
    public void onDownloadSuccess(String url, final String path) {
        // The toast includes the saved path, and the file is then handed to the media scanner.
        final String tips = "下载成功\n保存到：" + path;
        showToast(tips);
        scanMediaFile(path);
    }

    @Override
    public void onDownloadError(String url) {
        showToast("下载失败");
    }

    @Override
    public void onDownloadStart(String url) {
        showToast("开始下载");
    }

    @Override
    public void onDownloadBusy(String url) {
        showToast("正在下载,请稍后");
    }

    /**
     * Every toast in this class except the play-error one is queued through Application.postTask
     * rather than shown directly.
     */
    protected void showToast(final String message) {
        Application.getInstance().postTask(new Runnable() {
            @Override
            public void run() {
                TipsToast.getInstance().showText(message);
            }
        });
    }

    /**
     * ACTION_MEDIA_SCANNER_SCAN_FILE with the file's URI asks the system media scanner to index
     * the downloaded file.
     */
    protected void scanMediaFile(final String path) {
        Application.getInstance().postTask(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(path));
                intent.setData(uri);
                viewContext.sendBroadcast(intent);
            }
        });
    }

    public void setCover(String cover, int width, int height) {
        coverController.setCover(cover, width, height);
    }

    public void setUrlAndPlay(String playUrl) {
        originUrl = playUrl;
        // Example: an http or https URL is rewritten by the downloader's proxy and the rewritten
        // form is played, while a local path or null is played as given; originUrl keeps the
        // unmodified value for downloads.
        if (playUrl != null && playUrl.startsWith("http")) {
            proxyUrl = VideoDownloader.getProxy().getProxyUrl(originUrl);
        } else {
            proxyUrl = playUrl;
        }
        LogHelper.logWarn("video", " origin playUrl:" + originUrl + " proxyPlayUrl:" + proxyUrl);
        startVideo();
    }

    /**
     * Uses the same URL handling as setUrlAndPlay but does not start playback. It turns off the
     * video view's play trigger, which startVideo turns back on, for example on the first
     * togglePlayPause.
     */
    public void setPlayUrl(String playUrl) {
        originUrl = playUrl;
        if (playUrl != null && playUrl.startsWith("http")) {
            proxyUrl = VideoDownloader.getProxy().getProxyUrl(originUrl);
        } else {
            proxyUrl = playUrl;
        }
        videoView.setCanTriggerPlay(false);

        LogHelper.logWarn("video", " origin playUrl:" + originUrl + " proxyPlayUrl:" + proxyUrl);
    }

    public void setIPlayerStateListener(PlayerStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * proxyUrl must already be set by setUrlAndPlay or setPlayUrl. The trigger is re-enabled
     * before start so that a URL loaded with setPlayUrl can play.
     */
    private void startVideo() {
        videoView.setVideo(proxyUrl);
        videoView.setCanTriggerPlay(true);

        videoView.start();
    }

    public interface PlayerStateListener {
        void onVideoPrepared();

        void onVideoPaused();

        void onVideoCompleted();
    }

    ///////////////////////////////////////////////////////////////////////////
    // play state callbacks (FensterVideoView)
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onFirstVideoFrameRendered() {
        playerController.onFirstVideoFrameRendered();
    }

    /**
     * Preparing a video clears any finish screen left from a previous run before the listener is
     * told.
     */
    @Override
    public void onPrepared() {
        finishScreen.setVisibility(GONE);

        playerController.onPrepared();

        if (stateListener != null) {
            stateListener.onVideoPrepared();
        }
    }

    @Override
    public void onPaused() {
        playerController.onPaused();

        if (stateListener != null) {
            stateListener.onVideoPaused();
        }
    }

    /**
     * Once playback starts, every overlay is removed: cover, loading area and finish screen.
     */
    @Override
    public void onPlay() {
        playerController.onPlay();
        coverController.hideCover();

        topLoadingArea.setVisibility(GONE);
        finishScreen.setVisibility(GONE);
    }

    /**
     * Buffering shows the cover again and marks it active, so taps on the player are ignored until
     * onPlay.
     */
    @Override
    public void onBuffer() {
        playerController.onBuffer();
        coverController.showCover();
    }

    @Override
    public boolean onStopWithExternalError(int cmd) {
        // The controller is told of the external stop, and false is returned to the video view in
        // every case.
        playerController.onStopWithExternalError(cmd);
        return false;
    }

    public void closePlayer() {
        if (contract != null) {
            contract.exitPreview();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // OnErrorListener (FensterVideoView)
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true tells MediaPlayer the error was handled, so the completion listener is
        // not called afterwards; the player is then closed through the page contract.
        TipsToast.getInstance().showError("播放错误");
        closePlayer();
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    // OnCompletionListener (FensterVideoView)
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Completion first forces portrait, then notifies the listener and hides the controls
        // before choosing the end overlay.
        setRequestedOrientationPortrait();
        if (stateListener != null) {
            stateListener.onVideoCompleted();
        }
        playerController.hide();
        // Preview mode shows the poster again without marking the cover active; normal mode shows
        // the finish screen along with the loading area and download button.
        if (playMode == 1) {
            showCover();
        } else {
            showFinishScreen();
        }
    }

    private void showFinishScreen() {
        topLoadingArea.setVisibility(VISIBLE);
        downloadButton.setVisibility(VISIBLE);
        finishScreen.setVisibility(VISIBLE);
    }

    public void showCover() {
        coverController.showCoverImage();
    }

    public void setRequestedOrientationPortrait() {
        // getContext must be an Activity, or this cast throws ClassCastException when a video
        // completes.
        Activity parent = (Activity) getContext();
        parent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onResume() {
        videoView.resume();
    }

    @Override
    public void onPause() {
        // Leaving the page suspends the video view, and coming back resumes it.
        videoView.suspend();
    }

    public boolean isControllerActive() {
        // Returns the controller's full-screen state.
        return playerController.isFullScreen();
    }

    @Override
    public void onDestroy() {
        // Teardown stops playback, releases the controller and cancels any running download.
        videoView.stopPlayback();
        playerController.release();
        downloader.cancel();
    }

}
