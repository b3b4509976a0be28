/*
 * A FrameLayout that drags all its children right as one panel, then either completes or reverts
 * the slide. onInterceptTouchEvent decides whether a move becomes a slide, leaving near-vertical
 * moves and moves over children that can scroll back to those children. onTouchEvent then follows
 * the finger. On release, settle() animates offset to the full width or back to zero and only then
 * calls the listener. setOffset is the one place that translates children, fades the mask view and
 * reports progress. dispatchDraw paints the fade strip, shadow and optional velocity text from the
 * same offset.
 */
package com.velbedex.jinri.module.common.slidingout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds a screen's content; dragging it to the right slides it off. Released past the drag
 * offset (a fraction of the width) or flung faster than the minimum velocity, the panel opens
 * fully and the listener hears onPanelOpened; otherwise it slides back and onPanelClosed follows.
 */
public class SlidingLayout extends FrameLayout {

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelOpened(View panel);

        void onPanelClosed(View panel);
    }

    private PanelSlideListener listener;
    private Drawable shadowDrawable;
    private View maskView;
    private int fadeColor;
    /**
     * dragging is shared by both touch methods; it is set once a horizontal slide has started and
     * cleared on up or cancel.
     */
    private boolean swipeBlocked, velocityVisible, dragging;
    private int minVelocity;
    /**
     * By default, a release past 30% of the width opens the panel, and a move starts a slide while
     * |dy| stays within 0.6 of dx.
     */
    private float dragOffsetPercent = 0.3f, slideTan = 0.6f;
    private final int touchSlop;
    /**
     * offset is the current horizontal shift of the children in pixels, and is 0 when closed.
     */
    private float downX, downY, offset, lastVelocity;
    private VelocityTracker tracker;
    private ValueAnimator animator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SlidingLayout(Context context) {
        this(context, null);
    }

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        minVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        // This paint draws the velocity text and is reused for the fade color in dispatchDraw.
        paint.setColor(Color.RED);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    public void setSliderFadeColor(int color) {
        fadeColor = color;
    }

    public void setShadowDrawable(Drawable drawable) {
        shadowDrawable = drawable;
    }

    public void setMaskView(View view) {
        maskView = view;
    }

    /**
     * true keeps the panel still (the callers pass true while a child needs horizontal drags).
     */
    public void setSwipeEnabled(boolean blocked) {
        // Stored as given: a true argument blocks sliding in both touch methods.
        swipeBlocked = blocked;
    }

    public void setMinVelocity(int velocity) {
        minVelocity = velocity;
    }

    public void setDragOffsetPercent(float percent) {
        dragOffsetPercent = percent;
    }

    public void setVelocityVisible(boolean visible) {
        velocityVisible = visible;
    }

    /**
     * Largest |dy|/dx of a move that still starts a slide.
     */
    public void setSlideAngle(float tan) {
        slideTan = tan;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the panel settles, touches pass to children so a new gesture cannot fight the
        // animation.
        if (swipeBlocked || (animator != null && animator.isRunning())) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                track(ev, true);
                break;
            case MotionEvent.ACTION_MOVE:
                track(ev, false);
                float dx = ev.getX() - downX, dy = Math.abs(ev.getY() - downY);
                // A slide begins on a rightward move past touch slop within the angle. With
                // slideTan 0.6, dx 40 and dy 20 pass (20 ≤ 24) but dy 30 does not. The scroll
                // check uses the down point, so a child that can scroll back keeps the gesture.
                if (dx > touchSlop && dy <= dx * slideTan && !canScrollLeft(this, (int) downX, (int) downY)) {
                    dragging = true;
                    // Resetting downX to the current x makes offset start at 0 instead of jumping
                    // by the slop distance.
                    downX = ev.getX();
                    // Keeps ancestors from taking the gesture once the slide owns it.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeBlocked && !dragging) {
            // While blocked, the gesture gets ordinary FrameLayout touch handling.
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                track(ev, true);
                // Claiming the down event makes the rest of the gesture come to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                track(ev, false);
                // This path is reached when no child consumed the down event. The same slop test
                // applies, but without the angle or child-scroll checks.
                if (!dragging && ev.getX() - downX > touchSlop) {
                    dragging = true;
                    downX = ev.getX();
                }
                if (dragging) {
                    // Clamped at 0, so dragging left of the start point leaves the panel in place.
                    setOffset(Math.max(0, ev.getX() - downX));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                track(ev, false);
                if (dragging) {
                    // Velocity is in pixels per second; a positive value means moving right.
                    tracker.computeCurrentVelocity(1000);
                    lastVelocity = tracker.getXVelocity();
                    // Only an up can open the panel. With width 1000 and the default 0.3, offset
                    // 350 opens, while offset 200 opens only if the velocity beats minVelocity. A
                    // cancel always slides back.
                    boolean open = ev.getActionMasked() == MotionEvent.ACTION_UP
                            && (offset > getWidth() * dragOffsetPercent || lastVelocity > minVelocity);
                    settle(open);
                }
                dragging = false;
                // tracker is non-null here because track() above creates it if needed. Nulling it
                // makes the next down obtain a new one.
                tracker.recycle();
                tracker = null;
                return true;
        }
        return true;
    }

    /**
     * Whether a view under the point (in v's coordinates) can still scroll its content right,
     * such as a pager past its first page: such drags belong to it.
     */
    private boolean canScrollLeft(View v, int x, int y) {
        // This layout itself is skipped, so only its descendants are asked.
        if (v != this && v.canScrollHorizontally(-1)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            // Children are checked from last to first, so the ones drawn on top come first.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                // Converts the point into the child's coordinates, accounting for this view's
                // scroll, the child's left edge and its horizontal translation.
                int cx = x + v.getScrollX() - child.getLeft() - (int) child.getTranslationX();
                int cy = y + v.getScrollY() - child.getTop();
                if (child.getVisibility() == VISIBLE && cx >= 0 && cx < child.getWidth() && cy >= 0
                        && cy < child.getHeight() && canScrollLeft(child, cx, cy)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void track(MotionEvent ev, boolean reset) {
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        } else if (reset) {
            // A down starts a new gesture, so earlier movement is cleared from the velocity.
            tracker.clear();
        }
        tracker.addMovement(ev);
    }

    private void settle(final boolean open) {
        int width = getWidth();
        float target = open ? width : 0;
        animator = ValueAnimator.ofFloat(offset, target);
        // Time scales with the distance left. Opening from offset 400 at width 1000 gives 250 ×
        // 600 / 1000 = 150 ms, and zero width gives no animation time.
        animator.setDuration(width > 0 ? (long) (250 * Math.abs(target - offset) / width) : 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                setOffset((Float) a.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                if (listener != null) {
                    if (open) {
                        listener.onPanelOpened(SlidingLayout.this);
                    } else {
                        listener.onPanelClosed(SlidingLayout.this);
                    }
                }
            }
        });
        animator.start();
    }

    private void setOffset(float value) {
        offset = value;
        int width = getWidth();
        // Progress is clamped to 0..1, and zero width reports 0.
        float fraction = width > 0 ? Math.min(1, value / width) : 0;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationX(value);
        }
        if (maskView != null) {
            // The mask fades as the panel opens, so a fraction of 0.25 gives alpha 0.75.
            maskView.setAlpha(1 - fraction);
        }
        // A redraw is needed because the fade strip and shadow depend on offset.
        invalidate();
        if (listener != null) {
            listener.onPanelSlide(this, fraction);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Fills the uncovered strip left of the panel before the children draw. A fully
        // transparent color skips it.
        if (offset > 0 && Color.alpha(fadeColor) > 0) {
            paint.setColor(fadeColor);
            canvas.drawRect(0, 0, offset, getHeight(), paint);
        }
        super.dispatchDraw(canvas);
        if (offset > 0 && shadowDrawable != null) {
            int w = shadowDrawable.getIntrinsicWidth();
            // The shadow sits just left of the panel's left edge and is as wide as its intrinsic
            // width.
            shadowDrawable.setBounds((int) offset - w, 0, (int) offset, getHeight());
            shadowDrawable.draw(canvas);
        }
        if (velocityVisible && lastVelocity != 0) {
            paint.setColor(Color.RED);
            // A readout of the last release velocity against the threshold, drawn at mid height.
            canvas.drawText("v=" + (int) lastVelocity + " min=" + minVelocity, 20, getHeight() / 2, paint);
        }
    }
}
