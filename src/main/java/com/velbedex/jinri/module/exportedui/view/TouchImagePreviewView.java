/*
 * Shows one bitmap in an ImageView under a single Matrix, currentTransform, and lets the user drag
 * it with momentum, pinch-zoom it between minScale and maxScale, and double-tap to zoom in
 * animated steps. Bitmaps wider than the screen are first scaled down to screenWidth; any result
 * taller than screenWidth is cut into screenWidth-high tiles, which onDraw stacks using the
 * matrix's translation and scale. fitToView sets the fitted matrix and the scroll limits; after
 * every move, clampTranslate keeps the translation inside those limits, centres axes where the
 * image is smaller than the view, and refreshes the edge flags that switch the swipe listener.
 * Taps and long presses come from delayed tasks that are delivered through ClickHandler.
 * WeakViewHandler runs a horizontal slide hint animation and, when it ends, passes a chosen path
 * to callbackHolder.
 */
package com.velbedex.jinri.module.exportedui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.velbedex.fresco.common.references.CloseableReference;
import com.velbedex.fresco.imagepipeline.image.CloseableBitmap;
import com.velbedex.fresco.imagepipeline.image.CloseableImage;
import com.velbedex.jinri.R;
import com.velbedex.jinri.animation.ImageFadeAnimation;
import com.velbedex.jinri.animation.ImageTranslateAnimation;
import com.velbedex.jinri.job.cache.BitmapCache;
import com.velbedex.jinri.job.image.ImageLoader;
import com.velbedex.jinri.job.image.ImageLoader2;
import com.velbedex.jinri.module.common.slidingout.SwipeStateListener;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.thread.TaskScheduler;
import com.velbedex.jinri.utils.AppUtils;
import com.velbedex.jinri.utils.BitmapUtils;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.TimerTask;

/**
 * 图片预览控件，用于预览图片，支持双击，拖动，左右滑动打开
 */
@SuppressLint("NewApi")
public class TouchImagePreviewView extends ImagePreviewView implements ImageLoader, TouchPointHolder {
    /**
     * Stays -1 until setIndexInParent is called; getIndexInParent returns it unchanged.
     */
    private int indexInParent = -1;

    private String logTag = "TouchImageView";
    private boolean placeholder = true;        //判断是否加载默认图片
    private Bitmap bitmap = null;    //原始位图
    /**
     * Non-null only when the shown bitmap is taller than one screenWidth; each entry is a
     * full-width slice at most screenWidth tall, in top-to-bottom order, and onDraw draws them
     * instead of the ImageView.
     */
    private Bitmap[] tiles = null;             //分块后的位图
    ////////////////////////////////////////////////////////////
    private Matrix currentTransform = new Matrix();    //当前图像变换投影矩阵
    private Matrix animationSrcMatrix = new Matrix();
    private Matrix momentumMatrix = new Matrix();
    /**
     * Set by the first findPointerIndex or isTouchInside call so that first swipe query has fresh
     * edge flags; it stays true afterwards.
     */
    private boolean edgesComputed = false;
    ///////////////////////////////////////////////////////////////
    private boolean layoutValid = false;
    /**
     * isAtMinScale requires mode 0, and the swipe checks in findPointerIndex and isTouchInside
     * ignore mode 2.
     */
    private int touchMode = 0;    //0:空闲，1:拖动，2:缩放
    /**
     * View size snapshot that hasViewSizeChanged and hasBitmapSizeChanged compare against and
     * refresh.
     */
    private float lastViewWidthValue = 0;
    private float lastViewHeightValue = 0;
    /////////////////////////////////////////////////////////////////
    private PointF lastPoint = new PointF();    //上次触点
    private PointF pinchCenter = new PointF();    //双指缩放时中心位置
    private PointF downPoint = new PointF();    //触屏开始的位置
    /**
     * Time of the previous fling frame; ACTION_UP sets it so that the first fling step in onDraw
     * measures time from the release.
     */
    private long lastFrameTime = 0;
    ////////////////////////////////////////////////////////////////////////
    private float unitScale = 1;    //default scale, until image place
    private float minScale = unitScale;    //最小缩放比例
    private float currentScale = unitScale;    //当前缩放比例
    /**
     * Only the small-image branch and the tablet branches of fitToView assign this;
     * computeHorizontalOverflow reads it.
     */
    private float fitScale = unitScale;    //适应屏幕的缩放比例

    /**
     * Distance between the first two pointers, taken at ACTION_POINTER_DOWN and updated after each
     * accepted manual pinch step.
     */
    private float lastSpacing = 1;    //双指距离
    private PointF lastMoveDelta = new PointF(0, 0);    //上次偏移量
    /**
     * In pixels per millisecond, because the touch handler calls computeCurrentVelocity with 1 ms
     * units and a cap of 20; onDraw multiplies it by the elapsed milliseconds.
     */
    private float velocityX = 0;    //x方向速度
    private float velocityY = 0;    //y方向速度
    /**
     * A second tap within 600 ms of this time counts as a double tap; the double tap resets it to
     * 0, so a third tap starts a new pair.
     */
    private long lastTapTime = 0;    //上次点击时间

    /**
     * The allowed translation range is from -maxScrollX to 0; updateScrollLimits and onScale
     * recompute it whenever the scale changes.
     */
    private float maxScrollX; // x滚动的最大距离
    private float maxScrollY; // y滚动的最大距离
    /**
     * Built by initEntryAnimation; clearEntryAnimation clears the view animation only when this is
     * non-null.
     */
    private ImageFadeAnimation zoomAnimation;
    private ImageFadeAnimation secondaryAnimation;
    /**
     * Half of the free space fitToView leaves around the fitted image; it is negative when the
     * image overflows the view. updateScrollLimits doubles it and scales it to take those margins
     * out of the scroll range.
     */
    private float imageOffsetX;
    private float imageOffsetY;
    /**
     * Set on finger lift so onDraw keeps moving the image by the decaying velocity; ACTION_DOWN
     * and ACTION_MOVE clear it.
     */
    private boolean isFlinging = false;
    private ClickHandler clickHandler = null;

    /**
     * Set when a pinch begins or a double tap zooms in; after that, a drag while atLeftEdge is
     * false turns swiping back on.
     */
    private boolean isScaling;
    /**
     * Scheduler id of the pending long-press task (message 1) or click task (message 0); together
     * with hasPendingTap it lets cancelPendingTap cancel whichever one is waiting.
     */
    private String scheduledTapId;
    private boolean hasPendingTap = false;

    /**
     * Set by ClickHandler when the 500 ms task fires, so the ACTION_UP that follows does not also
     * post a click.
     */
    private boolean longPressed = false;
    /**
     * True from ACTION_DOWN until a second pointer lands; an ACTION_UP posts a click only while it
     * is true.
     */
    private boolean touchActive;
    /**
     * Created only for non-placeholder bitmaps; when present it feeds ScaleListener, and the
     * manual pinch code in ACTION_MOVE is skipped.
     */
    private Object scaleDetector;
    /**
     * Held until setImageRef replaces it or the view detaches; both paths close it.
     */
    private CloseableReference<CloseableImage> imageRef;
    private SwipeStateListener slidingOutController;

    /**
     * The listener receives the swipe on/off calls from setSlidingOutEnabled; while it is null
     * those changes are dropped.
     */
    public void setSlidingView(SwipeStateListener slidingOutController) {
        this.slidingOutController = slidingOutController;
    }

    /**
     * Allocated in runPendingCallbacks; readTranslation fills it from currentTransform.
     */
    private float[] matrixValues;    //存储矩阵数值的数组
    private float viewWidth;    //视图宽度
    private float viewHeight;    //视图高度
    private float bitmapWidth;    //原始图片宽度
    private float bitmapHeight;    //原始图片高度
    /**
     * Like the other scales, relative to the fitted size, so 3 means three times the fitted size.
     */
    private float maxScale = 3.0f;    //最大缩放倍数

