/*
 * Custom-drawn tip banner that slides in, draws wrapped text over a filled background, and slides
 * out again. show() stores the text and measures against the screen width, then picks left or
 * centred alignment and wires the click listener. It then starts the in-animation and can post a
 * hide one second later. Measurement wraps the text into lines and derives the height, and onDraw
 * paints the background and then each line. When the out-animation ends, the view becomes
 * invisible and resetState clears the text and flags. cancelHide, scheduleHide and resumeHide
 * manage the posted hideRunnable.
 */
package com.velbedex.jinri.module.exportedui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.velbedex.jinri.R;
import com.velbedex.jinri.job.image.ImageLoader;
import com.velbedex.jinri.job.image.ImageLoader2;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.activitystack.ActivityStack;

import java.util.ArrayList;
import java.util.List;

public class NewContentTopTipsView extends View implements ImageLoader {
    
    /**
     * Vertical gap between wrapped lines; it is added both to the height in measureHeight and to
     * the per-line step in drawText.
     */
    private static final int lineGap = DisplayUtils.dpToPx(3);
    private static final int baseOffset = DisplayUtils.dpToPx(8);
    private static final int textSize = Application.getInstance().getResources().getDimensionPixelSize(
            R.dimen.rss_content_view_layout_girlViewTextSize);
    private static final int horizontalMargin = DisplayUtils.dpToPx(12);
    private static final int largeMargin = DisplayUtils.dpToPx(45);
    private static final int iconSize = DisplayUtils.dpToPx(23);
    private static final int smallMargin = DisplayUtils.dpToPx(13);
    /**
     * Per instance. The latest show() on this view decides alignment: 0 is left, 1 is centered.
     */
    private int alignMode = 0;
    private static int defaultPadding = DisplayUtils.dpToPx(20);

    protected String text;
    /**
     * While false, onMeasure reports the stored width and height unchanged (0 by 0 before the
     * first show). show() and configuration changes set it, and measureHeight clears it.
     */
    protected boolean needsMeasure;
    protected Paint paint;
    protected int width;
    private int height;

    protected int verticalPadding;
    protected int baseline;
    private Context context;
    protected int horizontalPadding = DisplayUtils.dpToPx(12);
    protected int rightPadding = horizontalPadding;

    protected int basePadding = DisplayUtils.dpToPx(10);
    protected int smallPadding = DisplayUtils.dpToPx(2);

    private String title;
    private View.OnClickListener clickListener;
    private ActivityStack prefsStore;
    /**
     * Font box height (bottom minus top) computed in measureHeight and reused by drawText to space
     * lines.
     */
    private float textHeight;
    /**
     * Set when the in-animation starts and cleared by show() and resetState; read through
     * isInAnimating.
     */
    private boolean inAnimating;
    private TipsCallback callback;
    private boolean newline;

    private Animation inAnimation;
    private Animation outAnimation;

    private float textWidth = 0;

    /**
     * 判断进场动画是否在运行中
     */
    private boolean inAnimationRunning;
    /**
     * 判断离场动画是否在运行中
     */
    private boolean outAnimationRunning;

    private int textColor;
    private int lightTextColor;
    private int bgColor;

    private float lineSpacing = verticalPadding + baseOffset;
    private List<String> lines = new ArrayList<String>();
    private int maxLines = 0;

