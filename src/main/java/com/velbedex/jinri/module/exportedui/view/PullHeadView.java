/*
 * Implements the pull-to-refresh header as a ViewGroup whose measured height is the current pull
 * distance. Its single inflated child is laid out bottom-aligned, so more of it shows as the
 * header grows. The owning list drives it with setHeaderHeight while the user drags. On release it
 * calls startUpdateTimer, which animates down to the refresh threshold and moves the state into
 * refreshing. completeRefresh or completeRefreshImmediately then optionally plays a closing GIF
 * and starts a reset animation down to primaryHeight. Both animations share the animStartHeight
 * and animDelta fields and feed setHeaderHeight on every tick, and listeners are told when a reset
 * or an extra notify phase ends.
 */
package com.velbedex.jinri.module.exportedui.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.job.loading.LoadingImageHolder;
import com.velbedex.jinri.prefs.ConfigPrefs;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.StringUtils;
import com.velbedex.jinri.utils.activitystack.ActivityStack;
import com.velbedex.lib.skin.attr.DynamicAttr;
import com.velbedex.lib.skin.attr.custom.CustomAttrApply;
import com.velbedex.lib.skin.base.SkinDynamicHost;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉刷新 Header View
 *
 */
public class PullHeadView extends ViewGroup implements PullRefreshGifView.GifFinishListener {

    /**
     * 状态回调
     *
     */
    public interface StateListener {
        /**
         * Called from the reset timer's onFinish, only when a completion state was passed to
         * completeRefresh and not yet consumed.
         */
        void onResetFinished();
    }

    /**
     * Header 慢慢拉一会放手，动画结束回调
     *
     */
    public interface HeightNotifyListener {
        /**
         * Checked when a reset starts; the notify phase runs only if this returns true and a
         * refresh completion is pending.
         */
        public boolean isNotifyAllowed();

        /**
         * Extra height added on top of the current header height as the reset's start point, so
         * the listener sees the part of the animation below primaryHeight.
         */
        public int getNotifyHeight();

        /**
         * Receives the leftover height below primaryHeight during the notify phase, going from
         * about getNotifyHeight() down towards zero.
         */
        public void onHeightChanged(int height);

        /**
         * Called once from the reset timer's onFinish after the final height is set, if the notify
         * phase was active.
         */
        public void onNotifyFinished();
    }

    /**
     * Header关闭
     */
    public interface HeaderCloseListener {
        /**
         * Invoked each time a HeaderTimer starts, for both the release animation and the reset
         * animation.
         */
        public void onHeaderClosed();
    }

    private View shadowView;


    /**
     * Release animation started by startUpdateTimer; it is cancelled when a reset starts so the
     * two never drive the height together.
     */
    private HeaderTimer updateTimer;
    private int customizeTag = -1;

    private String pullLabel;
    private String refreshingText;
    private String releaseLabel;


    private FrameLayout rootLayout;
    private TextView titleText;
    private TextView timeText;
    private LinearLayout textLayout;
    private RelativeLayout pullLayout;
    private View leftView;

    private PullRefreshGifView gifView;

    private ImageView backImage;
    private Context context;

    private StateListener stateListener;

    private static final int STATE_GIF = 0x1;

    /**
     * One-shot flag set by resetHeaderToRefreshHeight so the next shouldHandleRelease returns true
     * without comparing heights.
     */
    private boolean skipHeightCheck;//是否忽略头部高度判断


    private String timeTag; //最后更新时间存储的key
    protected ActivityStack configManager;

    /**
     * Resting height the reset animation returns to; when nonzero, reaching it also resets the
     * pull state.
     */
    private int primaryHeight = 0;
    //头部当前高度
    private int headerHeight = 0;
    //重置动画是否需要通知 HeightNotifyListener
    private boolean notifyPending = false;
    private HeightNotifyListener heightNotifyListener;
    private int notifyHeight = 0;
    private HeaderCloseListener headerCloseListener;