    /**
     * Only as fresh as the last readTranslation call. 0 puts the image's left edge at the view's
     * left edge, and negative values mean it has been scrolled left.
     */
    private float translateX;    //当前偏移量
    private float translateY;    //当前偏移量
    /**
     * Fitted on-screen size; multiplying it by currentScale gives the current image size, which
     * the code calls canvasWidth and canvasHeight.
     */
    private float displayWidth;    //适应屏幕时，图片的宽度
    private float displayHeight;    //适应屏幕时，图片的高度
    /**
     * Reused for every tile in onDraw, so drawing allocates no Rect objects.
     */
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    /**
     * Used only by onDraw, so drawing never writes to matrixValues.
     */
    private float[] scratchMatrixValues = new float[9];

    public void setZoomToOriginalSize(boolean zoomToOriginalSize) {
        this.zoomToOriginalSize = zoomToOriginalSize;
    }

    private boolean zoomToOriginalSize = false; //按原始尺寸加载图片
    /**
     * Read once at construction; it is both the largest kept bitmap width and the tile height.
     */
    private final int screenWidth = DisplayUtils.getScreenWidth();
    private float lastBitmapWidth;    //最近加载位图的宽度
    private float lastBitmapHeight;    //最近加载位图的高度
    /**
     * Static and reassigned by every runPendingCallbacks call. A touch that stays within this
     * distance of the down point on both axes counts as a tap.
     */
    private static int touchSlop;    //触摸后才认为是拖动的最小阈值
    /**
     * Tablet layouts fit width when width/height is below this value and fit height when it is at
     * or above it.
     */
    private final float aspectThreshold = 1.2f;
    /**
     * Set by fitToView; only modePortraitWide changes behaviour, by cutting the delay before
     * endScrollHint from 2500 ms to 700 ms.
     */
    private int layoutMode = 0;
    private final int modeDefault = 0;
    private final int modePortraitWide = 1;
    private final int modePortraitTall = 2;
    private final int modeLandscapeWide = 3;
    private final int modeLandscapeTall = 4;
    /**
     * While true, clampTranslate and fitToView return at once and onDraw skips the fling;
     * zoomAnimation's end listener clears it.
     */
    private boolean isEntryAnimating = false;
    /**
     * How far the image's right edge reaches past the view's right edge at the current
     * translation; the slide hint moves the image left by this amount.
     */
    private float horizontalOverflow;
    private Drawable verticalScrollBar;
    private Drawable horizontalScrollBar;
    /**
     * Recomputed together by updateEdgeFlagsAndBars; findPointerIndex and isTouchInside read the
     * right and left flags.
     */
    public boolean atLeftEdge = false;
    public boolean atTopEdge = false;
    public boolean atRightEdge = false;
    public boolean atBottomEdge = false;

    /**
     * Obtained lazily by trackVelocity and recycled on detach.
     */
    private VelocityTracker velocityTracker;
    private boolean verticalBarVisible;
    private boolean horizontalBarVisible = false;
    private View.OnClickListener clickListener;
    private View.OnLongClickListener longClickListener;

