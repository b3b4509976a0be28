/*
 * Covers the video with a poster image and progress bar, acting as a Fenster state listener and
 * player controller that reacts to playback. onPlay hides the cover and onBuffer shows it again.
 * setCover chooses between a sized network request for http URLs and a Fresco file load for
 * anything else. The active flag records whether the cover counts as up, and the hosting player
 * reads it through isActive to decide whether taps reach the player controls.
 */
package com.velbedex.jinri.module.detail.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.velbedex.fresco.drawee.backends.pipeline.Fresco;
import com.velbedex.fresco.drawee.drawable.ScalingUtils;
import com.velbedex.fresco.drawee.generic.GenericDraweeHierarchyBuilder;
import com.velbedex.fresco.drawee.view.GenericDraweeView;
import com.velbedex.fresco.imagepipeline.request.ImageRequest;
import com.velbedex.fresco.imagepipeline.request.ImageRequestBuilder;
import com.velbedex.jinri.R;
import com.velbedex.jinri.job.image.AsyncImageView;
import com.velbedex.jinri.job.image.ImageRequestBuilder2;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.DisplayUtils;

public class SimpleVideoController extends FrameLayout implements com.malmstein.fenster.play.FensterVideoStateListener,
        com.malmstein.fenster.controller.FensterPlayerController {
    private Context viewContext;
    private ProgressBar progressBar;
    private AsyncImageView coverImage;
    /**
     * True from construction until hideCover runs. showCover sets it back; showCoverImage does
     * not.
     */
    private boolean active = true;

    public SimpleVideoController(Context context) {
        super(context);
        initView(context);
    }

    public SimpleVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SimpleVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        viewContext = context;
        // Inflating with this as parent attaches the layout's views to this controller, so the
        // lookups below resolve within it.
        LayoutInflater.from(viewContext).inflate(R.layout.simple_video_controller_layout, this);

        coverImage = (AsyncImageView) findViewById(R.id.video_cover);
        progressBar = (ProgressBar) findViewById(R.id.process_bar);
    }

    /**
     * Hides both the poster and the spinner and marks the cover inactive, which lets the hosting
     * player's tap handler act again.
     */
    public void hideCover() {
        hide();
        progressBar.setVisibility(GONE);
        coverImage.setVisibility(GONE);

        active = false;
    }

    public void showCover() {
        active = true;
        coverImage.setVisibility(VISIBLE);
    }

    /**
     * Shows the poster without touching active, so taps keep reaching the player controls; the
     * player uses this after a preview-mode video completes.
     */
    public void showCoverImage() {
        coverImage.setVisibility(VISIBLE);
    }

    public boolean isActive() {
        return active;
    }

    public void setCover(String url, int width, int height) {
        // A null URL fails this test and takes the local branch, where the empty check leaves the
        // image untouched and only the spinner is hidden.
        if (url != null && url.startsWith("http")) {// 网络图片
            coverImage.setUrl(ImageRequestBuilder2.forSource(url, null, null, -1).build2());
            // Only network covers are resized; local covers keep whatever layout size the view
            // already has.
            applySize(coverImage, width, height);

        } else {// 本地图片/或者其它格式的图片
            setLocalCoverImage(url);
        }
    }

    private void applySize(View view, int width, int height) {
        // A zero in either dimension leaves the layout params as they are. For example, 720 by 0
        // changes nothing.
        if (width != 0 && height != 0)  {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // A view with no params yet gets fresh WRAP_CONTENT params, which are then overwritten
            // with the exact size.
            if (params == null) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            params.width = width;
            params.height = height;
            (view).setLayoutParams(params);
        }
    }

    public void setLocalCoverImage(String path) {
        progressBar.setVisibility(View.GONE);

        if (coverImage != null && !TextUtils.isEmpty(path)) {
            loadLocalCover(coverImage, path, DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight());
        }
    }

    private static void loadLocalCover(GenericDraweeView createdView, String path, int width, int height) {
        // A hierarchy is built only when the view lacks one, giving a black placeholder and
        // center-crop scaling; an existing hierarchy is kept as is.
        if (createdView.getHierarchy() == null) {
            GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(Application.getInstance().getResources());
            createdView.setHierarchy(builder.setPlaceholderImage(new ColorDrawable(Color.BLACK), ScalingUtils.ScaleType.CENTER_CROP)
                    .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                    .build());
        }

        // The local path is turned into a URI with the file scheme, and the request enables
        // Fresco's local thumbnail previews.
        Uri uri = new Uri.Builder().scheme("file").path(path).build();
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setLocalThumbnailPreviewsEnabled(true).build();
        // Passing the old controller lets Fresco reuse it instead of allocating a new one on every
        // cover change.
        createdView.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(createdView.getController())
                .build());
    }

    ///////////////////////////////////////////////////////////////////////////
    // play state and controller callbacks
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onFirstVideoFrameRendered() {

    }

    @Override
    public void show(int progress) {

    }

    @Override
    public void show() {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onPaused() {

    }

    /**
     * Playback starting removes the cover. Buffering puts it back and re-marks it active, so taps
     * on the player are ignored until play resumes.
     */
    @Override
    public void onPlay() {
        hideCover();
    }

    @Override
    public void onBuffer() {
        showCover();
    }

    @Override
    public boolean onStopWithExternalError(int cmd) {
        return false;
    }

    @Override
    public void hide() {

    }

    @Override
    public void setMediaPlayer(com.malmstein.fenster.play.FensterPlayer player) {
        mediaPlayer = player;
    }

    private com.malmstein.fenster.play.FensterPlayer mediaPlayer;

    public void setVisibilityListener(com.malmstein.fenster.controller.FensterPlayerControllerVisibilityListener listener) {

    }

}
