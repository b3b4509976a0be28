/*
 * Shows a list-cell GIF as two stacked drawee views: a static preview underneath, and an animated
 * image loaded either at once or after a tap on a centered play button. setUrl or setUrlIfCut
 * resets the cell and requests the static image, then either starts the gif request or arms the
 * button. When the gif arrives, a controller listener keeps its AnimatedDrawable in mAnimDrawable.
 * Playback is gated by mAllowDisplay, which each bind clears and the scroll callback recomputes
 * from the view's window position; updatePlayback or refreshPlayback then starts or stops the
 * drawable and reports to a GifStateListener.
 */
package com.velbedex.jinri.module.feed.view.cell;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.fresco.drawee.backends.pipeline.Fresco;
import com.velbedex.fresco.drawee.controller.AbstractDraweeController;
import com.velbedex.fresco.drawee.controller.BaseControllerListener;
import com.velbedex.fresco.drawee.drawable.ScalingUtils;
import com.velbedex.fresco.drawee.generic.GenericDraweeHierarchyBuilder;
import com.velbedex.fresco.drawee.view.GenericDraweeView;
import com.velbedex.fresco.imagepipeline.animated.base.AnimatedDrawable;
import com.velbedex.fresco.imagepipeline.common.Priority;
import com.velbedex.fresco.imagepipeline.image.ImageInfo;
import com.velbedex.fresco.imagepipeline.request.ImageRequestBuilder;
import com.velbedex.jinri.R;
import com.velbedex.jinri.StyleAttrs;
import com.velbedex.jinri.job.image.CenteredBitmapDrawable;
import com.velbedex.jinri.module.main.channelbars.channels.drawable.ProgressArcDrawable;
import com.velbedex.jinri.module.main.channelbars.channels.view.GifItemButtonView;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.tips.TipsToast;

import java.util.HashSet;
import java.util.Set;

/**
 * gif播出视图
 */
public class GifView extends FrameLayout {

    /**
     * Starts out as the visibility-tracking callback built in createScrollCallback;
     * setSrollCallback replaces it, and the replacement then decides what onScroll does.
     */
    private ScrollCallback mScrollCallback; //滑动回调

    private static final Set<String> sLoadedUrls = new HashSet<String>();

    /**
     * 宽度
     */
    private static final int ITEM_WIDTH = DisplayUtils.getScreenWidth()
            - Application.getInstance().getResources()
            .getDimensionPixelSize(R.dimen.cy_list_item_padding_left) * 2;

    /**
     * 列表边距
     */
    private static final int MARGIN_PX = DisplayUtils.dpToPx(10);

    /**
     * Fixed once when the class loads; the scroll callback compares the gif's bottom edge against
     * it.
     */
    public static final int screenHeight = DisplayUtils.getScreenHeight();
    /**
     * Window y where list content begins: title bar height plus status bar height, also fixed at
     * class load. With a 144 px title bar and a 72 px status bar it is 216, and a gif whose top is
     * at y 216 or above is never held back by the scroll check.
     */
    public static final int listTopOffset = Application.getInstance().getResources().getDimensionPixelSize(R.dimen.titlebar_layout_height) + DisplayUtils.getStatusBarHeight(Application.getInstance());


    protected Context mContext;
    protected String mGifUrl;
    protected String mStaticUrl;
    /**
     * Animated layer; it is added after mStaticView, so it draws on top until bringViewsToFront
     * reorders the children.
     */
    protected GenericDraweeView mAnimView;
    protected GenericDraweeView mStaticView;
    /**
     * Stays null when the styled attribute turns the button off, so every use checks for null
     * first.
     */
    protected View mPlayButton;
    /**
     * Set only by the controller listeners when a loaded image is an AnimatedDrawable and cleared
     * by releaseAnimation; while it is null, both playback methods do nothing.
     */
    protected AnimatedDrawable mAnimDrawable;
    protected GifStateListener mStateListener;
    /**
     * Read only by setPlaceholder, where true removes the static view's fade.
     */
    protected boolean mFadeDisabled;