    /**
     * Static, so every instance shares it; each instance's first initialize overwrites it from the
     * same dimension resource.
     */
    public static int refreshHeight;

    public static int pullMaxHeight;
    /**
     * Heights passed to setHeaderHeight above this limit are dropped without changing anything.
     */
    public static int maxHeightLimit;
    /**
     * Height at which the label switches to "release" and the release animation stops;
     * setExtraUpdateHeight shifts it and resetHeaderTarget restores it.
     */
    public static int refreshThreshold;   //重置为多大值开始刷新

    private long pullStartTime;
    /**
     * Tracks which label is on screen so the title text is replaced only when the height crosses
     * refreshThreshold.
     */
    private boolean releaseLabelShown;
    private long lastRefreshTime;
    private boolean useGifOnRefresh;
    private boolean useGifOnPull;
    /**
     * True from a refresh completion until the reset timer finishes; it gates the notify phase in
     * startResetTimer.
     */
    private boolean refreshPending;

    private final int screenWidth = DisplayUtils.getScreenWidth();


    /**
     * Cubic ease-out: with input t it returns (t-1)^3 + 1, so it moves fast at first and slows at
     * the end. For t = 0.5, f = -0.5 and the result is -0.125 + 1 = 0.875.
     */
    public static final Interpolator resetInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float paramFloat) {
            float f = paramFloat - 1.0f;
            return (f * (f * f) + 1.0f);
        }
    };

    /**
     * Reset animation back to primaryHeight; cancelResetTimer clears it so only one reset runs at
     * a time.
     */
    private HeaderTimer resetTimer;

    private int resetDuration;

    private static final int STATE_DEFAULT = 0x0;

    private static final int PULL_DOWN = 0;
    private static final int PULL_RELEASE = 1;
    private static final int PULL_REFRESHING = 2;
    private static final int PULL_COMPLETE = 3;

    /**
     * Moves PULL_DOWN to PULL_RELEASE in startUpdateTimer, then to PULL_REFRESHING on the next
     * height change. It goes to PULL_COMPLETE on completion and back to PULL_DOWN when the height
     * reaches 0 or primaryHeight.
     */
    private int pullState;              //下拉状态：0-下拉中，1-已松手，2-刷新中，3-刷新完成

    /**
     * Holds the state passed to a completion call; -1 means none, and the reset timer's onFinish
     * clears it back to -1.
     */
    private int pendingRefreshState = -1;

    /**
     * 刷新
     */
    private int refreshingState = STATE_DEFAULT;
    //背景颜色
    private int backgroundColor;
    private int textColor;
    private AbsPullHeaderAnimationView headerAnimationView;


    private boolean specialMode = false;

    //是否为频道页
    private boolean channelPage = false;

    private boolean justStopEggAnimation;
    private boolean stopAnimation;

    /**
     * Each constructor only stores the context and reads colours; views are inflated lazily by
     * initialize on first use.
     */
    public PullHeadView(Context context) {
        super(context);
        initResources(context);
    }

    public PullHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    public PullHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources(context);
    }

    public void setCustomizeTag(int tag) {
        customizeTag = tag;
    }

    private void initResources(Context c) {
        context = c;
        configManager = ActivityStack.getInstance();
        backgroundColor = context.getResources().getColor(R.color.app_gray_bg_color);
        textColor = context.getResources().getColor(R.color.pull_to_refresh_time_color);

    }

    private boolean initialized;

    /**
     * Sets the flag before inflating because inflateViews calls startRefreshing, which calls
     * initialize again; without the early flag that nested call would inflate a second time.
     */
    private void initialize() {
        if (!initialized) {
            initialized = true;

            // Writes the shared static heights, so all headers in the process use the last values
            // read here.
            refreshHeight = getResources().getDimensionPixelOffset(R.dimen.pull_refresh_height);
            //最初状态正常下拉刷新
            refreshThreshold = refreshHeight;
            pullMaxHeight = getResources().getDimensionPixelOffset(R.dimen.pull_max_height);
            maxHeightLimit = pullMaxHeight;
            inflateViews();
            refreshHeaderAnimation();
        }
    }

    /**
     * 开始刷新动画
     */
    private void refreshHeaderAnimation() {
        if (headerAnimationView != null) {
            headerAnimationView.startPullAnimation();
        }
    }

    private void inflateViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaches the layout to this view, which gives the single child that getChildView,
        // onMeasure and onLayout rely on.
        inflater.inflate(R.layout.view_layout_list_head, this, true);


        rootLayout = (FrameLayout) this.findViewById(R.id.root);
        titleText = (TextView) this.findViewById(R.id.tv_pull_to_refresh_text);
        timeText = (TextView) this.findViewById(R.id.tv_pull_to_refresh_time);
        textLayout = (LinearLayout) this.findViewById(R.id.text);
        backImage = (ImageView) this.findViewById(R.id.oly_back);
        pullLayout = (RelativeLayout) this.findViewById(R.id.pull);
        leftView = this.findViewById(R.id.left);
        shadowView = this.findViewById(R.id.shadow);
        // Starts with the shadow hidden; nothing shown here makes it visible again.
        shadowView.setVisibility(View.GONE);

        // Runs before the label and colour setup below, since applyThemeStyle may use the GIF view
        // that this call can create.
        initHeaderAnimation(refreshingState, false);
        startRefreshing();
        applyThemeStyle();

    }

    /**
     * 刷新当前状态
     */
    private void applyCurrentState() {
        // Returns the pull visuals to their idle frame, either through the header animation view
        // or the GIF view depending on the mode.
        switch (refreshingState) {
            case PullHeadView.STATE_DEFAULT:
                if (headerAnimationView != null) {
                    headerAnimationView.showRefreshingAnimation();
                    headerAnimationView.hideRefreshingAnimation();
                }
                break;
            case PullHeadView.STATE_GIF:
                if (gifView != null) {
                    gifView.setDefault();
                }
                break;
        }

        titleText.setText(pullLabel);
    }

    /**
     * 更新时间文本
     */
    private void updateTimeLabel() {
        String lastTimeLablel = getLastTimeLable();
        if (lastTimeLablel != null) {
            timeText.setVisibility(View.GONE);
            timeText.setText(lastTimeLablel);
        } else {
            timeText.setVisibility(View.GONE);
        }
    }

    //请求刷新
    private void onRefreshStarted() {
        // Stamps the moment refreshing began and switches the visuals and title to the refreshing
        // look.
        lastRefreshTime = System.currentTimeMillis();
        switch (refreshingState) {
            case PullHeadView.STATE_DEFAULT:
                if (headerAnimationView != null) {
                    headerAnimationView.releasePullAnimation();
                }
                break;
            case PullHeadView.STATE_GIF:
                if (gifView != null) {
                    gifView.loadGif();
                }
                break;
        }
        titleText.setText(refreshingText);
    }

    private void showPullLabel() {
        titleText.setText(pullLabel);
    }

    private void showReleaseLabel() {
        titleText.setText(releaseLabel);
    }


    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }


    public void setTimeTag(String flag) {
        timeTag = flag;
    }

    //获取最后更新时间相对时间
    private String getLastTimeLable() {
        // Uses the stored timestamp for timeTag, with 0 as the default when nothing was saved,
        // formatted as relative text inside the update-time string resource.
        String timeRef;
        if (timeTag != null) {
            SharedPreferences settings = context.getSharedPreferences("pull_list_update_time", Context.MODE_PRIVATE);
            long lastUpdateTime = settings.getLong(timeTag, 0);

            timeRef = context.getString(R.string.string_update_time, StringUtils.formatRelativeTimeShort(lastUpdateTime));
        } else {
            // Without a timeTag no timestamp can be read, so a fixed text is returned instead.
            timeRef = "最后更新：刚刚";
        }
        return timeRef;
    }

    public void saveLastUpdateTime() {
        // A null or empty tag would give no preference key, so nothing is stored.
        if (timeTag == null || timeTag.length() <= 0) return;
        long time = System.currentTimeMillis();
        SharedPreferences settings =
                context.getSharedPreferences("pull_list_update_time", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(timeTag, time);
        // Writes to the same preference file that getLastTimeLable reads from.
        ConfigPrefs.commitEditor(editor);
    }


    /**
     * 根据标志选择是否使用gif
     */
    private boolean selectGifFlag(boolean pullDown) {
        // A true flag uses the readiness result from LoadingImageHolder, a false flag uses its
        // failure result; completeRefresh plays the closing GIF only when the chosen value is
        // true.
        if (pullDown) {
            return useGifOnRefresh;
        } else {
            return useGifOnPull;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Bottom-aligns the child: with a measured height of 120 and a child height of 300, the
        // child spans -180 to 120, so only its lowest 120 pixels show.
        View child = getChildView();
        if (child != null) {
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int height = getMeasuredHeight();
            child.layout(0, height - childHeight, childWidth, height);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Upon asking for how large we want to be, we only care about the
        // width, and will always use current height
        final int width = MeasureSpec.getSize(widthMeasureSpec);


        // Ensure that the height can never be negative
        if (headerHeight < 0) {
            headerHeight = 0;
        }

        // The header's own height is the pull distance, whatever the parent offers; this is why
        // setHeaderHeight calls requestLayout.
        setMeasuredDimension(width, headerHeight);

        View child = getChildView();
        if (child != null) {
            // The child gets the parent's specs, so its natural height can exceed the header
            // height and is clipped by onLayout's placement.
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    /**
     * 初始化HeaderAnimationView
     */
    private void initHeaderAnimation(int refreshMode, boolean isInitOrReset) {
        setupSkinAndGif(refreshMode, isInitOrReset, null);
    }

    private void setupSkinAndGif(int refreshMode, boolean isInitOrReset, CustomAttrApply apply) {


        // Cleared before registering with the skin host. If the host runs the apply callback
        // during dynamicAddView, the callback sets it and the GIF setup below is skipped.
        customAttrApplied = false;
        if (getContext() instanceof SkinDynamicHost) {
            UploadLogger.logDebug("D_Skin", "dynamicAddView in PullHeadView: " + apply);
            List<DynamicAttr> dynamicAddViewArrayList = new ArrayList<>();
            // The tag includes the current time, so each call registers a custom attribute under a
            // new name.
            dynamicAddViewArrayList.add(new DynamicAttr("custom", createSkinApply("PullHeadView_" + System.currentTimeMillis())));
            ((SkinDynamicHost) getContext()).dynamicAddView(this, dynamicAddViewArrayList);
        }
        if (customAttrApplied) {
            return;
        }
        // Only GIF mode builds a GIF view; each pass through this block adds a new one at index 0
        // of pullLayout.
        if (refreshMode == STATE_GIF) { // resume gif;
            useGifOnRefresh = LoadingImageHolder.getInstance().isReady();
            useGifOnPull = LoadingImageHolder.getInstance().isFailed();
            //.gif区域
            double percent = 0.436;
            // The GIF area takes 43.6% of the screen width; on a 1080 px screen that is 470 px
            // after truncation.
            int gifWidth = (int) (screenWidth * percent);
            leftView.getLayoutParams().width = gifWidth;
            gifView = new PullRefreshGifView(context);
            /** 添加默认帧 */
            gifView.setDefault();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // Puts the GIF's right edge on the left block's right edge, centred vertically in
            // pullLayout.
            lp.addRule(RelativeLayout.ALIGN_RIGHT, leftView.getId());

            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            // The extra 10 dp right margin is added only on screens at least 720 px wide.
            if (screenWidth >= 720) {
                lp.rightMargin = DisplayUtils.dpToPx(10);
            }
            gifView.setLayoutParams(lp);
            pullLayout.addView(gifView, 0);
        }
        UploadLogger.logDebug("D_Skin", "initHeaderAnimationView end in PullHeadView: ");
    }

    private boolean customAttrApplied; // 换肤回调已处理时不再添加gif

    /**
     * Creates the skin callback; when applied, it reruns setup in the default mode and marks the
     * flag so the caller skips the GIF block.
     */
    private CustomAttrApply createSkinApply(final String tag) {
        return new CustomAttrApply(tag) {
            @Override
            protected void apply(View view) {
                UploadLogger.logDebug("D_Skin", "CustomAttr.IApply.apply: " + tag);
                PullHeadView.this.setupSkinAndGif(STATE_DEFAULT, true, this);
                PullHeadView.this.customAttrApplied = true;
            }
        };
    }


    private void enterRefreshingState() {
        initialize();
        // The GIF mode is entered once; later calls find STATE_GIF already set and do not rebuild
        // the GIF view.
        if (STATE_GIF != refreshingState) {
            refreshingState = STATE_GIF;
            initHeaderAnimation(refreshingState, true);
        }
    }

    /**
     * 开始刷新
     */
    public void startRefreshing() {
        initialize();
        //预加载gif
        LoadingImageHolder.getInstance().preload();
        enterRefreshingState();
        loadLabelStrings();
        // Reads the flags again after preload, since the holder's ready or failed state may have
        // changed since the GIF view was built.
        if (refreshingState == STATE_GIF) {
            useGifOnRefresh = LoadingImageHolder.getInstance().isReady();
            useGifOnPull = LoadingImageHolder.getInstance().isFailed();
        }

    }

    private int animDelta;

    /**
     * Release animation: it sets PULL_RELEASE so the first tick's setHeaderHeight enters
     * PULL_REFRESHING, and it animates from the current height down to refreshThreshold.
     */
    public void startUpdateTimer() {
        initialize();
        pullState = PULL_RELEASE;
        animStartHeight = headerHeight;
        animDelta = animStartHeight - refreshThreshold;
        //根据动画高度不同决定动画时长
        if (animDelta < 0) animDelta = animStartHeight;
        // The duration is 3 ms per pixel, capped at 450; a delta of 100 gives 300.
        int animTime = 3 * animDelta;
        if (animTime > 450) animTime = 450;
        updateTimer = new HeaderTimer(animTime);
        updateTimer.timerName = "mUpdateTimer";
        updateTimer.startAnimation();
    }

    /**
     * Ends a refresh. Only while refreshing does it wait 200 ms and then either play the closing
     * GIF, whose end calls onGifFinish and the reset, or start the reset directly. In any other
     * state it resets at once.
     */
    public void completeRefresh(final int state, final boolean showPic) {
        initialize();
        pendingRefreshState = state;

        // refreshPending set here is what allows the notify phase in startResetTimer.
        if (pullState == PULL_REFRESHING) {
            refreshPending = true;
            pullState = PULL_COMPLETE;
            pullStartTime = System.currentTimeMillis();

            // The GIF branch also needs GIF mode, because gifView exists only after GIF setup.
            if (refreshingState == STATE_GIF && selectGifFlag(showPic)) {
                Application.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gifView.stopGif();
                        gifView.setGifFinishListerer(PullHeadView.this);
                        gifView.loadGifByFlag(showPic);
                    }
                }, 200);


            } else {
                Application.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startResetTimer();
                    }
                }, 200);
            }
        } else {
            startResetTimer();
        }
    }

    /**
     * Puts the header straight at the refresh threshold and makes the next release check pass, for
     * refreshes started by code rather than by a drag.
     */
    public void resetHeaderToRefreshHeight() {
        initialize();
        startRefreshing();
        updateTimeLabel();
        setHeaderHeight(refreshThreshold);
        skipHeightCheck = true;
    }

    /**
     * Same flow as completeRefresh with a zero delay, though the work is still posted and not run
     * inline. It also does not record pullStartTime.
     */
    public void completeRefreshImmediately(final int state, final boolean showPic) {
        initialize();

        pendingRefreshState = state;

        if (pullState == PULL_REFRESHING) {
            refreshPending = true;
            pullState = PULL_COMPLETE;
            if (refreshingState == STATE_GIF && selectGifFlag(showPic)) {
                Application.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gifView.stopGif();
                        gifView.setGifFinishListerer(PullHeadView.this);
                        gifView.loadGifByFlag(showPic);
                    }
                }, 0);


            } else {
                Application.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startResetTimer();
                    }
                }, 0);
            }
        } else {
            startResetTimer();
        }

    }


    private int animStartHeight;

    /**
     * Reset animation to primaryHeight. It stops any GIF, decides whether the notify phase
     * applies, and cancels both timers before starting a new one.
     */
    private void startResetTimer() {
        initialize();
        // Cleared first so a missing listener means no notify phase.
        notifyPending = false;
        if (refreshingState == STATE_GIF) {
            gifView.stopGif();
        }
        if (heightNotifyListener != null)
            notifyPending = refreshPending && heightNotifyListener.isNotifyAllowed();
        int animTime;
        // Notify case: the animation starts notifyHeight above the current height and is not
        // capped. With a height of 200, notifyHeight 100 and primaryHeight 0, the start is 300,
        // the delta 300 and the time 360 ms.
        if (notifyPending) {
            notifyHeight = heightNotifyListener.getNotifyHeight();
            animStartHeight = headerHeight + notifyHeight;
            animDelta = animStartHeight - primaryHeight;
            animTime = (int) (animDelta * 1.2);
        } else {
            animStartHeight = headerHeight;
            animDelta = animStartHeight - primaryHeight;
            // Plain case: 4 ms per pixel, capped at 450; a height of 80 with primaryHeight 0 gives
            // 320 ms.
            animTime = 4 * animDelta;
            if (animTime > 450) animTime = 450;
        }
        // Stops the release animation so it cannot keep writing heights while the reset runs.
        if (updateTimer != null) {
            updateTimer.cancel();
        }
        cancelResetTimer();

        resetDuration = animTime;

        resetTimer = new HeaderTimer(animTime);
        resetTimer.timerName = "mResettimer";
        resetTimer.resetMode = true;
        resetTimer.startAnimation();
    }

    public int getResetDuration() {
        return resetDuration;
    }

    /**
     * 是否释放刷新
     */
    public boolean shouldHandleRelease() {
        // Consumes the one-shot flag, so only the first release after resetHeaderToRefreshHeight
        // skips the check.
        if (skipHeightCheck) {
            skipHeightCheck = false;
            return true;
        }
        // 松手时判断是否触发松手事件
        if (headerHeight - refreshThreshold < 0) {
            // Released below the threshold, for example 150 against 200, so no refresh is
            // triggered.
            return false;
        }
        return true;
    }

    private View getChildView() {
        // Treats the view as having content only when exactly one child exists; any other count
        // disables measuring and layout of children.
        return getChildCount() != 1 ? null : getChildAt(0);
    }

    /**
     * 应用资源风格：主要颜色、drawable、title...
     */
    private void applyThemeStyle() {
        titleText.setTextColor(textColor);
        timeText.setTextColor(textColor);
        backImage.setVisibility(View.GONE);
        rootLayout.setBackgroundColor(backgroundColor);
        // GIF mode resets the GIF view; otherwise the header animation view gets the special or
        // the normal look.
        if (refreshingState == STATE_GIF) {
            gifView.resetToDefault();
        } else if (specialMode) {
            headerAnimationView.applySpecialTheme();
        } else {
            headerAnimationView.finishRefreshAnimation();
        }

    }

    // gif动画结束之后通过计时器动画过渡到默认状态
    @Override
    public void onGifFinish() {
        // The GIF end is what starts the reset when completion chose the GIF path.
        startResetTimer();
    }

    public void setExtraUpdateHeight(int offset) {
        // Changes the shared static threshold, so it affects every header until resetHeaderTarget
        // restores refreshHeight.
        refreshThreshold += offset;
        refreshHeaderAnimation();

    }

    public void resetHeaderTarget() {
        refreshThreshold = refreshHeight;
        refreshHeaderAnimation();
    }

    public void setPrimaryHeight(int primaryHeight) {
        this.primaryHeight = primaryHeight;
    }

    public int getPrimaryHeight() {
        return primaryHeight;
    }

    public void setHeightNotifyListener(HeightNotifyListener listener) {
        heightNotifyListener = listener;
    }

    /**
     * Also called at the start of every reset so a reset begun earlier cannot keep ticking.
     */
    public void cancelResetTimer() {
        if (resetTimer != null) {
            resetTimer.cancel();
            resetTimer = null;
        }
    }


    public void setIsChannelPage(boolean isChannelPage) {
        channelPage = isChannelPage;
    }

    public void setIsJustStopEggAnimation(boolean justStopEggAnimation) {
        this.justStopEggAnimation = justStopEggAnimation;
    }

    public void setIsStopAnimation(boolean stopAnimation) {
        this.stopAnimation = stopAnimation;
    }

    public void setRefreshingText(String text) {
        this.refreshingText = text;
    }

    public HeaderCloseListener getOnHeaderCloseListener() {
        return headerCloseListener;
    }

    public void setOnHeaderCloseListener(
            HeaderCloseListener onHeaderCloseListener) {
        headerCloseListener = onHeaderCloseListener;
    }

    /**
     * 加载文本
     */
    private void loadLabelStrings() {
        pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
        releaseLabel = context.getString(R.string.release_to_refresh_pull_label);
        // A text set through setRefreshingText before this runs is kept; only a null value is
        // filled from resources.
        if (refreshingText == null) {
            refreshingText = context.getString(R.string.string_refreshing);
        }
        titleText.setTextColor(textColor);
        timeText.setTextColor(textColor);
        backImage.setVisibility(View.GONE);
        rootLayout.setBackgroundColor(backgroundColor);


        titleText.setText(refreshingText);
        titleText.setText(releaseLabel);
        titleText.setText(pullLabel);
    }

    public void setTranspantBg() {
        backgroundColor = 0;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    /**
     * Central entry for every height change, from drags and from timer ticks. It drives the state
     * moves, the label switching and the relayout.
     */
    public void setHeaderHeight(int height) {
        initialize();
        // A repeated set to the resting height only refreshes the time label, so a finished reset
        // does no further work.
        if (headerHeight == height && height == primaryHeight) {

            updateTimeLabel();
            return;
        }
        // Too-tall heights are dropped whole, leaving the header at its previous height.
        if (height > maxHeightLimit) {
            return;
        }
        headerHeight = height;
        // Outside PULL_DOWN the height came from an animation, so the labels are left alone.
        if (pullState != PULL_DOWN) {
            if (pullState == PULL_RELEASE) {
                // The first height change after startUpdateTimer begins the refresh, so
                // onRefreshStarted runs once per release.
                pullState = PULL_REFRESHING;
                onRefreshStarted();
            }

            if ((pullState == PULL_REFRESHING) && headerAnimationView != null) {
                headerAnimationView.setRefreshing(true);
                headerAnimationView.setHeaderHeight(height);
            }
        } else {
            switch (refreshingState) {
                case STATE_DEFAULT:
                    if (headerAnimationView != null) {
                        headerAnimationView.setHeaderHeight(height);
                    }
                    break;
                case STATE_GIF:

                    break;
            }

            // The label is changed only on crossing refreshThreshold: below it after showing
            // release, or at or above it after showing pull.
            if (height < refreshThreshold && releaseLabelShown) {
                showPullLabel();
                releaseLabelShown = false;

            } else {
                if (height >= refreshThreshold && !releaseLabelShown) {
                    showReleaseLabel();
                    releaseLabelShown = true;
                }
            }

        }
        // Needed because onMeasure takes its height from headerHeight.
        requestLayout();

        // Reaching 0 ends any pull cycle and restores idle visuals, whatever the state was.
        if (height == 0) {
            pullState = PULL_DOWN;
            releaseLabelShown = false;
            applyCurrentState();
        }

        // With a nonzero resting height, landing on it counts as fully closed in the same way.
        if (primaryHeight != 0) {
            if (height == primaryHeight) {
                pullState = PULL_DOWN;
                releaseLabelShown = false;
                applyCurrentState();
            }
        }
    }

    /**
     * Drives both animations by writing heights through setHeaderHeight on each tick. resetMode
     * marks the reset instance, whose finish consumes the pending completion state.
     */
    private class HeaderTimer extends CountDownTimer {

        private long startTime;
        public String timerName = null;

        public boolean resetMode = false;

        private boolean firstTick = true;

        /**
         * Maps elapsed milliseconds onto the interpolator's 0-to-1 input over 450 ms; 225 ms gives
         * 0.5.
         */
        private float timeScale = 1.f / 450.f;

        public HeaderTimer(long millisInFuture) {
            // The count-down lasts 450 ms with a tick every 15 ms.
            super(450, 15);
            timeScale = 1.f / 450.f;
        }

        public void startAnimation() {
            // Elapsed time is measured from this point with the animation clock, not from the
            // count-down's remaining time.
            startTime = AnimationUtils.currentAnimationTimeMillis();
            Application.debugReady = false;
            start();
            if (getOnHeaderCloseListener() != null) {
                getOnHeaderCloseListener().onHeaderClosed();
            }
        }

        @Override
        public void onFinish() {
            // Only the reset instance with a pending completion notifies the state listener, and
            // it does so once because the state is cleared to -1 first.
            if (resetMode && pendingRefreshState != -1) {
                pendingRefreshState = -1;
                if (stateListener != null) {
                    stateListener.onResetFinished();
                }

                if (refreshPending) {
                    refreshPending = false;

                }
            }
            // Sets the exact end height, since the last tick may stop short of it. For the reset
            // this is primaryHeight, and for the release animation it is the threshold or 0.
            setHeaderHeight(animStartHeight - animDelta);
            // Runs after the final height is set, so the listener sees the header already at
            // primaryHeight.
            if (notifyPending) {
                heightNotifyListener.onNotifyFinished();
                notifyPending = false;
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Elapsed time can exceed 450 ms on a late tick; the interpolator then returns
            // slightly above 1.
            int diffTime = (int) (AnimationUtils.currentAnimationTimeMillis() - startTime);
            float input = diffTime * timeScale;
            float factor = resetInterpolator.getInterpolation(input);
            // In the notify phase the visible header height is the animated value minus
            // notifyHeight, and the remainder below primaryHeight goes to the listener.
            if (resetMode && notifyPending) {

                // Continuing the example with start 300, delta 300 and notifyHeight 100: at factor
                // 0.5 this gives 50; at factor 0.9 it gives -70.
                int realHeight = (int) (animStartHeight - factor * animDelta) - notifyHeight;
                if (realHeight >= primaryHeight) {
                    setHeaderHeight(realHeight);
                } else {
                    // The first time the value drops below primaryHeight, the header is pinned
                    // there once and then stays, because of the early return in setHeaderHeight.
                    if (firstTick) {
                        firstTick = false;
                        setHeaderHeight(primaryHeight);
                    }
                    // Reports the part below primaryHeight plus notifyHeight; the -70 above
                    // becomes 30, and the value shrinks towards 0 as the animation ends.
                    if (heightNotifyListener != null)
                        heightNotifyListener.onHeightChanged(realHeight - primaryHeight + notifyHeight);
                }
            } else setHeaderHeight((int) (animStartHeight - factor * animDelta));
        }

    }

}