    /**
     * Starts the out-animation only while the view is still visible, so a hide that fires after
     * the view is already hidden does nothing.
     */
    private Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            if (getVisibility() == View.VISIBLE) {
                startAnimation(outAnimation);
            }
        }
    };

    public NewContentTopTipsView(Context context) {
        super(context);
        initialize(context, null);
}

    public NewContentTopTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public NewContentTopTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    /**
     * Order matters: initColors creates the paint that measuring and drawing use, and resetPadding
     * sets the paddings used for wrap width and height.
     */
    private void initialize(Context context, AttributeSet attrs) {
        this.context = context;
        prefsStore = ActivityStack.getInstance();
        initAnimations();
        initColors();
        resetPadding();
    }

    /**
     * 重置padding
     */
    protected void resetPadding() {
        horizontalPadding = DisplayUtils.dpToPx(12);
        rightPadding = horizontalPadding;
        verticalPadding = DisplayUtils.dpToPx(9);
        // baseline is the top of the first text box; drawText subtracts the paint ascent to reach
        // the first line's actual baseline.
        baseline = verticalPadding;
    }

    protected void createPaint() {
        paint = new Paint();
        // 设置抗锯齿
        paint.setAntiAlias(true);
        // 设置文字的画笔颜色
        paint.setColor(textColor);
        // 设置画笔的宽度
        paint.setStrokeWidth(5);
        // 设置字体大小
        paint.setTextSize(textSize);
    }

    private void initColors() {
        textColor = getResources().getColor(R.color.select_text_color);
        lightTextColor = getResources().getColor(R.color.select_text_light_color);
        // The background uses the light text colour.
        bgColor = lightTextColor;
        createPaint();
    }

    public TipsCallback getmCallback() {
        return callback;
    }

    public void setmCallback(TipsCallback callback) {
        this.callback = callback;
    }

    /**
     * 初始化动画
     */
    private void initAnimations() {
        inAnimation = AnimationUtils.loadAnimation(context, R.anim.up_in);
        outAnimation = AnimationUtils.loadAnimation(context, R.anim.up_out);
        outAnimation.setInterpolator(PullHeadView.resetInterpolator);
        inAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                inAnimating = true;
                inAnimationRunning = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                inAnimationRunning = false;
            }
        });
        outAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                outAnimationRunning = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // INVISIBLE keeps the view's layout space. resetState then empties the lines, so a
            // redraw before the next show paints only the background.
            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(View.INVISIBLE);
                clearAnimation();
                resetState();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Any exception from the steps below is printed and swallowed, leaving whatever state the
     * earlier steps had already set.
     */
    public void show(String title, String text, View.OnClickListener click, boolean newline,
            boolean autoDismiss) {
        try {
            // Clearing these flags first means the checks further down always pass, so every call
            // restarts the in-animation.
            inAnimating = false;
            inAnimationRunning = false;
            outAnimationRunning = false;
            this.needsMeasure = true;
            this.newline = newline;
            this.title = title;
            this.text = text;
            this.clickListener = click;

            // A plain pixel count has no mode bits set, so MeasureSpec.getSize returns it
            // unchanged. Width becomes the screen width, and the text just stored is wrapped to
            // compute the height.
            measure(DisplayUtils.getScreenWidth(), 0);

            // 移除隐藏的回调事件
            removeCallbacks(hideRunnable);

            initColors();

            textWidth = paint.measureText(text);

            // Centred only when the whole text fits on one line. For example, at density 3 a 1080
            // px width minus 36 + 36 px padding leaves 1008 px: a 600 px text is centred, while a
            // 1100 px text is left-aligned and wrapped.
            if (textWidth < width - horizontalPadding - rightPadding) {
                alignMode = 1;
            } else {
                alignMode = 0;
            }

            // A null listener leaves the view non-clickable.
            if (click != null) {
                setClickable(true);
                setOnClickListener(click);
            } else {
                setClickable(false);
            }

            if (!inAnimating) {
                if (!inAnimationRunning) {
                    setVisibility(View.VISIBLE);
                    startAnimation(inAnimation);
                }
            }
            if (autoDismiss) {
                postDelayed(hideRunnable, 1000L);
            }

            // Invalidating redraws the new text, and forceLayout marks the view to be measured and
            // laid out again on the next layout pass.
            invalidate();
            forceLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawText(canvas);
        onDrawExtra(canvas);
    }

    protected void onDrawExtra(Canvas canvas) {
    }

    protected void drawText(Canvas canvas) {
        if (text != null) {
            canvas.save();
            // Centring uses textWidth of the whole text, which matches the drawn line because
            // alignMode is 1 only when the text fits on one line.
            if (alignMode == 0) {
                // 居左显示
                canvas.translate(horizontalPadding, baseline - paint.ascent());
            } else if (alignMode == 1) {
                // 居中显示
                canvas.translate((width - textWidth) / 2, baseline - paint.ascent());
            }

            // Each line moves down by textHeight + lineGap. With textHeight 40 and lineGap 9, the
            // baselines sit 0, 49 and 98 px below the first one.
            lineSpacing = textHeight + lineGap;
            for (String line : lines) {
                canvas.drawText(line.trim(), 0, 0, paint);
                canvas.translate(0, lineSpacing);
            }
           canvas.restore();
        }
    }

    /**
     * Fills the full width by height rectangle and then draws a rounded rectangle with the same
     * bounds and colour, with a corner radius of 4 px.
     */
    protected void drawBackground(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(bgColor);
        /**
         * 实心矩形
         */
        canvas.drawRect(new Rect(0, 0, width, height), paint);
        Rect bounds = new Rect(0, 0, width, height);
        RectF rect = new RectF(bounds);
        // 设置填充样式
        paint.setStyle(Paint.Style.FILL);
        // 绘制圆角矩形
        canvas.drawRoundRect(rect, 4, 4, paint);
    }

    /**
     * Called when the out-animation ends. needsMeasure is left false, so the view keeps its last
     * measured size until the next show.
     */
    private void resetState() {
        newline = false;
        title = "";
        text = "";
        clickListener = null;
        lineSpacing = verticalPadding + baseOffset;
        lines.clear();
        inAnimating = false;
        inAnimationRunning = false;
        outAnimationRunning = false;
        needsMeasure = false;
    }

    /**
     * 测量的入口函数
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure spec mode is ignored; width is taken straight from the spec size, and height
        // comes from the wrapped text.
        if (needsMeasure) {
            measureWidth(widthMeasureSpec);
            // 按照每一个分段依次测量
            measureHeight(heightMeasureSpec);
        }

        setMeasuredDimension(width, height);
    }

    protected void measureWidth(int widthMeasureSpec) {
        this.width = MeasureSpec.getSize(widthMeasureSpec);
    }

    /**
     * Greedy character wrapping: each character is appended and the whole builder is measured.
     * When it exceeds the available width, the character is removed, the line is emitted, and a
     * new line starts with that character. For example, with 100 px available and 30 px
     * characters, "abcd" gives "abc" (90 px) then "d". The final builder is always added, so an
     * empty text yields one empty line.
     */
    private void splitTextIntoLines() {
        lines.clear();
        if (null != text) {
            int remainingWidth = width - horizontalPadding - rightPadding;
            StringBuilder lengthCount = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                // 判断前i个字符长度是否大于最大宽度，如果大于则应该在i-1的位置拆字符串
                if (remainingWidth < paint.measureText((lengthCount.append(text.charAt(i))).toString())) {
                    lines.add(lengthCount.deleteCharAt(lengthCount.length() - 1).toString());
                    lengthCount = new StringBuilder();
                    lengthCount.append(text.charAt(i));
                }
            }
            lines.add(lengthCount.toString());
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forces the next measure to re-read the width and re-wrap, for example after rotation.
        this.needsMeasure = true;
    }

    /**
     * height = 2 × verticalPadding + lines × textHeight + (lines − 1) × lineGap. At density 3 with
     * two lines: 54 + 80 + 9 = 143 px. With null text there are no lines, so one textHeight is
     * used.
     */
    public int measureHeight(int heightMeasureSpec) {
        height = 0;
        // 计算text的静态高度
        height += verticalPadding + verticalPadding;
        textHeight = (paint.getFontMetricsInt().bottom - paint.getFontMetricsInt().top);
        splitTextIntoLines();
        int contentHeight;
        if (lines.size() > 0) {
            contentHeight = (int) (textHeight * lines.size() + lineGap * (lines.size() - 1));
        } else {
            contentHeight = (int) textHeight;
        }
        height = height + Math.max(contentHeight, 0);

        needsMeasure = false;

        return height;
    }

    /**
     * The image loader callbacks have empty bodies, so any image result delivered to this view is
     * ignored.
     */
    @Override
    public void load(ImageLoader2.ImageResult mImageResult) {

    }

    @Override
    public void cancel(ImageLoader2.ImageResult mImageResult) {

    }

    @Override
    public void loadSized(ImageLoader2.ImageResult mImageResult, int ImageWith, int ImageHeight) {

    }
    
    public boolean isInAnimating() {
        return inAnimating;
    }
    
    /****************************
     * 取消将要执行的隐藏
     ***************************/
    public void cancelHide() {
        removeCallbacks(hideRunnable);
    }

    /*****************************
     * 进行隐藏的动画
     ******************************/
    public void scheduleHide() {
        //执行隐藏前要先取消之前将要执行的隐藏
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, 1000L);
    }

    /**************
     * 在动画完成之后，继续完成隐藏时间
     */
    public void resumeHide() {
        if (getVisibility() == View.VISIBLE && inAnimationRunning && !outAnimationRunning) {
            removeCallbacks(hideRunnable);
            postDelayed(hideRunnable, 1000L);
        } else if (getVisibility() == View.VISIBLE && !inAnimationRunning && !outAnimationRunning) {
            startAnimation(outAnimation);
        }
    }

    public static interface TipsCallback {
        void onTipsClick();

        void onTipsDismiss();
    }
}