    /**
     * Bound to the looper of the thread that constructs the view; it runs animationRunnable.
     */
    private Handler handler = new Handler();
    /**
     * Nonzero while a double-tap zoom is running; during that time the touch listener swallows all
     * events.
     */
    private float animationStep = 0;    //双击缩放动画每步的缩放增量
    // 双击缩放动画，每10ms缩放一步，直到达到最大或最小缩放比例
    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            boolean finished = true;
            float newScale = currentScale + animationStep;
            if (newScale < minScale) {
                newScale = minScale;
            } else if (newScale > maxScale) {
                newScale = maxScale;
            } else {
                finished = false;
            }
            // Zooming in pivots on the tapped point; zooming out pivots on the view centre.
            if (animationStep > 0) {
                // The matrix already holds currentScale, so scaling by the ratio
                // newScale/currentScale brings it to newScale.
                currentTransform.postScale(newScale / currentScale, newScale / currentScale, downPoint.x, downPoint.y);
                currentScale = newScale;
            } else {
                currentTransform.postScale(newScale / currentScale, newScale / currentScale, viewWidth / 2f, viewHeight / 2f);
                currentScale = newScale;
            }
            // Limits must be recomputed before clampTranslate, which uses them to pull the image
            // back in range and centre it.
            updateScrollLimits();
            clampTranslate(0, 0);
            setImageMatrix(currentTransform);
            invalidate();
            if (!finished) {
                handler.postDelayed(animationRunnable, 10);
            } else {
                // Returning animationStep to 0 lets touch events through again.
                animationStep = 0;
            }
        }
    };
    /**
     * Holds the view only weakly, so pending hint messages do not keep a detached view alive.
     */
    private WeakViewHandler messageHandler = new WeakViewHandler(this);

    public TouchImagePreviewView(Context context) {
        super(context);
        //将此控件设置为可点击的，这里必须与后面的这一句对应
        //否则无法对ACTION_DOWN&ACTION_UP做处理
        super.setClickable(true);
        // Loads the scroll bar drawables, sets up the click handler and entry animation, and
        // installs the touch listener.
        runPendingCallbacks();
    }

    public TouchImagePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //将此控件设置为可点击的，这里必须与后面的这一句对应
        //否则无法对ACTION_DOWN&ACTION_UP做处理
        super.setClickable(true);
        runPendingCallbacks();
    }

    private void cancelPendingTap() {
        // Acts only when a task is recorded and its id is non-empty; clearing both makes repeated
        // calls no-ops.
        if (hasPendingTap && !StringUtils.isEmpty(scheduledTapId)) {
            TaskScheduler.getInstance().cancel(scheduledTapId);
            hasPendingTap = false;
            scheduledTapId = "";
        }
    }

    //绘制准备工作
    protected void runPendingCallbacks() {
        // Drawn in onDraw only when visible; updateScrollBars sets their bounds.
        verticalScrollBar = getResources().getDrawable(R.drawable.pic_scrollbar);
        horizontalScrollBar = getResources().getDrawable(R.drawable.pic_scrollbar_wide);
        clickHandler = new ClickHandler(this);
        // Placeholder transform; the first fitToView rebuild replaces it with reset and setScale.
        currentTransform.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(currentTransform);

        initEntryAnimation();

        // 初始化imageView
        if (placeholder) {
            // The placeholder image is centred by the ImageView itself; real images use MATRIX so
            // that setImageMatrix takes effect.
            this.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            this.setScaleType(ImageView.ScaleType.MATRIX);
        }

        // Uses the application context, so the value does not depend on this view's context.
        touchSlop = ViewConfiguration.get(Application.getInstance()).getScaledTouchSlop();

        //添加触屏监听
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            // 触屏监听事件, 核心代码
            public boolean onTouch(View view, MotionEvent event) {
                //anim will be done soon, just wait for that
                if (animationStep != 0) {
                    // A double-tap zoom is in progress; the event is consumed and nothing else is
                    // tracked.
                    return true;
                }

                //handle velocity tracker
                trackVelocity(event);
                // The tracker has just received this event, so the velocity includes the latest
                // movement.
                velocityTracker.computeCurrentVelocity(1, 20);
                velocityX = velocityTracker.getXVelocity();
                velocityY = velocityTracker.getYVelocity();

                MotionEventWrapper2 wrapper2 = MotionEventWrapper2.create(event);
                // The detector sees every event; its ScaleListener switches touchMode to 2 when a
                // pinch starts.
                if (scaleDetector != null) {
                    ((ScaleGestureDetector) scaleDetector).onTouchEvent(event);
                }

                //读取当前偏移量
                readTranslation();
                //定义一个全局的PointF
                PointF currentTouchPoint = new PointF(wrapper2.getX(), wrapper2.getY());
                // The mask strips the pointer index bits, so secondary-pointer down and up match
                // their cases.
                switch (wrapper2.getAction() & MotionEvent.ACTION_MASK) {
                    //单点触摸按下
                    case MotionEvent.ACTION_DOWN:
                        //消息处理，第二个参数即为等待时间500ms
                        cancelPendingTap();
                        // Schedules the long press for 500 ms; a later up, move past slop, cancel
                        // or second finger cancels it.
                        scheduledTapId = TaskScheduler.getInstance().schedule(new DelayedMessageTask(1), 500);
                        hasPendingTap = true;

                        longPressed = false;
                        touchActive = true;
                        isFlinging = false;
                        animationSrcMatrix.set(currentTransform);
                        //设置初始触摸点(相当于每次Down时，设置目标为原点)
                        lastPoint.set(wrapper2.getX(), wrapper2.getY());
                        downPoint.set(lastPoint);
                        touchMode = 1;

                        // A new touch stops a running slide hint, unless the entry animation is
                        // playing.
                        if (messageHandler != null && !isEntryAnimating) {
                            pauseAnimations();
                        }
                        break;
                    // point up
                    case MotionEvent.ACTION_UP:
                        cancelPendingTap();
                        // A fling starts at release; onDraw uses the velocity read from this
                        // event.
                        isFlinging = true;
                        lastFrameTime = System.currentTimeMillis();
                        touchMode = 0;
                        // A touch counts as a tap only if it ends within touchSlop of the down
                        // point on both axes.
                        int absX = (int) Math.abs(wrapper2.getX() - downPoint.x);
                        int absY = (int) Math.abs(wrapper2.getY() - downPoint.y);
                        if (absX < touchSlop && absY < touchSlop) {
                            long currentTime = System.currentTimeMillis();
                            // Example: taps released at 1000 ms and 1400 ms are 400 ms apart,
                            // which is at most 600, so the second one zooms.
                            if (currentTime - lastTapTime <= 600) {
                                //双击进行缩放
                                cancelPendingTap();
                                zoomOnDoubleTap();
                                lastTapTime = 0;
                            } else if (!longPressed) {
                                // The click is delayed 300 ms; a second tap's ACTION_DOWN cancels
                                // it, so a double tap never also clicks.
                                lastTapTime = currentTime;
                                cancelPendingTap();
                                if (touchActive) {
                                    scheduledTapId = TaskScheduler.getInstance().schedule(new DelayedMessageTask(0), 300);
                                    hasPendingTap = true;
                                }
                            }
                        } else if (AppUtils.isTablet() && !longPressed && !placeholder) {

                            // On tablets, a drag that ends without a long press on a real image
                            // starts the slide hint through message 0.
                            isDetachedPending = true;
                            messageHandler.sendEmptyMessage(0);
                        }
                        invalidate();
                        break;
                    // move
                    case MotionEvent.ACTION_MOVE:
                        // Any movement stops the fling, so release velocity comes only from the
                        // final event.
                        isFlinging = false;
                        //拖动事件
                        if (touchMode == 1) {
                            // After a pinch or zoom-in, dragging away from the left edge turns
                            // swiping back on.
                            if (isScaling && !atLeftEdge) {
                                setSlidingOutEnabled(true);
                            }
                            // Moving past touchSlop on either axis notifies extraListener and
                            // cancels the pending long press or click.
                            if (Math.abs(currentTouchPoint.x - downPoint.x) > touchSlop || Math.abs(currentTouchPoint.y - downPoint.y) > touchSlop) {
                                if (extraListener != null) {
                                    extraListener.onAction();
                                }
                                //做了某些拖动，取消单击处理(如果有)
                                cancelPendingTap();
                            }

                            // The delta is taken from the previous move point, not the down point,
                            // so each event applies only its own increment.
                            float transX = currentTouchPoint.x - lastPoint.x;
                            float transY = currentTouchPoint.y - lastPoint.y;

                            // clampTranslate may shrink or drop the delta to keep the image within
                            // the scroll limits.
                            clampTranslate(transX, transY);
                            lastMoveDelta.set(transX, transY); //记录拖动事件
                            lastPoint.set(currentTouchPoint.x, currentTouchPoint.y);
                        } else {
                            //缩放事件，单手指时不处理
                            if (scaleDetector == null && touchMode == 2 && !placeholder) {
                                // This manual pinch path runs only when no ScaleGestureDetector
                                // exists and a real image is in pinch mode.
                                float newSpacing = pointerSpacing(wrapper2);
                                //修正，若只有一个手指落下，则event.getPointerCount() < 2,不缩放
                                if (event.getPointerCount() < 2) {
                                    break;
                                }
                                // Changes under 10 px count as jitter and jumps over 50 px are
                                // ignored; lastSpacing is not updated for them. Example: spacing
                                // 200 to 205 is ignored, 200 to 230 gives a factor of 1.15.
                                if (10.0f > Math.abs(lastSpacing - newSpacing)) {
                                    break;
                                }
                                if (Math.abs(lastSpacing - newSpacing) > 50) {
                                    break;
                                }
                                // The factor is relative to the last accepted spacing, so the
                                // steps multiply into the total zoom.
                                float tmpScale = newSpacing / lastSpacing;

                                //update last spacing
                                lastSpacing = newSpacing;
                                // When clamped, the factor is recomputed so the matrix lands
                                // exactly on the limit. Example: 2.8 × 1.15 = 3.22 is clamped to
                                // 3, so the factor becomes 3/2.8 ≈ 1.071.
                                float oldScale = currentScale;
                                currentScale *= tmpScale;
                                if (currentScale > maxScale) {
                                    currentScale = maxScale;
                                    tmpScale = maxScale / oldScale;
                                } else if (currentScale < minScale) {
                                    currentScale = minScale;
                                    tmpScale = minScale / oldScale;
                                }

                                //重新计算拖动边界
                                updateScrollLimits();

                                //处理拖动边界，修正图片位置
                                if (((displayWidth * currentScale) <= viewWidth)
                                        || ((displayHeight * currentScale) <= viewHeight)) {

                                    // 如果视图框比图片大，以视图中心缩放
                                    currentTransform.postScale(tmpScale, tmpScale, viewWidth / 2f, viewHeight / 2f);

                                    //缩小后居中
                                    if (tmpScale < unitScale) {
                                        // After shrinking with a view-centre pivot, the
                                        // translation is re-read and smaller axes are recentred.
                                        readTranslation();
                                        if (tmpScale < unitScale) {
                                            centerIfSmaller();
                                        }
                                    }
                                } else {
                                    // 如果图片比视图框大，中心点为双指中点
                                    PointF fixedCenterPoint = getMidpoint(wrapper2);
                                    // When the image overflows the view on both axes, it scales
                                    // around the midpoint of the two fingers.
                                    currentTransform.postScale(tmpScale, tmpScale, fixedCenterPoint.x, fixedCenterPoint.y);

                                    // When shrinking, the translation is pulled back into
                                    // -maxScroll..0 on each axis separately.
                                    readTranslation();
                                    // 如果缩小，则把偏移量限制在拖动边界内
                                    if (tmpScale < unitScale) {
                                        if (translateX < -maxScrollX) {
                                            currentTransform.postTranslate(-(translateX + maxScrollX), 0);
                                        } else if (translateX > 0) {
                                            currentTransform.postTranslate(-translateX, 0);
                                        }

                                        if (translateY < -maxScrollY) {
                                            currentTransform.postTranslate(0, -(translateY + maxScrollY));
                                        } else if (translateY > 0) {
                                            currentTransform.postTranslate(0, -translateY);
                                        }
                                    }
                                }

                                // Refreshes the edge flags and the swipe state after the pinch
                                // moved the image.
                                updateEdgeFlagsAndBars();
                            }
                        }
                        break;
                    // cancel
                    case MotionEvent.ACTION_CANCEL:
                        cancelPendingTap();
                        break;
                    // second point down
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A second finger cancels any pending tap, and clearing touchActive stops
                        // the later ACTION_UP from clicking.
                        cancelPendingTap();
                        touchActive = false;

                        // Pinches are not started while the slide hint is pending.
                        if (!isDetachedPending) {
                            cancelPendingTap();
                            // Pinch mode starts only if the two fingers are more than 10 px apart.
                            lastSpacing = pointerSpacing(wrapper2);
                            // 防止多次触发
                            if (lastSpacing > 10f) {
                                animationSrcMatrix.set(currentTransform);
                                setMidpoint(pinchCenter, wrapper2);
                                touchMode = 2;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP:    //second point up
                        cancelPendingTap();
                        // With touchMode 0, moves of the remaining finger neither pan nor pinch
                        // until a new ACTION_DOWN.
                        if (!isDetachedPending) {
                            touchMode = 0;
                            velocityX = 0;
                            velocityY = 0;
                            animationSrcMatrix.set(currentTransform);
                            lastSpacing = pointerSpacing(wrapper2);
                        }
                        break;
                }
                // The matrix is applied and the view redrawn after every event, even when nothing
                // changed.
                setImageMatrix(currentTransform);
                invalidate();
                // Returns false, so the view's own touch handling still runs; the constructors
                // make it clickable for that reason.
                return false;
            }
        });
    }

    private void initEntryAnimation() {
        computeHorizontalOverflow();

        // Fade animation of 800 ms that keeps its final state; when it ends, the entry flag is
        // cleared and message 2 clears the view animation 20 ms later.
        zoomAnimation = new ImageFadeAnimation(this, 1f, 0f, 0);
        // 动画结束后保持最终状态
        zoomAnimation.setFillAfter(true);
        // 动画持续时间800毫秒
        zoomAnimation.setDuration(800);
        // 为动画设定监听器,用于监听动画的开始、结束和重复
        zoomAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            // 在动画开始的时候被调用
            public void onAnimationStart(Animation animation) {
            }

            @Override
            // 在动画重复时被调用
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            // 在动画结束的时候被调用
            public void onAnimationEnd(Animation animation) {
                // Clearing the flag turns clamping, fitting and flinging back on.
                isEntryAnimating = false;
                //发送消息，清除动画
                messageHandler.sendEmptyMessageDelayed(2, 20);
            }
        });
    }

    /**
     * 双击放大和还原
     */
    private void zoomOnDoubleTap() {
        // On tablets, a double tap plays the slide hint instead of zooming.
        if (AppUtils.isTablet()) {
            if (!longPressed && !placeholder) {
                //显示分离动画
                isDetachedPending = true;
                messageHandler.sendEmptyMessage(0);
            }
        } else {
            // At or below the fitted scale it zooms in to maxScale, otherwise out to minScale, in
            // ten steps. Example: from 2 the step is (1 − 2)/10 = −0.1, pivoting on the view
            // centre.
            if (currentScale <= unitScale) {
                isScaling = true;
                // 分10步放大到最大比例
                animationStep = (maxScale - currentScale) / 10f;
            } else {
                animationStep = (minScale - currentScale) / 10f;
            }
            // The first tick runs 10 ms later; each tick reposts itself until a limit is reached.
            handler.postDelayed(animationRunnable, 10);
        }
    }

    @Override
    public void cancelLoadIfGif() {
        // After the parent's handling, zoom returns to minimum and swiping is turned off.
        super.cancelLoadIfGif();
        // 将图片缩放到最小，恢复默认状态
        resetToMinScale();
        setSlidingOutEnabled(false);
    }

    /**
     * Scales by minScale/currentScale around the view centre, then recomputes limits, clamps and
     * centres before redrawing; it reads the translation first so centerIfSmaller has current
     * values.
     */
    public void resetToMinScale() {
        readTranslation();
        currentTransform.postScale(minScale / currentScale, minScale / currentScale, viewWidth / 2, viewHeight / 2);
        currentScale = minScale;
        updateScrollLimits();
        clampTranslate(0, 0);
        centerIfSmaller();
        setImageMatrix(currentTransform);
        invalidate();
    }

    /**
     * 是否恢复到最小状态
     *
     * @return
     */
    public boolean isAtMinScale() {
        // 恢复到正常状态
        return touchMode == 0 && currentScale == minScale;
    }

    /**
     * onDraw
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // For untiled images, the ImageView draws the bitmap through the matrix; tiled images are
        // drawn below from the matrix values.
        super.onDraw(canvas);

        //如果是占位图片，不绘制
        if (!placeholder && tiles != null && tiles.length > 0) {
            // fitToView always sets equal x and y scales, and later scaling is uniform, so
            // MSCALE_X serves for both axes.
            currentTransform.getValues(scratchMatrixValues);
            float canvasTransX = scratchMatrixValues[Matrix.MTRANS_X];
            float canvasTransY = scratchMatrixValues[Matrix.MTRANS_Y];
            float canvasScaleX = scratchMatrixValues[Matrix.MSCALE_X];

            // Running top edge: each tile starts where the previous one ended. Example: translate
            // −100 and scale 0.5 with 1080-high tiles gives −100..440, then 440..980.
            int offsetY = (int) canvasTransY;
            for (int i = 0; i < tiles.length; ++i) {
                if (tiles[i] != null) {
                    int thisTileWidth = tiles[i].getWidth();
                    int thisTileHeight = tiles[i].getHeight();

                    //draw actual
                    srcRect.left = 0;
                    srcRect.top = 0;
                    srcRect.right = thisTileWidth;
                    srcRect.bottom = thisTileHeight;
                    dstRect.left = (int) canvasTransX;
                    dstRect.top = offsetY;
                    dstRect.right = (int) (canvasTransX + canvasScaleX * thisTileWidth);
                    dstRect.bottom = (int) (dstRect.top + canvasScaleX * thisTileHeight);

                    offsetY = dstRect.bottom;

                    // Tiles entirely above or below the view are skipped; offsetY has already
                    // moved on, so the tiles below still get their correct positions.
                    if (dstRect.top > viewHeight || dstRect.bottom < 0) {
                        continue;
                    }
                    //draw it
                    canvas.drawBitmap(tiles[i], srcRect, dstRect, null);
                }
            }
        }

        //画原样式的滚动条
        if (verticalBarVisible && verticalScrollBar != null) {
            // Bounds and visibility come from updateScrollBars.
            verticalScrollBar.draw(canvas);
        }

        if (horizontalBarVisible && horizontalScrollBar != null) {
            horizontalScrollBar.draw(canvas);
        }
        // Momentum runs only on phones and never during the entry animation.
        if (!AppUtils.isTablet() && !isEntryAnimating) {
            // 拖动滑动惯性处理
            if (isFlinging) {

                long currentTime = System.currentTimeMillis();
                // Milliseconds since the last frame times px/ms velocity gives the step in pixels.
                // Example: 2 px/ms over 16 ms is 32 px.
                float deltaTime = currentTime - lastFrameTime;
                float transX = velocityX * deltaTime;
                float transY = velocityY * deltaTime;

                lastFrameTime = currentTime;

                // A step larger than the view in the positive direction moves nothing this frame
                // and does not request another draw.
                if (transX > viewWidth || transY > viewHeight) {
                    return;
                }

                // Velocity decays by 10% per frame. Example: 2 px/ms drops below 0.01 after about
                // 51 frames, which ends the fling.
                velocityX *= 0.9f;
                velocityY *= 0.9f;

                if (Math.abs(velocityX) < 0.01 && Math.abs(velocityY) < 0.01) {
                    isFlinging = false;
                    return;
                }

                // The fling step goes through the same clamping as a drag, so it stops at the
                // edges.
                clampTranslate(transX, transY);
                setImageMatrix(currentTransform);
                // Redrawing again keeps the fling loop running frame by frame.
                if (isFlinging) {
                    invalidate();
                }
            }
        }
    }

    /**
     * Turns a requested delta into one that keeps the translation within -maxScroll..0, then
     * centres any axis where the image is no larger than the view, and refreshes the edge flags
     * and scroll bars. Passing (0, 0) only re-clamps and re-centres.
     */
    private void clampTranslate(float transX, float transY) {

        //入场动画期间不处理
        if (isEntryAnimating) {
            // During the entry animation, neither movement nor centring is applied.
            return;
        }

        // While the slide hint is pending, vertical movement is dropped.
        if (isDetachedPending) {
            transY = 0;
        }

        // Rounded current image size, compared with the view size to decide which axes may move.
        float canvasWidth = Math.round(displayWidth * currentScale);
        float canvasHeight = Math.round(displayHeight * currentScale);

        readTranslation();

        //先看看最终能偏移多少
        if (canvasWidth < viewWidth) {
            // Image narrower than the view: only vertical movement is clamped and x is left to
            // centring. Example: translateY −50 with transY +80 would reach 30 > 0, so transY
            // becomes 50 and lands at 0.
            if (translateY + transY > 0) {
                transY = -translateY;
            } else if (translateY + transY < -maxScrollY) {
                transY = -(translateY + maxScrollY);
            }
            transX = 0;
        } else if (canvasHeight < viewHeight) {
            // Image shorter than the view: only horizontal movement is clamped.
            if (translateX + transX > 0) {
                transX = -translateX;
            } else if (translateX + transX < -maxScrollX) {
                transX = -(translateX + maxScrollX);
            }
            transY = 0;
        } else {
            // Larger on both axes: each axis is clamped on its own.
            if (translateX + transX > 0) {
                transX = -translateX;
            } else if (translateX + transX < -maxScrollX) {
                transX = -(translateX + maxScrollX);
            }
            if (translateY + transY > 0) {
                transY = -translateY;
            } else if (translateY + transY < -maxScrollY) {
                transY = -(translateY + maxScrollY);
            }
        }
        currentTransform.postTranslate(transX, transY);

        // 居中
        if (canvasWidth <= viewWidth || canvasHeight <= viewHeight) {
            // Re-read so centring uses the translation after the clamped move.
            readTranslation();
            float centerX = 0;
            float centerY = 0;
            if (canvasWidth <= viewWidth) {
                // Offset that puts the image in the middle. Example: view 1080, image 800,
                // translateX 0 gives centerX 140.
                centerX = ((viewWidth - canvasWidth) / 2) - translateX;
            }

            if (canvasHeight <= viewHeight) {
                centerY = ((viewHeight - canvasHeight) / 2) - translateY;
            }
            currentTransform.postTranslate(centerX, centerY);
        }

        // 实时更新边缘状态和滚动条
        updateEdgeFlagsAndBars();
        updateScrollBars();
    }

    /**
     * Places each bar in proportion to the visible part of the image; a bar is shown only when the
     * image overflows that axis. Example: view 1080, image 2160, translateX −540 gives a
     * horizontal bar from 270 to 810.
     */
    private void updateScrollBars() {
        // 取得转换矩阵的值
        readTranslation();
        float transX = translateX;
        float transY = translateY;
        float canvasWidth = Math.round(displayWidth * currentScale);
        float canvasHeight = Math.round(displayHeight * currentScale);
        if (canvasWidth > viewWidth && horizontalScrollBar != null) {
            horizontalBarVisible = true;
            horizontalScrollBar.setBounds((int) (-transX * viewWidth / canvasWidth), (int) (viewHeight - horizontalScrollBar
                            .getIntrinsicHeight()), ((int) ((-transX + viewWidth) * viewWidth / canvasWidth)),
                    (int) viewHeight);
            horizontalScrollBar.setAlpha(255);
        } else {
            horizontalBarVisible = false;
        }

        if (canvasHeight > viewHeight && verticalScrollBar != null) {
            verticalBarVisible = true;
            verticalScrollBar.setBounds((int) (viewWidth - verticalScrollBar.getIntrinsicWidth()),
                    (int) (-transY * viewHeight / canvasHeight), (int) viewWidth,
                    (int) ((-transY + viewHeight) * viewHeight / canvasHeight));
            verticalScrollBar.setAlpha(255);
        } else {
            verticalBarVisible = false;
        }
    }

    /**
     * Recomputes all four edge flags from the current translation and turns swiping off at the
     * left edge and on elsewhere; the left test is exact, and the right, top and bottom tests
     * allow 10 px.
     */
    private void updateEdgeFlagsAndBars() {
        readTranslation();
        float canvasWidth = Math.round(displayWidth * currentScale);
        float canvasHeight = Math.round(displayHeight * currentScale);
        atBottomEdge = false;
        atTopEdge = false;
        atRightEdge = false;
        atLeftEdge = false;

        //更新左边缘标志
        if (-translateX <= 0) {
            //left
            atLeftEdge = true;
            // Swiping is allowed only while the image is not at its left edge.
            setSlidingOutEnabled(false);
        } else {
            setSlidingOutEnabled(true);
        }
        // Right edge: an overflowing image whose right side is within 10 px of the view's right
        // side, or a narrower image that ends inside the view.
        if ((canvasWidth >= viewWidth && translateX + canvasWidth - viewWidth < 10)
                || (canvasWidth <= viewWidth && canvasWidth + (-translateX) <= viewWidth)) {
            //right
            atRightEdge = true;
        }

        if (-translateY < 10) {
            //top
            atTopEdge = true;
        }
        if (Math.abs((-translateY) + viewHeight - canvasHeight) < 10) {
            //bottom
            atBottomEdge = true;
        }
    }

    /**
     * Scroll range from view size and scale minus the scaled margins. Example: view 1080, scale 2,
     * offset 100 gives 2160 − 1080 − 400 = 680; with a negative offset of −40 on a 1920 view at
     * scale 1 it gives 80.
     */
    private void updateScrollLimits() {
        maxScrollX = viewWidth * currentScale - this.viewWidth - (2 * imageOffsetX) * currentScale;
        maxScrollY = viewHeight * currentScale - this.viewHeight - (2 * imageOffsetY) * currentScale;
    }

    // 读取矩阵中的偏移量
    private void readTranslation() {
        // Other methods read translateX/Y after this, so the call must come after the last matrix
        // change they care about.
        currentTransform.getValues(matrixValues);
        translateX = matrixValues[Matrix.MTRANS_X];
        translateY = matrixValues[Matrix.MTRANS_Y];
    }

    // 如果比视图框小，则居中
    private void centerIfSmaller() {
        // Uses translateX/Y from the last readTranslation. When the image is smaller, maxScroll is
        // negative and −maxScroll/2 is the centred position. Example: view 1080, scale 1, offset
        // 140 gives maxScrollX −280 and target 140. Errors of 0.5 px or less are ignored.
        float canvasWidth = Math.round(displayWidth * currentScale);
        float canvasHeight = Math.round(displayHeight * currentScale);
        if (canvasWidth <= viewWidth && Math.abs(translateX + maxScrollX / 2f) > 0.5f) {
            currentTransform.postTranslate(-(translateX + maxScrollX / 2f), 0);
        }
        if (canvasHeight <= viewHeight && Math.abs(translateY + maxScrollY / 2f) > 0.5f) {
            currentTransform.postTranslate(0, -(translateY + maxScrollY / 2f));
        }
    }

    /**
     * Ignores null or recycled bitmaps. A bitmap wider than the screen is scaled to screenWidth,
     * keeping its aspect ratio. Example: 2160×4000 on a 1080 screen becomes 1080×2000. Tall
     * results are tiled, and the placeholder is shown centred.
     */
    @Override
    /**
     * 设置图片，过宽时缩小，过高时分块
     */
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        //if the bitmap is large than screen, just limitation the size
        this.bitmapWidth = bitmap.getWidth();
        this.bitmapHeight = bitmap.getHeight();

        if (bitmapWidth > screenWidth) {
            bitmapWidth = screenWidth;
            // Height is scaled by the same ratio and rounded to the nearest pixel.
            bitmapHeight = (int) ((float) bitmap.getHeight() * ((float) screenWidth / (float) bitmap.getWidth()) + 0.5);
            bitmap = BitmapUtils.scaleBitmap(bitmap, (int) bitmapWidth, (int) bitmapHeight);

            // If scaling fails, the call returns and the previous image and sizes stay as they
            // were.
            if (bitmap == null) {
                return;
            }

            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
        }

        this.bitmap = bitmap;
        // The placeholder is recognised by equality with the default big logo; it disables tiling,
        // pinch setup and the entry hint.
        placeholder = (null != this.bitmap && this.bitmap.equals(BitmapCache.getDefaultBigLogo()));

        // The detector is created once, for the first real image.
        if (scaleDetector == null && !placeholder && Build.VERSION.SDK_INT >= 8) {
            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        }

        //如果是占位图，不分块
        if (placeholder) {
            super.setImageBitmap(this.bitmap);
            this.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            //分块高度为screenWidth
            int yTiles = ((int) bitmapHeight + screenWidth - 1) / screenWidth;

            //if the height is large than 1 tile, split it
            if (yTiles > 1) {
                // The ImageView shows nothing, so only the tiles drawn in onDraw appear.
                super.setImageBitmap(null);
                // Ceiling division gives the tile count. Example: height 2000 with a 1080 screen
                // gives (2000 + 1079)/1080 = 2 tiles, 1080 and 920 high.
                tiles = new Bitmap[yTiles];
                for (int i = 0; i < yTiles; ++i) {
                    try {
                        //当是长图时,每块裁最大的高度,最大为screenWidth
                        float height = bitmapHeight - screenWidth * i > screenWidth ? screenWidth : (bitmapHeight - screenWidth * i);
                        // Each tile is the full-width slice starting at screenWidth × i.
                        tiles[i] = Bitmap.createBitmap(bitmap, 0, screenWidth * i, (int) bitmapWidth, (int) height);
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        // On OutOfMemoryError, tiling is dropped and the whole bitmap is drawn by
                        // the ImageView.
                        tiles = null;
                        super.setImageBitmap(this.bitmap);
                        break;
                    }
                }
            } else {
                tiles = null;
                super.setImageBitmap(this.bitmap);
            }

            // MATRIX scale type makes the ImageView apply currentTransform.
            setScaleType(ImageView.ScaleType.MATRIX);

            // ignoreLoad is set when scheduleEntryAnimation ran while only the placeholder was
            // shown; the hint is retried once a real image arrives.
            if (ignoreLoad) {
                //trigger animation
                scheduleEntryAnimation();
            }
        }
    }

    /**
     * 获取初始的Bitmap
     *
     * @return
     */
    public Bitmap getImageBitmap() {
        // Returns the bitmap as kept after any downscaling, not the one passed in.
        return bitmap;
    }

    /**
     * 判断当前图片是否为默认图片
     *
     * @return
     */
    public boolean isPlaceholder() {
        // True while the default logo is shown.
        return placeholder;
    }

    /**
     * Refits only on a real resize after the first layout, where both old sizes are positive and a
     * size changed; clearing layoutValid forces the rebuild.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        //屏幕尺寸变化时，需要重新layout
        if (oldWidth > 0 && oldHeight > 0 && (width != oldWidth || height != oldHeight)) {
            layoutValid = false;
            viewWidth = width;
            viewHeight = height;

            // 需要适配屏幕
            fitToView();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 获取控件的尺寸,宽是第一个参数，高是第二个参数
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Measure spec sizes are taken as the view size on every measure pass.
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The current orientation is stored for fitToView's layout choice.
        lastSizeHint = getResources().getConfiguration().orientation;

        //re-fit
        fitToView();
    }

    /**
     * 非默认图片时重新适配视图
     */
    public void bindAndHideProgress() {
        // The placeholder keeps CENTER_INSIDE, so only real images are refitted.
        if (!placeholder) {
            //re-fit
            fitToView();
        }
    }

    /**
     * 设定位图自适应view大小
     */
    private void fitToView() {
        // Skipped during the entry animation so the running animation is not disturbed.
        if (isEntryAnimating) {
            return;
        }

        // Horizontal fit scale; scaleY is the vertical one. Every branch below leaves them equal.
        float tempFitScale = this.unitScale;    //自适应屏幕的比例
        float scaleY = this.unitScale;    //原始高度的缩放比例

        //小图不缩放
        if (bitmapWidth <= 150) {
            // Images 150 px wide or less are shown at their own size.
            tempFitScale = 1;
            fitScale = 1;
        } else {
            // Scale factors that would fill the view's width or height.
            float scaleX = viewWidth / bitmapWidth; //原始宽度的缩放比例
            scaleY = viewHeight / bitmapHeight;
            tempFitScale = scaleX;

            // Width/height ratio, compared with aspectThreshold on tablets. Example: 1600×1000
            // gives 1.6.
            float ratio = bitmapWidth / bitmapHeight;

            // Tablet in portrait: ratio below 1.2 fits width, otherwise fits height.
            if (AppUtils.isTablet() && lastSizeHint == Configuration.ORIENTATION_PORTRAIT) {
                if (ratio < aspectThreshold) {
                    //bitmapWidth/bitmapHeight < 1.2,适应宽度
                    layoutMode = modePortraitTall;
                    tempFitScale = scaleX;
                    scaleY = tempFitScale;
                    fitScale = scaleY;

                } else {
                    //适应高度
                    layoutMode = modePortraitWide;
                    tempFitScale = scaleY;
                    fitScale = tempFitScale;
                }
            } else if (AppUtils.isTablet() && lastSizeHint == Configuration.ORIENTATION_LANDSCAPE) {
                // Tablet in landscape: ratio below 1.2 fits height, otherwise fits width.
                if (ratio < aspectThreshold) {
                    //bitmapWidth/bitmapHeight < 1.2,适应高度
                    tempFitScale = scaleY;
                    layoutMode = modeLandscapeTall;
                    scaleY = tempFitScale;
                    fitScale = scaleY;

                } else {
                    //适应宽度
                    layoutMode = modeLandscapeWide;
                    tempFitScale = scaleX;
                    scaleY = tempFitScale;
                    fitScale = tempFitScale;
                }
            } else {
                // Other devices: landscape fits height, portrait fits width.
                if (lastSizeHint == Configuration.ORIENTATION_LANDSCAPE) {
                    //横屏适应高度
                    tempFitScale = scaleY;
                } else {
                    //适应宽度
                    scaleY = tempFitScale;
                }
                layoutMode = modeDefault;
            }
        }

        // 提示动画等待中时，只有尺寸有变化才重新适应屏幕
        // 图片有变化或者视图框有变化时重新适应屏幕
        if ((!isDetachedPending || hasViewSizeChanged()) && (!layoutValid || hasBitmapSizeChanged() || AppUtils.isTablet())) {
            //初始值为1,原始图像显示
            minScale = unitScale;
            // Any user zoom is dropped and the scale goes back to the fitted size.
            currentScale = minScale;
            currentTransform.reset();
            layoutValid = true;
            //缩放,将图片自适应适应屏幕大小
            currentTransform.setScale(tempFitScale, scaleY);
            //以缩放后的尺寸计算需要居中所需的偏移量
            imageOffsetY = (viewHeight - (bitmapHeight * scaleY));
            // Half the free space on each axis; a negative value means the image overflows.
            // Example: view 1920, image 2000 gives −40.
            imageOffsetX = viewWidth - bitmapWidth * tempFitScale;
            imageOffsetY /= 2;
            imageOffsetX /= 2;
            //居中
            currentTransform.postTranslate((imageOffsetX > 0 ? imageOffsetX : 0), imageOffsetY > 0 ? imageOffsetY : 0);

            // Fitted size that the clamping, scroll bars and scroll limits build on.
            displayWidth = bitmapWidth * tempFitScale;
            displayHeight = bitmapHeight * scaleY;
            updateScrollLimits();
            setImageMatrix(currentTransform);
        }
    }

    /* check bitmap size changed */
    private boolean hasBitmapSizeChanged() {
        //判断最近加载的图片的尺寸和当前的图片尺寸是否相同
        boolean dirty = lastBitmapWidth != bitmapWidth || lastBitmapHeight != bitmapHeight;
        // A new bitmap size is recorded here, layout is invalidated, and the view size is
        // snapshotted, so hasViewSizeChanged stops reporting the change.
        if (dirty) {
            lastBitmapWidth = bitmapWidth;
            lastBitmapHeight = bitmapHeight;
            layoutValid = false;
            lastViewWidthValue = viewWidth;
            lastViewHeightValue = viewHeight;
        }
        return dirty;
    }

    //view size changed
    private boolean hasViewSizeChanged() {
        //判断图片或视图框前后尺寸的变化
        boolean sizeChanged = lastBitmapWidth != bitmapWidth
                || lastBitmapHeight != bitmapHeight
                || lastViewWidthValue != viewWidth
                || lastViewHeightValue != viewHeight;
        // Only the view snapshot is updated here, so a bitmap-only change keeps reporting true
        // until hasBitmapSizeChanged records the new size.
        if (sizeChanged) {
            lastViewWidthValue = viewWidth;
            lastViewHeightValue = viewHeight;
        }
        return sizeChanged;
    }

    /**
     * 获取两指间距离
     *
     * @param event
     * @return
     */
    private float pointerSpacing(MotionEventWrapper2 event) {
        // Straight-line distance between pointers 0 and 1; the event must hold at least two
        // pointers. Example: offsets 3 and 4 give 5.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    //设置中点
    private void setMidpoint(PointF point, MotionEventWrapper2 event) {
        // Writes the midpoint into the given point; getMidpoint below returns a new one instead.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    //获取两指的中点
    private PointF getMidpoint(MotionEventWrapper2 event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        return new PointF(x / 2, y / 2);
    }

    /**
     * 处理ScaleGestureDetector事件
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Pinch mode also blocks the manual pinch code and drag handling in the touch
            // listener.
            touchMode = 2;
            isScaling = true;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // On tablets, pinches change nothing, though pinch mode is still set.
            if (!AppUtils.isTablet()) {
                // Factor since the last handled event; it is clamped the same way as the manual
                // pinch path.
                float scaleFactor = detector.getScaleFactor();                    //上次距离与现在距离之间的距离比
                float oldScale = currentScale;
                currentScale *= scaleFactor;
                //bound
                if (currentScale > maxScale) {
                    currentScale = maxScale;
                    scaleFactor = maxScale / oldScale;
                } else if (currentScale < minScale) {
                    currentScale = minScale;
                    scaleFactor = minScale / oldScale;
                }

                // Same formula as updateScrollLimits, computed here for the new scale.
                maxScrollX = viewWidth * currentScale - viewWidth - (2 * imageOffsetX) * currentScale;
                maxScrollY = viewHeight * currentScale - viewHeight - (2 * imageOffsetY) * currentScale;

                //处理拖动边界，修正图片位置
                if ((displayWidth * currentScale <= viewWidth) || (displayHeight * currentScale <= viewHeight)) {
                    // 如果视图框比图片大，以视图中心缩放
                    currentTransform.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
                    // When shrinking with a view-centre pivot, the translation is pulled back in
                    // range: only y if the image is narrower than the view, otherwise only x.
                    if (scaleFactor < unitScale) {
                        currentTransform.getValues(matrixValues);
                        float currentX = matrixValues[Matrix.MTRANS_X];
                        float currentY = matrixValues[Matrix.MTRANS_Y];
                        if (scaleFactor < unitScale) {
                            //宽度小于视图框时只修正上下，否则只修正左右
                            if (Math.round(displayWidth * currentScale) < viewWidth) {
                                if (currentY < -maxScrollY) {
                                    currentTransform.postTranslate(0, -(currentY + maxScrollY));
                                } else if (currentY > 0) {
                                    currentTransform.postTranslate(0, -currentY);
                                }
                            } else if (currentX < -maxScrollX) {
                                currentTransform.postTranslate(-(currentX + maxScrollX), 0);
                            } else if (currentX > 0) {
                                currentTransform.postTranslate(-currentX, 0);
                            }
                        }
                    }
                } else {
                    // When the image overflows both axes, it scales around the gesture focus
                    // point.
                    currentTransform.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                    currentTransform.getValues(matrixValues);
                    float currentX = matrixValues[Matrix.MTRANS_X];
                    float currentY = matrixValues[Matrix.MTRANS_Y];

                    //边界检测
                    if (scaleFactor < unitScale) {
                        // When shrinking, each axis is clamped into -maxScroll..0.
                        if (currentX < -maxScrollX) {
                            currentTransform.postTranslate(-(currentX + maxScrollX), 0);
                        } else if (currentX > 0) {
                            currentTransform.postTranslate(-currentX, 0);
                        }
                        if (currentY < -maxScrollY) {
                            currentTransform.postTranslate(0, -(currentY + maxScrollY));
                        } else if (currentY > 0) {
                            currentTransform.postTranslate(0, -currentY);
                        }
                    }
                }
                //检测越界，微调偏移量
                clampTranslate(0, 0);
                //更新边界状态
                updateEdgeFlagsAndBars();
            }
            // Returning true tells the detector the event was handled, so the next factor is
            // measured from this point.
            return true;
        }
    }

    /*-----------------override clickable----------------------*/
    @Override
    public void setOnClickListener(OnClickListener listener) {
        // The listener is stored instead of passed on; ClickHandler calls it after tap detection.
        clickListener = listener;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        longClickListener = listener;
    }

    /*--------------设置图片引用--------------------------*/
    public void setImageRef(CloseableReference<CloseableImage> ref) {
        // The previous reference is closed first; the view owns the new one until it is replaced
        // or the view detaches.
        CloseableReference.closeSafely(imageRef);

        // Only a valid reference is kept, and only a bitmap image is shown; an invalid one is
        // closed at once.
        if (CloseableReference.isValid(ref)) {
            imageRef = ref;
            if (imageRef.get() instanceof CloseableBitmap) {
                this.setImageBitmap(((CloseableBitmap) imageRef.get()).getUnderlyingBitmap());
            }
        } else {
            CloseableReference.closeSafely(ref);
        }
    }

    public void setCurrentView(TouchPointHolder view) {
    }

    public TouchPointHolder getCurrentView() {
        return null;
    }

    public void setIndexInParent(int indexInParent) {
        this.indexInParent = indexInParent;
    }

    @Override
    public int getIndexInParent() {
        return indexInParent;
    }

    @Override
    public int findPointerIndex(MotionEvent event) {
        // Returns 0 for a mostly horizontal move (|dy/dx| < 1) at the right edge while zoomed and
        // not pinching, otherwise 1. When dx is 0, the ratio is infinite or NaN, so the test fails
        // and the result is 1.
        int result = 1;
        if (!AppUtils.isTablet()) {
            if (!edgesComputed) {
                updateEdgeFlagsAndBars();
                edgesComputed = true;
            }

            float deltaX = event.getX() - downPoint.x;
            float delatY = event.getY() - downPoint.y;
            // A pending tap is cancelled when the move is treated this way.
            if (Math.abs(delatY / deltaX) < 1f && atRightEdge && touchMode != 2) {
                if (!isAtMinScale()) {
                    cancelPendingTap();
                    result = 0;
                }
            }
        }
        return result;
    }

    @Override
    public boolean isTouchInside(MotionEvent event) {
        // Counterpart of findPointerIndex for the left edge: returns false for a horizontal move
        // there while zoomed.
        boolean result = true;
        if (!AppUtils.isTablet()) {
            if (!edgesComputed) {
                updateEdgeFlagsAndBars();
                edgesComputed = true;
            }

            float deltaX = event.getX() - downPoint.x;
            float delatY = event.getY() - downPoint.y;
            if (Math.abs(delatY / deltaX) < 1f && atLeftEdge && touchMode != 2) {

                if (!isAtMinScale()) {
                    cancelPendingTap();
                    result = false;
                }
            }
        }
        return result;
    }

    /*-----------------------------加载回调监听器--------------------------*/
    @Override
    public void load(ImageLoader2.ImageResult imageResult) {
        //如果支持gif加载，交由父类处理
        if (isSupportGif()) {
            // GIF-capable loading is left to the parent.
            super.load(imageResult);
        } else {
            //如果tag相等,直接与bitmap绑定
            Object viewTag = this.getTag();
            // The bitmap is bound only when the view's tag matches the result's tag, so results
            // for an earlier tag are dropped.
            if (null != viewTag && viewTag.equals(imageResult.getTag())) {
                setImageBitmap(imageResult.getBitmap());
            }
        }
    }

    @Override
    public void cancel(ImageLoader2.ImageResult imageResult) {
        super.cancel(imageResult);
    }

    @Override
    public void loadSized(ImageLoader2.ImageResult imageResult, int scaledWidth, int scaledHeight) {
        super.loadSized(imageResult, scaledWidth, scaledHeight);
    }

    public void scheduleEntryAnimation() {

        // A placeholder records the request in ignoreLoad for setImageBitmap to retry; if the hint
        // is already pending, nothing is done.
        if (placeholder || isDetachedPending) {

            if (placeholder) {
                ignoreLoad = true;
            }
            return;
        }

        //show slide tip
        isDetachedPending = true;
        // Marks the hint as pending and starts it 200 ms later through message 0.
        messageHandler.sendEmptyMessageDelayed(0, 200);
    }

    /**
     * Dispatches message 0 to start the slide hint, 1 to finish it, and 2 to clear the entry
     * animation, and does nothing once the view is gone.
     */
    private static class WeakViewHandler extends Handler {

        private WeakReference<TouchImagePreviewView> viewRef;

        public WeakViewHandler(TouchImagePreviewView view) {
            if (view != null) {
                viewRef = new WeakReference<TouchImagePreviewView>(view);
            }
        }

        @Override
        public void handleMessage(Message message) {
            if (message != null) {
                TouchImagePreviewView view = viewRef == null ? null : viewRef.get();
                if (view != null) {
                    if (message.what == 0) {
                        view.playScrollInAnimation();
                    } else if (message.what == 1) {
                        view.endScrollHint();
                    } else if (message.what == 2) {
                        view.clearEntryAnimation();
                    }
                }
            }
        }
    }

    private void playScrollInAnimation() {
        //show detached animation
        hasFinished = false;
        // Overflow is recomputed for the current translation before the distance is set.
        computeHorizontalOverflow();
        // One animation object is reused; later calls only update its range and duration.
        if (translateAnimation != null) {
            //change animation param
            translateAnimation.setRange(currentTransform, 0, -(int) (horizontalOverflow > 0 ? horizontalOverflow : 0));
            // Duration grows with distance at 278 px per second. Example: 556 px takes 2000 ms,
            // and no overflow gives 0.
            translateAnimation.setDuration((long) (horizontalOverflow > 0 ? (horizontalOverflow / 278f * 1000) : 0));
        } else {
            translateAnimation = new ImageTranslateAnimation(this, currentTransform, 0, -(int) (horizontalOverflow > 0 ? horizontalOverflow : 0));
            // 动画结束后保持最终状态
            translateAnimation.setFillAfter(true);
            // 动画持续时间随偏移距离变化
            translateAnimation.setDuration((long) (horizontalOverflow > 0 ? (horizontalOverflow / 278f * 1000) : 0));
            translateAnimation.setInterpolator(new LinearInterpolator());
            // 为动画设定监听器,用于监听动画的开始、结束和重复
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                // 在动画开始的时候被调用
                public void onAnimationStart(Animation animation) {
                }

                @Override
                // 在动画重复时被调用
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                // 在动画结束的时候被调用
                public void onAnimationEnd(Animation animation) {

                    // hasFinished is set when the hint was stopped or paused, so a cancelled
                    // animation does not go on to endScrollHint.
                    if (hasFinished) {
                        return;
                    }

                    //延时执行切换
                    if (layoutMode == modePortraitWide) {
                        // Wide portrait layouts wait 700 ms before finishing the hint; others wait
                        // 2500 ms.
                        messageHandler.sendEmptyMessageDelayed(1, 700);
                    } else {
                        messageHandler.sendEmptyMessageDelayed(1, 2500);
                    }
                }
            });
        }
        //设定动画
        startAnimation(translateAnimation);
        // Any secondary animation is cancelled once the hint starts.
        if (secondaryAnimation != null) {
            secondaryAnimation.cancel();
        }
    }

    //提示动画结束后回调
    private void endScrollHint() {
        // Skipped if stopped meanwhile; otherwise the pending flag is cleared and currentUrl (on
        // forceReload) or pendingUrl is reported.
        if (callbackHolder != null && !hasFinished) {
            isDetachedPending = false;
            if (forceReload) {
                callbackHolder.onPathSelected(currentUrl);
            } else {
                callbackHolder.onPathSelected(pendingUrl);
            }
        }
    }

    /*-----------<初始画面动画完毕,清除动画>-------------*/
    private void clearEntryAnimation() {
        // Clears whatever view animation is running, once the entry fade has ended.
        if (zoomAnimation != null) {
            clearAnimation();
        }
    }

    //更新边缘值
    private void computeHorizontalOverflow() {
        currentTransform.getValues(matrixValues);
        // Example: translateX 0, bitmapWidth 1600, fitScale 1.2, view 1080 gives 1920 − 1080 =
        // 840.
        horizontalOverflow = matrixValues[Matrix.MTRANS_X] + ((bitmapWidth * fitScale) - viewWidth);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops hints and messages, returns the velocity tracker and closes the held image.
        stopAllAnimations();
        recycleVelocityTracker();
        CloseableReference.closeSafely(imageRef);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void stopAllAnimations() {
        // Like pauseAnimations, but it also clears the pending flag, so pinching and refitting
        // work normally again.
        hasFinished = true;
        if (messageHandler != null) {
            // Removes all queued messages 0, 1 and 2, not only the hint start.
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (translateAnimation != null) {
            translateAnimation.cancel();
            clearAnimation();
        }

        isDetachedPending = false;
    }

    public void pauseAnimations() {
        // Keeps isDetachedPending, so vertical dragging stays locked after a touch interrupts the
        // hint.
        hasFinished = true;
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (translateAnimation != null) {
            translateAnimation.cancel();
            clearAnimation();
        }
    }

    private void trackVelocity(MotionEvent event) {
        // Obtained on the first touch after creation or after a detach.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void setSlidingOutEnabled(boolean enabled) {
        // Does nothing when no listener is set.
        if (slidingOutController != null) {
            slidingOutController.onSwipeEnabledChange(enabled);
        }
    }

    /**
     * Runs on the scheduler's thread and forwards the message to clickHandler, so the click runs
     * on the looper clickHandler was created on.
     */
    private class DelayedMessageTask extends TimerTask {
        private int messageWhat = 0;

        public DelayedMessageTask(int what) {
            messageWhat = what;
        }

        @Override
        public void run() {
            clickHandler.sendEmptyMessage(messageWhat);
        }
    }

    /**
     * Message 0 is a single click and message 1 a long press; the view is held weakly, so late
     * tasks for a detached view do nothing.
     */
    static class ClickHandler extends Handler {
        private final WeakReference<TouchImagePreviewView> viewRef;

        ClickHandler(TouchImagePreviewView view) {
            viewRef = new WeakReference<TouchImagePreviewView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            TouchImagePreviewView view = viewRef.get();
            if (view != null) {
                // Calls both performClick and the stored listener, since setOnClickListener never
                // passes it to the base view.
                if (msg.what == 0) {
                    // 单击
                    view.performClick();
                    if (view.clickListener != null) {
                        view.clickListener.onClick(view);
                    }
                } else if (msg.what == 1) {
                    // 长按
                    view.longPressed = true;
                    // A long press also cancels a pending hint state, so the ACTION_UP that
                    // follows starts no hint.
                    view.isDetachedPending = false;
                    view.performLongClick();
                    if (view.longClickListener != null) {
                        view.longClickListener.onLongClick(view);
                    }
                }
            }
        }
    }
}