    /**
     * 是否显示动画
     */
    protected boolean mAllowDisplay = false;

    /**
     * 是否滑动播放
     */
    private boolean mPlayOnScroll = true;

    /**
     * 已布局完毕
     */
    private boolean mLaidOut = false;

    /**
     * 额外字段
     */
    private String mExtraA = "";
    /**
     * Like mExtraA, written by setUrl and setUrlIfCut only after both URLs pass the null check.
     */
    private String mExtraB = "";
    private String mExtraC = "";
    private String mExtraD = "";

    /**
     * 播放按钮是否显示
     */
    private boolean mShowButton = true;

    public GifView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Without attributes the button flag keeps its default of true, so a play button is created.
     */
    public GifView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * The drawable is stopped and dropped whenever the view leaves the window, and mLaidOut is
     * cleared so scroll events are ignored until onLayout runs again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseAnimation();
    }

    /**
     * Handled like a full detach: the animation is released, so after reattaching nothing animates
     * until a controller listener stores a new drawable.
     */
    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        releaseAnimation();
    }

    /**
     * 设置滑动回调
     */
    public void setSrollCallback(ScrollCallback mSrollCallback) {
        this.mScrollCallback = mSrollCallback;
    }

    /**
     * 获取滑动回调
     */
    public ScrollCallback getmSrollCallback() {
        return mScrollCallback;
    }

    /**
     * Scroll handling waits for this flag because before layout the measured height and window
     * position used by the scroll check are not meaningful.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mLaidOut = true;
    }

    /**
     * Attributes are read before initViews because mShowButton, index 0 of the styled array with a
     * default of true, decides whether the play button is created; the default scroll callback is
     * installed last.
     */
    private void init(Context context, AttributeSet attrs) {
        mContext = context;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleAttrs.Styleable.ItemGifView);
            mShowButton = a.getBoolean(0, true);
            // The TypedArray goes back to the system pool here and must not be read after this
            // line.
            a.recycle();
        }

        initViews();
        createScrollCallback();
    }

    /**
     * 初始化试图
     */
    private void initViews() {
        mAnimView = new GenericDraweeView(mContext);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);
        mAnimView.setLayoutParams(param);

        mStaticView = new GenericDraweeView(mContext);
        ViewGroup.LayoutParams param2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mStaticView.setLayoutParams(param2);

        // The static view is added first, so with both visible the animated view covers it; the
        // button, added last, sits above both.
        addView(mStaticView);
        addView(mAnimView);
        if (mShowButton) {
            addPlayButton();
        }
    }

    /**
     * 添加播放按钮
     */
    protected void addPlayButton() {
        mPlayButton = new GifItemButtonView(mContext);
        // Full height but content width, centered, so the button sits in the middle of the cell.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        mPlayButton.setLayoutParams(params);
        addView(mPlayButton);
    }

    private void createScrollCallback() {
        mScrollCallback = new ScrollCallback() {
            @Override
            public void onScroll() {
                if (!mLaidOut) {
                    return;
                }

                int[] location = new int[2];
                mAnimView.getLocationInWindow(location);
                // The gif is held back only when its bottom runs past the screen bottom while its
                // top is still below the title bar. With screenHeight 1920 and listTopOffset 216:
                // top 1800 and height 400 give bottom 2200 > 1920 and 1800 > 216, so display is
                // off; top 300 gives bottom 700, so it is on. A view scrolled up past the title
                // bar fails the second test and stays allowed.
                if (location[1] + mAnimView.getMeasuredHeight() > screenHeight && location[1] > listTopOffset) {
                    mAllowDisplay = false;
                } else {
                    mAllowDisplay = true;
                }

                // The flag is recomputed even when playOnScroll is false, so a later
                // refreshPlayback after a tap-to-load still sees the current position.
                if (mPlayOnScroll) {
                    updatePlayback();
                }
            }
        };
    }

    /**
     * 设置假图
     */
    public void setPlaceholder(CenteredBitmapDrawable placeholder) {
        // Replaces the animated view's hierarchy on every call: no fade, and a
        // ProgressArcDrawable, centered inside, as the progress image while the gif loads.
        mAnimView.setHierarchy(new GenericDraweeHierarchyBuilder(mContext.getResources())
                .setFadeDuration(0)
                .setProgressBarImage(new ProgressArcDrawable(), ScalingUtils.ScaleType.CENTER_INSIDE)
                .build());
        setStaticBackground();  //设置默认背景

        // The static layer shows the given placeholder centered inside, over the fixed background
        // color, until its own image loads.
        mStaticView.setHierarchy(new GenericDraweeHierarchyBuilder(mContext.getResources())
                .setPlaceholderImage(placeholder, ScalingUtils.ScaleType.CENTER_INSIDE)
                .build());
        // Applied after build, so it overrides the fade the hierarchy was built with.
        if (mFadeDisabled) {
            mStaticView.getHierarchy().setFadeDuration(0);
        }
    }

    /**
     * Protected, so subclasses can change the backdrop behind the static placeholder.
     */
    protected void setStaticBackground() {
        mStaticView.setBackgroundColor(Color.parseColor("#9197A3"));
    }

    /**
     * Hides the button, puts the static view above the animated one and pushes the size label;
     * bindClickToLoad shows the button again when a tap is needed.
     */
    protected void resetState(boolean playOnScroll, String sizeDimensions, int width, int height) {
        mPlayOnScroll = playOnScroll;
        if (mPlayButton != null) {
            mPlayButton.setVisibility(GONE);
        }
        bringViewsToFront(false);
        setGifSize(sizeDimensions);
    }

    /**
     * Arms the play button. On tap it checks the network and shows an error toast if it is down;
     * otherwise it raises the animated view, starts the gif request and hides the button. Because
     * setUrl cleared mAllowDisplay and mPlayOnScroll is false on this path, the loaded drawable
     * starts only if the scroll callback or setAllowDisplay has turned display on by the time the
     * image arrives.
     */
    protected void bindClickToLoad(final String url, final String staticUrl) {
        if (mPlayButton != null) {
            mPlayButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetStatusReceiver.isNetworkAvailable()) {
                        TipsToast.getInstance().showError("未连接网络");
                        return;
                    }

                    bringViewsToFront(true);
                    mAnimView.setController(Fresco.newDraweeControllerBuilder()
                            .setAutoPlayAnimations(false)
                            .setCallerContext(null)
                            .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                                    .setmShowProcess(true)
                                    .build())
                            .setControllerListener(new BaseControllerListener() {
                                @Override
                                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                                    applyFinalImage(id, (ImageInfo) imageInfo, animatable);
                                }

                                public void applyFinalImage(String id, ImageInfo imageInfo, Animatable anim) {
                                    // Keeps the drawable and forwards its stop to onStop2. A
                                    // result that is not an AnimatedDrawable, including a null
                                    // animatable, is reported as stopped at once, so listeners get
                                    // an end signal either way.
                                    if (anim instanceof AnimatedDrawable) {
                                        mAnimDrawable = (AnimatedDrawable) anim;
                                        mAnimDrawable.setStateListener(new AnimatedDrawable.AnimateStateListener() {
                                            @Override
                                            public void onStop() {
                                                if (mStateListener != null) {
                                                    mStateListener.onStop2(GifView.this);
                                                }
                                            }
                                        });
                                        // Starts the new drawable right away if the cell is
                                        // already allowed to display.
                                        refreshPlayback();
                                    } else {
                                        if (mStateListener != null) {
                                            mStateListener.onStop2(GifView.this);
                                        }
                                    }
                                }
                            })
                            .setOldController(mAnimView.getController())
                            .build());
                    // The button is hidden as soon as the request is issued, before the image
                    // arrives.
                    mPlayButton.setVisibility(GONE);
                }
            });
            // The button is shown here, when it is armed, not inside the click handler.
            mPlayButton.setVisibility(VISIBLE);
        }
    }

    /**
     * 设置播放按钮上显示的大小
     */
    public void setGifSize(String sizeDimensions) {
        // The size text reaches only a GifItemButtonView; with no button the call does nothing.
        if (mPlayButton != null) {
            if (mPlayButton instanceof GifItemButtonView) {
                ((GifItemButtonView) mPlayButton).setSize(sizeDimensions);
            }
        }
    }

    public boolean hasUrl() {
        // mGifUrl is stored before setUrl's null checks, so this reflects the latest call even
        // when that call returned early.
        return !TextUtils.isEmpty(mGifUrl);
    }

    public void setAllowDisplay(boolean allowDisplay) {
        // Only sets the flag; playback changes on the next updatePlayback or refreshPlayback call.
        this.mAllowDisplay = allowDisplay;
    }

    /**
     * 刷新播放状态
     */
    public void updatePlayback() {
        // Brings the drawable in line with mAllowDisplay: it starts the drawable and reports
        // onStart only if it was not running, and stops it only if it was. Stopping does not call
        // the listener here; any onStop2 comes from the state listener set at load. Nothing
        // happens before a drawable has been loaded.
        if (mAnimDrawable != null) {
            if (mAllowDisplay) {
                if (!mAnimDrawable.isRunning()) {
                    mAnimDrawable.start();
                    if (mStateListener != null) {
                        mStateListener.onStart(this);
                    }
                }
            } else {
                if (mAnimDrawable.isRunning()) {
                    mAnimDrawable.stop();
                    return;
                }
            }
        }
    }

    /**
     * Same steps as updatePlayback; the controller listeners call this one when an image arrives,
     * and the scroll callback calls the other.
     */
    public void refreshPlayback() {
        if (mAnimDrawable != null) {
            if (mAllowDisplay) {
                if (!mAnimDrawable.isRunning()) {
                    mAnimDrawable.start();
                    if (mStateListener != null) {
                        mStateListener.onStart(this);
                    }
                }
            } else {
                if (mAnimDrawable.isRunning()) {
                    mAnimDrawable.stop();
                    return;
                }
            }
        }
    }

    /**
     * 释放播放资源
     */
    public void releaseAnimation() {
        // Stops the drawable before dropping the reference, so it does not keep running after the
        // view lets go of it.
        if (mAnimDrawable != null) {
            mAnimDrawable.stop();
            mAnimDrawable = null;
        }
        // Clearing mLaidOut makes the scroll callback skip its work until the next onLayout.
        mLaidOut = false;
    }

    /**
     * 前置
     */
    protected void bringViewsToFront(boolean animated) {
        // Raises one image layer above the other; the button, when present, is raised afterwards
        // so it stays on top either way.
        if (animated) {
            mAnimView.bringToFront();
        } else {
            mStaticView.bringToFront();
        }
        if (mPlayButton != null) {
            mPlayButton.bringToFront();
        }
    }

    /**
     * Url设置地址
     */
    public void setUrl(
            String gifUrl,
            String staticUrl,
            boolean playOnScroll,
            String sizeDimensions,
            int width,
            int height,
            String extraA,
            String extraB,
            String extraC,
            String extraD) {

        // The URLs are stored and display is turned off before any check, so even a call with a
        // null URL leaves the cell not allowed to animate.
        mGifUrl = gifUrl;
        mStaticUrl = staticUrl;
        setAllowDisplay(false);
        if (mAnimView == null || mStaticView == null) {
            return;
        }

        // A null URL returns here, before releaseAnimation, so the previous images, drawable and
        // extras stay; an empty URL goes on and hides its layer instead.
        if (gifUrl == null || staticUrl == null) {
            return;
        }

        mExtraA = extraA;
        mExtraB = extraB;
        mExtraC = extraC;
        mExtraD = extraD;

        /**
         * 释放资源
         */
        releaseAnimation();

        /**
         * 重置状态
         */
        resetState(playOnScroll, sizeDimensions, width, height);

        // An empty static URL hides the static layer instead of loading it; setOldController lets
        // Fresco reuse the view's current controller.
        if (staticUrl.length() > 0) {
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(false)
                    .setCallerContext(null)
                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(staticUrl)).build())
                    .setOldController(mStaticView.getController())
                    .build();
            mStaticView.setController(controller);
            mStaticView.setVisibility(VISIBLE);
        } else {
            mStaticView.setVisibility(GONE);
        }

        // With playOnScroll the gif is requested right away but not started until allowed;
        // otherwise the static preview stays on top and the button loads the gif on tap. Example:
        // gifUrl "a.gif", staticUrl "" and playOnScroll true hide the static layer and raise and
        // load the animated one. When the image arrives, refreshPlayback leaves it stopped,
        // because display was cleared above, and the next scroll that finds the cell in view
        // starts it.
        if (gifUrl.length() > 0) {
            if (playOnScroll) {
                bringViewsToFront(true);
                mAnimView.setController(Fresco.newDraweeControllerBuilder()
                        .setAutoPlayAnimations(false)
                        .setCallerContext(null)
                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(gifUrl)).setmShowProcess(true).build())
                        .setControllerListener(new BaseControllerListener() {
                            @Override
                            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                                applyFinalImage(id, (ImageInfo) imageInfo, animatable);
                            }

                            public void applyFinalImage(String id, ImageInfo imageInfo, Animatable anim) {
                                if (anim instanceof AnimatedDrawable) {
                                    mAnimDrawable = (AnimatedDrawable) anim;
                                    mAnimDrawable.setStateListener(new AnimatedDrawable.AnimateStateListener() {
                                        @Override
                                        public void onStop() {
                                            if (mStateListener != null) {
                                                mStateListener.onStop2(GifView.this);
                                            }
                                        }
                                    });

                                    refreshPlayback();
                                } else {
                                    if (mStateListener != null) {
                                        mStateListener.onStop2(GifView.this);
                                    }
                                }
                            }
                        })
                        .setOldController(mAnimView.getController())
                        .build());
            } else {
                bringViewsToFront(false);
                bindClickToLoad(gifUrl, staticUrl);
            }
            // Visible in both branches; in the tap branch the static view covers it until the tap.
            mAnimView.setVisibility(VISIBLE);
        } else {
            mAnimView.setVisibility(GONE);
        }
    }

    /**
     * Same flow as setUrl, except that when canShowInList is true the static request carries a
     * CutPostprocessor built from the static URL, the target width and height, and the static
     * image's original size. The gif request and the remaining steps match setUrl.
     */
    public void setUrlIfCut(
            String gifUrl,
            String staticUrl,
            boolean playOnScroll,
            String sizeDimensions,
            int width,
            int height,
            String extraA,
            String extraB,
            String extraC,
            String extraD, final boolean canShowInList, final int oriWidth, final int oriHeight, final int oriStaticWidth, final int oriStaticHeight) {

        mGifUrl = gifUrl;
        mStaticUrl = staticUrl;
        setAllowDisplay(false);
        if (mAnimView == null || mStaticView == null) {
            return;
        }

        if (gifUrl == null || staticUrl == null) {
            return;
        }

        mExtraA = extraA;
        mExtraB = extraB;
        mExtraC = extraC;
        mExtraD = extraD;

        /**
         * 释放资源
         */
        releaseAnimation();

        /**
         * 重置状态
         */
        resetState(playOnScroll, sizeDimensions, width, height);

        if (staticUrl.length() > 0) {
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(staticUrl));
            // Without canShowInList the static image loads unprocessed, exactly as in setUrl.
            if (canShowInList) {
                builder.setPostprocessor(new CutPostprocessor(
                        staticUrl,
                        width,
                        height,
                        oriStaticWidth,
                        oriStaticHeight));
            }

            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setAutoPlayAnimations(false)
                    .setCallerContext(null)
                    .setImageRequest(builder.build())
                    .setOldController(mStaticView.getController())
                    .build();
            mStaticView.setController(controller);
            mStaticView.setVisibility(VISIBLE);
        } else {
            mStaticView.setVisibility(GONE);
        }

        if (gifUrl.length() > 0) {
            if (playOnScroll) {
                bringViewsToFront(true);
                mAnimView.setController(Fresco.newDraweeControllerBuilder()
                        .setAutoPlayAnimations(false)
                        .setCallerContext(null)
                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(gifUrl)).setmShowProcess(true).build())
                        .setControllerListener(new BaseControllerListener() {
                            @Override
                            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                                applyFinalImage(id, (ImageInfo) imageInfo, animatable);
                            }

                            public void applyFinalImage(String id, ImageInfo imageInfo, Animatable anim) {
                                if (anim instanceof AnimatedDrawable) {
                                    mAnimDrawable = (AnimatedDrawable) anim;
                                    mAnimDrawable.setStateListener(new AnimatedDrawable.AnimateStateListener() {
                                        @Override
                                        public void onStop() {
                                            if (mStateListener != null) {
                                                mStateListener.onStop2(GifView.this);
                                            }
                                        }
                                    });

                                    refreshPlayback();
                                } else {
                                    if (mStateListener != null) {
                                        mStateListener.onStop2(GifView.this);
                                    }
                                }
                            }
                        })
                        .setOldController(mAnimView.getController())
                        .build());
            } else {
                bringViewsToFront(false);
                bindClickToLoad(gifUrl, staticUrl);
            }
            mAnimView.setVisibility(VISIBLE);
        } else {
            mAnimView.setVisibility(GONE);
        }
    }

    /**
     * Warms the bitmap cache with the current gif at low priority without touching either view; it
     * uses mGifUrl from the last bind, so a URL must already be set (see hasUrl).
     */
    public void prefetch() {
        Fresco.getImagePipelineFactory()
                .getImagePipeline()
                .prefetchToBitmapCache(ImageRequestBuilder.newBuilderWithSource(
                        Uri.parse(mGifUrl)).build(), null, Priority.LOW);
    }

    /**
     * Raises the animated layer and reloads the current gif with an animate-loop count of 1.
     * mAllowDisplay is not changed, so the drawable starts on arrival only if display is already
     * allowed; a visible play button is not hidden here.
     */
    public void playOnce() {
        bringViewsToFront(true);

        mAnimView.setController(Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(false)
                .setCallerContext(null)
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(mGifUrl)).setAnimateLoopCount(1).setmShowProcess(true).build())
                .setControllerListener(new BaseControllerListener() {
                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        applyFinalImage(id, (ImageInfo) imageInfo, animatable);
                    }

                    public void applyFinalImage(String id, ImageInfo imageInfo, Animatable anim) {
                        if (anim instanceof AnimatedDrawable) {
                            mAnimDrawable = (AnimatedDrawable) anim;
                            mAnimDrawable.setStateListener(new AnimatedDrawable.AnimateStateListener() {
                                @Override
                                public void onStop() {
                                    if (mStateListener != null) {
                                        mStateListener.onStop2(GifView.this);
                                    }
                                }
                            });

                            refreshPlayback();
                        } else {
                            if (mStateListener != null) {
                                mStateListener.onStop2(GifView.this);
                            }
                        }
                    }
                })
                .setOldController(mAnimView.getController())
                .build());
    }

    public void setGifStateListener(GifStateListener listener) {
        // Only one listener is kept; a new one replaces the old.
        this.mStateListener = listener;
    }

    /**
     * onStart fires when a playback method starts a stopped drawable; onStop2 fires when the
     * drawable reports a stop, or right after loading when the result is not animated.
     */
    public interface GifStateListener {
        void onStop2(GifView view);

        void onStart(GifView view);
    }

    /**
     * The default instance recomputes mAllowDisplay from the view's window position on each
     * onScroll call and, with playOnScroll, updates playback.
     */
    public interface ScrollCallback {
        void onScroll();
    }
}
