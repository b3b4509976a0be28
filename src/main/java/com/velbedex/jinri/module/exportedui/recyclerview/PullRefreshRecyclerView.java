/*
 * Adds a pull-down refresh header and a load-more footer to ExRecyclerView. Each touch event
 * passes through dispatchTouchEvent first, which moves the integer state from 0 (idle) through 1
 * (a pull can start) and 2 (the header is being stretched) to 3 (refreshing) by way of
 * triggerRefresh. The header's onResetFinished callback and setNormalState bring state back to 0.
 * A second flag, headerMode, switches between normal and a paused header held open at pauseHeight:
 * pauseRefresh enters that mode and resetHeader leaves it. Scroll callbacks drive load-more
 * through onScrolledLoadMore, gated by canLoadMore, hasMoreData and autoLoading, which the
 * setFootViewAddMore overloads re-arm after each page.
 */
package com.velbedex.jinri.module.exportedui.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.exportedui.PageLifecycleListener;
import com.velbedex.jinri.module.exportedui.view.LoadAndRetryBar;
import com.velbedex.jinri.module.exportedui.view.NewContentTopTipsView;
import com.velbedex.jinri.module.exportedui.view.PullHeadView;
import com.velbedex.jinri.module.exportedui.view.TouchInterceptor;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.activitystack.ActivityStack;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with its own PullHeadView in initViews, so the header calls back
 * onResetFinished and the notify-height methods below.
 */
public class PullRefreshRecyclerView extends ExRecyclerView implements PullHeadView.StateListener,
        PullHeadView.HeightNotifyListener{

    protected Context context;
    protected PullHeadView headerView;
    protected LoadAndRetryBar footView;

    /**
     * 0 idle, 1 a drag began with the list at its top, 2 the drag is stretching the header, 3 a
     * refresh is running; 4 is handled in dispatchTouchEvent but is assigned here only through
     * setState.
     */
    protected int state;
    /**
     * Read from the system only in initViews when hasHeader is true; every comparison against it
     * sits in the header branch of dispatchTouchEvent.
     */
    protected int touchSlop;
    /**
     * Set to 0 in normal mode or to pauseHeight in paused mode when the header finishes
     * collapsing.
     */
    protected int pullOffset = 0;
    protected int extraOffset = 0;

    protected boolean hasHeader;
    protected boolean hasSearchHeader;
    protected boolean hasFooter;
    protected boolean hasMoreData = true;
    /**
     * Stops load-more from firing twice for one page: cleared when a load fires or the footer is
     * clicked, and set again only by the setFootViewAddMore overloads.
     */
    protected boolean canLoadMore = true;
    /**
     * Holds the needRetry argument of setFootViewAddMore; while true, a footer click requests the
     * load again.
     */
    protected boolean noMoreData = false;
    protected boolean autoLoading = true;
    protected boolean isDragging = false;
    /**
     * When true, the load-more callback runs 120 ms after the trigger; both the idle and the
     * dragging scroll states clear it.
     */
    protected boolean delayLoadMore = false;
    /**
     * Affects only StaggeredGridLayoutManager: load-more may fire once the last visible position
     * is within 10 of the item count, instead of equal to it.
     */
    protected boolean needPreLoad = false;

    protected TouchInterceptor touchInterceptor;
    protected List<OnRecyclerScrollListener> scrollListeners = null;

    protected ActivityStack loadingHelper = null;

    protected OnPullRefreshListener refreshListener;
    protected OnLoadMoreTriggerListener loadMoreTriggerListener;
    protected OnFootViewClickListener footClickListener;
    protected OnChildBindListener childBindListener;

    /**
     * Passed to the LoadAndRetryBar constructor, so setFooterType must be called before initViews
     * to take effect.
     */
    protected int footerType = -1;
    /**
     * setPauseState switches this to paused mode, and setNormalState or resetHeader switch it
     * back.
     */
    private int headerMode = 5;
    /**
     * Raw drag distance while paused, added at 4/9 scale on top of pauseHeight; cleared when the
     * header finishes collapsing.
     */
    private int accumulatedDelta = 0;
    /**
     * In paused mode this is the height the header stays open at and the limit isHeaderAtTop
     * allows. In normal mode the drag code reuses it as the running raw drag distance, which
     * setNormalState clears.
     */
    private int pauseHeight = 0;
    /**
     * Set on every ACTION_DOWN so that in state 4 the first move is rewritten to ACTION_DOWN
     * before children see it.
     */
    private boolean pendingDownAction;
    private boolean firstDispatchDraw = true;

    /**
     * INVALID_POINTER_ID after UP or CANCEL, which makes ACTION_MOVE skip all pull handling until
     * the next down.
     */
    protected int activePointerId;
    /**
     * Reference Y for the active pointer; during a header drag it advances on every move, so each
     * offset is a per-event increment.
     */
    protected float lastTouchY;
    protected float lastTouchX;
    protected MotionEvent lastEvent;
    private PageLifecycleListener dispatchDrawListener;
    private NewContentTopTipsView.TipsCallback girlViewCallback;

    private NewContentTopTipsView girlView = null;

    private boolean enableRefresh = true;

    /**
     * A single shared instance, so removeCallbacks can cancel a pending reset before a new one is
     * posted or when a drag starts.
     */
    private ResetHeaderRunnable resetRunnable = new ResetHeaderRunnable();

    /**
     * Registered in initViews; routes RecyclerView scroll callbacks into dispatchScrollState and
     * onScrolledLoadMore.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            dispatchScrollState((ExRecyclerView)recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The visible count is inclusive: first 4 and last 9 give 6 items.
            onScrolledLoadMore((ExRecyclerView)recyclerView, getFirstVisiblePosition(), getLastVisiblePosition() - getFirstVisiblePosition() + 1, getCount());
        }
    };

    /**
     * Calls resetHeader with the value last given to setEnabled. pauseRefresh sets that value
     * before posting; triggerRefresh posts with whatever value is already stored.
     */
    private class ResetHeaderRunnable implements Runnable {
        private boolean enabled = true;

        public void setEnabled(boolean isEnable) {
            enabled = isEnable;
        }

        @Override
        public void run() {
            resetHeader(enabled);
        }
    }

    public PullRefreshRecyclerView(Context context) {
        super(context);
        this.context = context;
    }

    public PullRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PullRefreshRecyclerView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void setCustomizedTag(int tag){
        if (headerView!=null){
            headerView.setCustomizeTag(tag);
        }
    }

    public int getState(){
        return this.state;
    }


    /**
     * Reads hasHeader and hasFooter once, so setHasHeader, setHasFooter and setFooterType must be
     * called first. Without a header, touchSlop stays 0 and headerView stays null. Closing the
     * header also hides the tips view.
     */
    public void initViews(){
        if (hasHeader){
            headerView = new PullHeadView(context);
            headerView.setStateListener(this);
            headerView.setHeightNotifyListener(this);
            headerView.setOnHeaderCloseListener(new PullHeadView.HeaderCloseListener() {
                @Override
                public void onHeaderClosed() {
                    hideGirlView();
                }
            });
            addHeaderView(headerView);
            this.state = 0;
            this.touchSlop =  ViewConfiguration.get(Application.getInstance()).getScaledTouchSlop();
        }

        if(hasFooter){
            initFootView();
        }

        DisplayUtils.setViewMode(this, 2);
        addOnScrollListener(scrollListener);
    }

    protected void initFootView(){
        footView = new LoadAndRetryBar(context, this.footerType);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        footView.setLayoutParams(layoutParams);
        // A click acts only in retry mode (noMoreData) or when auto loading is off; otherwise
        // scrolling drives load-more. It shows the loading indicator only if more data is
        // expected, notifies footClickListener, and clears canLoadMore so the scroll path cannot
        // fire the same load again.
        footView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(noMoreData || !autoLoading ) {
                    if (hasMoreData){
                        footView.showLoadingWait();
                    }
                    if ( footClickListener!=null ){
                        footClickListener.onFootViewClick();
                    }
                    canLoadMore = false;
                }
            }
        });
        addFooterView(footView);
    }

    /**
     * The interceptor can claim the gesture, given whether the list is at its top with the header
     * collapsed; otherwise RecyclerView's own interception decides.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        if (touchInterceptor != null) {
            intercept = touchInterceptor.onInterceptTouch(ev, isHeaderAtTop());
        }
        return intercept || super.onInterceptTouchEvent(ev);
    }

    /**
     * Runs the pull state machine before children see the event. While the header is being
     * stretched, MOVE events are consumed by returning true without dispatching; the other paths
     * end in dispatchSafely. The event's action is rewritten in place, to CANCEL or DOWN, so
     * children drop or restart a gesture the header has taken over.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        lastEvent = ev;
        boolean dispatchResult = true;
        int pointerIndex = -1;
        // When the interceptor takes the event, children receive it as CANCEL and the method still
        // returns true.
        if ((touchInterceptor != null && touchInterceptor.onTouchDispatch(ev, isHeaderAtTop()))) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
            dispatchSafely(ev);
        } else if (hasHeader && enableRefresh) {
            // While refreshing, only the pointer and its position are recorded, so a later move
            // measures from here; pull handling is skipped.
            if(state == 3) {

                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                lastTouchY = ev.getY();
                lastTouchX = ev.getX();
                return dispatchSafely(ev);
            }
            final int action = (ev.getAction()) & MotionEventCompat.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:

                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    // On release of a stretched header, children get CANCEL. triggerRefresh then
                    // either starts a refresh (state 3) or collapses the header.
                    if( state == 2 ) {
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        triggerRefresh(true);
                        if (girlViewCallback != null) {
                            girlViewCallback.onTipsDismiss();
                        }
                    } else if( state == 4 ) {
                        triggerRefresh(true);
                    }

                    break;
                case MotionEvent.ACTION_DOWN:
                    activePointerId = MotionEventCompat.getPointerId(ev, 0);
                    lastTouchY = ev.getY();
                    lastTouchX = ev.getX();

                    // beginPull enters state 1 only when the list is at its top; pendingDownAction
                    // is set either way.
                    beginPull();
                    pendingDownAction = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (activePointerId != MotionEvent.INVALID_POINTER_ID) {
                        // A gesture that began while the list was scrolled can still become a pull
                        // once the list reaches its top during the same gesture.
                        if (state == 0) {
                            beginPull();
                        }

                        int deltaY = 0;

                        if (state == 1) {
                            pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                            if (pointerIndex != -1) {
                                float y = MotionEventCompat.getY(ev, pointerIndex);
                                deltaY = (int) (y - lastTouchY);
                                int deltaX = (int) (MotionEventCompat.getX(ev, pointerIndex)- lastTouchX);

                                // Movement below the slop, or more horizontal than vertical, drops
                                // state back to 0. lastTouchY stays at the down point, so the next
                                // move re-enters state 1 through beginPull and measures the whole
                                // distance again. With a slop of 8, dy 5 stays pending, while dy
                                // 12 with dx 3 goes on.
                                if(Math.abs(deltaY) < touchSlop
                                   || Math.abs(deltaY) < Math.abs(deltaX)) {
                                    this.state = 0;
                                    return dispatchSafely(ev);
                                }
                                // Only a downward drag starts stretching the header. An upward
                                // drag beyond the slop stays in state 1 and scrolls the list
                                // normally. Resetting lastTouchY here makes this move's header
                                // offset zero.
                                if (deltaY>0) {
                                    lastTouchY = y;
                                    state = 2;
                                    ev.setAction(MotionEvent.ACTION_CANCEL);
                                    dispatchSafely(ev);
                                }
                            }
                        }

                        if (state == 2) {
                            if (girlViewCallback != null) {
                                girlViewCallback.onTipsClick();
                            }
                            // Starting to drag cancels any header reset already posted by
                            // triggerRefresh or pauseRefresh.
                            removeCallbacks(resetRunnable);

                            pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                            int offsetY = 0;
                            if (pointerIndex != -1) {
                                float y = MotionEventCompat.getY(ev, pointerIndex);
                                offsetY = (int) (y - lastTouchY);
                                lastTouchY = y;
                                // The header follows the finger at 4/9 of the drag, with integer
                                // division truncating. In normal mode, 90 px of total drag leaves
                                // pauseHeight at 90 and sets the height to 40. In paused mode
                                // pauseHeight stays fixed: pauseHeight 120 plus 90 px of drag
                                // gives 120 + 40 = 160.
                                if (headerMode == 5) {
                                    pauseHeight += offsetY;
                                    setHeaderHeight(pauseHeight * 4 / 9);
                                } else {
                                    accumulatedDelta = accumulatedDelta + offsetY;
                                    setHeaderHeight(pauseHeight + accumulatedDelta * 4 / 9);
                                }
                                // Consumed without dispatching, so the list does not scroll while
                                // the header stretches.
                                return true;
                            }
                        } else if (state == 4){
                            pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                            if (pointerIndex != -1) {
                                float y = MotionEventCompat.getY(ev, pointerIndex);
                                deltaY = (int) (y - lastTouchY);
                                lastTouchY = y;
                                // Only the first move after a down is rewritten, giving children a
                                // fresh DOWN to start from.
                                if (pendingDownAction) {
                                    pendingDownAction = false;
                                    ev.setAction(MotionEvent.ACTION_DOWN);
                                }
                            }
                        }

                        if (state == 0) {
                            pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
                            if (pointerIndex != -1) {
                                float y = MotionEventCompat.getY(ev, pointerIndex);
                                deltaY = (int) (y - lastTouchY);
                            }
                        }

                        // A vertical move larger than the slop hides the tips view when the list
                        // is near its top.
                        if (Math.abs(deltaY) > touchSlop) {
                            maybeHideGirlView();
                        }
                    }
                    break;
                // The new finger becomes the active pointer, and its Y becomes the reference so
                // the header offset does not jump.
                case MotionEventCompat.ACTION_POINTER_DOWN: {
                    pointerIndex = MotionEventCompat.getActionIndex(ev);
                    float y = MotionEventCompat.getY(ev, pointerIndex);
                    lastTouchY = y;
                    activePointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
                    break;
                }
                case MotionEventCompat.ACTION_POINTER_UP:
                    onPointerUp(ev);
                    break;
            }
            dispatchResult = dispatchSafely(ev);
        } else {
            dispatchResult = dispatchSafely(ev);
        }
        return dispatchResult;
    }

    /**
     * Any exception thrown by the superclass dispatch is swallowed and reported as handled (true),
     * so the state changes made by the caller stay in place.
     */
    protected boolean dispatchSafely(MotionEvent ev) {
        boolean dispatch;
        try {
            dispatch = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            dispatch = true;
        }
        return dispatch;
    }

    /**
     * If the lifted finger was the active one, tracking moves to a remaining pointer (index 1 if
     * index 0 lifted, otherwise index 0), and lastTouchY is reset to that pointer's Y.
     */
    protected void onPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastTouchY = MotionEventCompat.getY(ev, newPointerIndex);
            activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
    }

    /**
     * Cancels the header's own reset timer first, so a scheduled collapse does not work against
     * the drag.
     */
    protected void setHeaderHeight(int height) {
        if( headerView != null ) {
            headerView.cancelResetTimer();
            headerView.setHeaderHeight(height);
        }
    }

    protected void setPrimaryHeaderHeight(int height) {
        if( headerView != null ) {
            headerView.setPrimaryHeight(height);
        }
    }

    protected int getPrimaryHeaderHeight() {
        return null != headerView ? headerView.getPrimaryHeight() : 0;
    }


    /**
     * Returns false and leaves state unchanged when the list is not at its top.
     */
    protected boolean beginPull() {
        boolean shouldPull = isHeaderAtTop();
        if(shouldPull) {
            if( headerView != null ){
                headerView.startRefreshing();
            }
            this.state = 1;
        }
        return shouldPull;
    }

    /**
     * True when there are no children. Otherwise the first child must sit at top 0 and must either
     * not be the header or be a header no taller than its resting height: 0 in normal mode,
     * pauseHeight in paused mode. For example, when paused at 120, a header 120 tall still counts
     * as the top; one 121 tall does not.
     */
    public boolean isHeaderAtTop(){
        boolean isHeadTop = true;
        if(getChildCount()!=0){
            View topChild = getChildAt(0);
            boolean isHeaderReset;
            if(headerMode == 6){
                isHeaderReset = !(topChild instanceof PullHeadView) || topChild.getHeight() <= pauseHeight;
            }else{
                isHeaderReset = !(topChild instanceof PullHeadView) || topChild.getHeight() <= 0;
            }
            if(!isHeaderReset || topChild.getTop()!=0){
                isHeadTop = false;
            }
        }
        return isHeadTop;
    }

    /**
     * Collapses the header after a refresh or a pause. A running refresh is completed. Paused mode
     * is undone (normal mode, target and primary height cleared, pauseHeight 0) and
     * completeRefresh runs again. state is not changed here. userAction decides whether the update
     * time is saved.
     */
    public void resetHeader( final boolean userAction ) {
        if( headerView != null ) {
            if( state == 3 ) {
                headerView.completeRefresh(0, userAction);
            }
            if (headerMode == 6) {
                headerMode = 5;
                resetHeaderView();
                setPrimaryHeaderHeight(0);
                pauseHeight = 0;
                headerView.completeRefresh(0, userAction);
            }
            if( userAction ) {
                headerView.saveLastUpdateTime();
            }
        }
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Called on release and from refreshIfIdle; headerView must exist. If the header says it
     * should handle the release, state becomes 3 and refreshListener is told. Otherwise
     * resetRunnable is posted and the header collapses: animated in normal mode, immediately in
     * paused mode. Returns whether state is 3 afterwards.
     */
    protected boolean triggerRefresh( final boolean isUserAction ) {
        boolean isTriggerRefresh = false;
        if( headerView.shouldHandleRelease() ) {
            removeCallbacks(resetRunnable);
            UploadLogger.logDebug(PullRefreshRecyclerView.class.getSimpleName(), "list updating: isUserAction = " + isUserAction);
            headerView.startUpdateTimer();
            this.state = 3;
            if( refreshListener != null ) {
                refreshListener.onRefresh(isUserAction);
            }
        } else {
            removeCallbacks(resetRunnable);
            post(resetRunnable);
            if (headerMode == 5) {
                headerView.completeRefresh(0, false);
            } else {
                headerView.completeRefreshImmediately(0, false);
            }
        }
        if( state == 3 ) {
            isTriggerRefresh = true;
        }
        return isTriggerRefresh;
    }

    /**
     * Header callback once it has collapsed. Normal mode clears everything through setNormalState.
     * Paused mode keeps pauseHeight, so the next pull starts from the paused height, and clears
     * only the extra drag.
     */
    @Override
    public void onResetFinished() {
        state = 0;
        if (headerMode == 5) {
            pullOffset = 0;
            setNormalState();
        } else {
            pullOffset = pauseHeight;
            accumulatedDelta = 0;
        }
    }

    @Override
    public boolean isNotifyAllowed() {
        //返回false 不允许二次啦动加载
       return false;
    }

    @Override
    public int getNotifyHeight() {
        return 0;
    }

    @Override
    public void onHeightChanged(int height) {

    }

    @Override
    public void onNotifyFinished() {
        extraOffset = 0;
    }

    /**
     * Load-more fires when the list cannot scroll further down, or when the staggered-grid test
     * passes, and only if the list is not empty and canLoadMore, hasMoreData, hasFooter and
     * autoLoading all hold. Scroll listeners are notified in every case, with or without a footer.
     */
    public void onScrolledLoadMore(ExRecyclerView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (hasFooter){
            boolean condition = isAtBottom(view, totalItemCount);

            LayoutManager lm = getLayoutManager();
            boolean isStaggeredGrid = false;
            // Without preload the last visible position must equal the count. With preload, a
            // count of 50 and a last visible position of 41 pass, because 40 < 41.
            if( ( lm instanceof StaggeredGridLayoutManager) && !needPreLoad ) {
                isStaggeredGrid = totalItemCount == getLastVisiblePosition();
            } else if ( (lm instanceof StaggeredGridLayoutManager) && needPreLoad ) {
                isStaggeredGrid = totalItemCount - 10 < getLastVisiblePosition();
            }
            if( (condition || isStaggeredGrid) && totalItemCount != 0 && canLoadMore  && hasMoreData && hasFooter && autoLoading ) {
                if( delayLoadMore ) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if ( null != footClickListener)
                                footClickListener.onFootViewClick();
                        }
                    }, 120);
                } else {
                    if(null!=footClickListener) footClickListener.onFootViewClick();
                }
                // Disarmed until setFootViewAddMore, so further scroll events before the page
                // arrives do not request it again.
                canLoadMore = false;
                if (loadMoreTriggerListener!=null){
                    loadMoreTriggerListener.onLoadMoreTrigger();
                }
            }
        }

        if (scrollListeners!=null){
            for(OnRecyclerScrollListener listener : scrollListeners) {
                if (listener!=null){
                    listener.onScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        }
    }

    /**
     * totalItemCount is not used; the bottom is reached when the view cannot scroll down any
     * further.
     */
    protected boolean isAtBottom(View view,int totalItemCount){
        return !view.canScrollVertically(1);
    }

    /**
     * When scrolling stops, each attached child is reported to childBindListener. The state is
     * then reset if a pull never started stretching. Scroll listeners are told of every state
     * change.
     */
    public void dispatchScrollState(ExRecyclerView view, int state) {
        try {
            switch (state) {
            case RecyclerView.SCROLL_STATE_IDLE:
                isDragging = false;
                delayLoadMore = false;
                int first = getFirstVisiblePosition();
                int count = getChildCount();
                int headerCount = getHeaderViewsCount();

                for (int j = 0; j < count; j++) {
                    // The child index is shifted by the first visible position and by the header
                    // count. With first 3 and one header, child 0 maps to position 2. Absolute row
                    // 0 is skipped, and the loop stops once the position passes getCount().
                    int position = first + j - headerCount;
                    if (position != -headerCount) {
                        if (position >= getCount()) {
                            break;
                        }
                        if(childBindListener !=null) {
                            childBindListener.onChildBind(position, j);
                        }
                    }
                }

                // A pull that reached state 1 but never stretched the header is dropped once
                // scrolling stops.
                if (this.state == 1) {
                    this.state = 0;
                }
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                isDragging = true;
                delayLoadMore = false;
                break;
            default:
                break;
            }
        } finally {
            // Runs in finally, so listeners are notified even if a child-bind callback throws.
            if (scrollListeners!=null){
                for(OnRecyclerScrollListener listener : scrollListeners) {
                    if (listener!=null){
                        listener.onScrollStateChange(view, state);
                    }
                }
            }
        }
    }

    public void setOnRefreshListener(OnPullRefreshListener listener){
        this.refreshListener = listener;
    }

    public void setOnClickFootViewListener(OnFootViewClickListener listener){
        this.footClickListener = listener;
    }


    public void setPullTimeTag(String text){
        if (headerView!=null){
            headerView.setTimeTag(text);
        }
    }

    public void setRefreshStr(String refreshStr){
        if(headerView != null){
            headerView.setRefreshingText(refreshStr);
        }
    }

    public PullHeadView getHeaderView() {
        return headerView;
    }

    public LoadAndRetryBar getFootView() {
        return footView;
    }

    public void setmFootView(LoadAndRetryBar mFootView) {
        this.footView = mFootView;
    }

    public void setHasMoreData(boolean mHasMoreData) {
        this.hasMoreData = mHasMoreData;
    }

    public void setHasHeader(boolean mHasHeader) {
        this.hasHeader = mHasHeader;
    }

    public void setHasSearchHeader(boolean mHasSearchHeader) {
        this.hasSearchHeader = mHasSearchHeader;
    }

    /**
     * Also toggles the never-show flag of an existing footer; onScrolledLoadMore reads hasFooter
     * on every scroll.
     */
    public void setHasFooter(boolean mHasFooter) {
        this.hasFooter = mHasFooter;
        if (footView!=null){
            footView.setNeverShow(!hasFooter);
        }
    }

    /**
     * Requires footView to exist, so hasFooter must have been set before initViews.
     */
    public void setFootViewLoading(){
        footView.showLoadingWait();
    }


    public void setFootVisibility(boolean visibility){
        if (footView!=null){
            footView.setVisibility(visibility?View.VISIBLE:View.GONE);
        }
    }

    /**
     * Null or empty text keeps the current hint; the visibility is applied either way.
     */
    public void setUserDefinedFootView(String footText, boolean visiable){
        if (footView!=null){
            if(footText!=null && footText.length()>0){
                footView.showHint(footText);
            }
            setFootVisibility(visiable);
        }
    }

    /**
     * Re-arms load-more after a page arrives and re-adds the footer if none is attached; when no
     * more data is expected, the footer is removed instead.
     */
    public void setFootViewAddMore(){
        canLoadMore = true;
        if (this.getFooterViewsCount() <= 0) {
            addFooterView(footView);
        }
        if (!hasMoreData) {
             try {
               //如果没有更多内容，隐藏即可
                removeFooterView(footView);
              } catch (Exception e) {
                 e.printStackTrace();
              }
        }
    }

    
    /**
     * vastData becomes hasMoreData and needRetry becomes noMoreData. Automatic loading is always
     * re-enabled, overriding an earlier setAutoLoading(false). The footer shows an error for a
     * retry (with load-more disarmed, so only a click retries), all-shown when there is no more
     * data, and the loading indicator otherwise.
     */
    public void setFootViewAddMore(boolean delay, boolean vastData, boolean needRetry){
        canLoadMore = true;
        this.hasMoreData = vastData;
        this.noMoreData = needRetry;
        autoLoading = true;
        if (this.getFooterViewsCount() <= 0) addFooterView(footView);
        if (needRetry){
            //显示重试
            if (this.footView!=null){
                this.footView.showError();
            }
            //如果加载重试，下一步都不用做了。
            canLoadMore = false;
        } else if(!hasMoreData ){
            try {
                if(this.footView != null){
                    this.footView.showAllShown();
                }
            } catch (Exception e) {
               e.printStackTrace();
            }
        } else {
            //需要自动加载更多
            if (this.footView!=null){
                if (!autoLoading) {
                    footView.showClickToLoadMore();
                } else {
                    footView.showLoadingWait();
                }
            }
            if (this.getFooterViewsCount() <= 0) addFooterView(footView);
        }
    }

    public void setStateListener(OnChildBindListener listener) {
        this.childBindListener = listener;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return true;
    }

    /**
     * The footer text changes only while more data is expected. The flag itself blocks
     * scroll-triggered loads when false and makes footer clicks request loads.
     */
    public void setAutoLoading(boolean autoLoading) {
        this.autoLoading = autoLoading;
        if (hasMoreData && footView != null){
            if (autoLoading){
                footView.showLoadingWait();
            } else {
                footView.showClickToLoadMore();
            }
        }
    }

    /**
     * Ignored while a refresh is running. Jumps to the top and opens the header to its refresh
     * height, then lets triggerRefresh decide; a header is required. enableRefresh is not checked
     * here.
     */
    public void refreshIfIdle(boolean isFromFreshButton) {
        if( state != 3 ) {
            this.setSelectionFromTop(0, 0);
            headerView.resetHeaderToRefreshHeight();
            triggerRefresh(isFromFreshButton);
        }
    }

    /**
     * The offset is honoured only by LinearLayoutManager; other managers just bring the position
     * into view and ignore y.
     */
    public void setSelectionFromTop(int position, int y) {
        if (this.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) this.getLayoutManager()).scrollToPositionWithOffset(position, y);
         } else {
            this.scrollToPosition(position);
         }
    }

    public interface OnRecyclerScrollListener{
        void onScrolled(ExRecyclerView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onScrollStateChange(ExRecyclerView view, int scrollState);
    }

    /**
     * dispatchScrollState passes the adapter position as the first argument and the child index as
     * the second.
     */
    public interface OnChildBindListener {
        void onChildBind(int firstVisiblePosition, int position);
    }

    public interface OnPullRefreshListener{
        void onRefresh(final boolean userAction);
    }

    public interface OnLoadMoreTriggerListener{
        void onLoadMoreTrigger();
    }

    public interface OnFootViewClickListener{
        void onFootViewClick();
    }

    public interface OnRefreshListener extends OnPullRefreshListener {}

    public interface OnClickFootViewListener extends OnFootViewClickListener {}

    public interface OnScrollPositionListener extends OnRecyclerScrollListener {}

    /**
     * Adds to a lazily created list; a listener already present, by equals, is not added twice,
     * and any number can be registered.
     */
    public void setOnScrollPositionListener(OnRecyclerScrollListener listener){
        if (this.scrollListeners==null){
            this.scrollListeners = new ArrayList<>();
        }
        if (!this.scrollListeners.contains(listener)) {
            this.scrollListeners.add(listener);
        }
    }

    /**
     * Removes every listener added through setOnScrollPositionListener.
     */
    public void clearLoadMoreListeners(){
        if (this.scrollListeners!=null){
            this.scrollListeners.clear();
        }
    }

    public void setTransparentBg(){
        this.setBackgroundColor(Color.TRANSPARENT);
    }


    public void setListViewTouchEventHandler(TouchInterceptor touchInterceptor){
        this.touchInterceptor = touchInterceptor;
    }

    public void setFooterType(int type) {
        this.footerType = type;
    }


    /**
     * 修改下来释放过程中的高度
     */
    public void setExtraHeaderUpdateHeight(int height) {
        if(null != headerView) {
            headerView.setExtraUpdateHeight(height);
        }
    }
    public void resetHeaderView() {
        if(null != headerView) {
            headerView.resetHeaderTarget();
        }
    }

    public void setIsChannelPageForPullHead(boolean isChannelPage) {
        if (null != headerView){
            headerView.setIsChannelPage(isChannelPage);
        }
    }

    public void setIsStopEggAnimationForPullHead(boolean isStopEggAnimation) {
        if (null != headerView){
            headerView.setIsJustStopEggAnimation(isStopEggAnimation);
        }
    }

    public void setIsStopAnimationForPullHead(boolean isStopAnim) {
        if (null != headerView){
            headerView.setIsStopAnimation(isStopAnim);
        }
    }

    /**
     * In normal mode, setPauseState switches to paused mode, so the paused-mode branch below also
     * runs; the heights now match, so it only collapses the header immediately. A reset for the
     * same userAction is scheduled 1450 ms later, replacing any pending one.
     */
    public void pauseRefresh(final int pauseHeight, final boolean userAction) {
        if( headerView != null ) {
            if (headerView != null) {
                if (headerMode == 5) {
                    setPauseState(pauseHeight);
                }

                if (headerMode == 6) {
                    if (pauseHeight != getPrimaryHeaderHeight()) {
                        setPauseState(pauseHeight);
                    }
                    headerView.completeRefreshImmediately(0, userAction);
                }

                if (userAction) {
                    headerView.saveLastUpdateTime();
                }
            }
            removeCallbacks(resetRunnable);
            resetRunnable.setEnabled(userAction);
            postDelayed(resetRunnable, 1450);
         }
    }

    public NewContentTopTipsView.TipsCallback getmCallback() {
        return girlViewCallback;
    }

    public void setmCallback(NewContentTopTipsView.TipsCallback girlViewCallback) {
        this.girlViewCallback = girlViewCallback;
    }

    /*
    mode 暂时只有2个值，5是正常，6是暂停或停留的状态
     */
    private void resetHeaderState() {
        setHeaderHeight(0);
        resetHeaderView();
        setPrimaryHeaderHeight(0);
        pauseHeight = 0;
    }

    /**
     * Returns to idle normal mode and collapses the header fully, clearing pauseHeight.
     */
    public void setNormalState() {
        headerMode = 5;
        state = 0;
        resetHeaderState();
    }

    /**
     * Keeps the header open at the given height by setting its extra update height and primary
     * height, so drags and isHeaderAtTop then measure from there.
     */
    public void setPauseState(final int pauseHeight) {
        headerMode = 6;

        setExtraHeaderUpdateHeight(pauseHeight);
        setPrimaryHeaderHeight(pauseHeight);
        this.pauseHeight = pauseHeight;
    }

    public void setFirstDispatchDraw(boolean set) {
        firstDispatchDraw = set;
    }

    /**
     * Arms the next draw to report onPageShow.
     */
    public void setOnDispatchDrawListener(PageLifecycleListener dispatchDrawListener) {
        setFirstDispatchDraw(true);
        this.dispatchDrawListener = dispatchDrawListener;
    }

    /**
     * The first draw after arming calls onPageShow; every later draw calls onPageHide until
     * setFirstDispatchDraw(true) or setOnDispatchDrawListener arms it again.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (firstDispatchDraw) {
            firstDispatchDraw = false;
            if (dispatchDrawListener != null) {
                dispatchDrawListener.onPageShow();
            }
        } else {
            if (dispatchDrawListener != null) {
                dispatchDrawListener.onPageHide();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        long start = System.currentTimeMillis();
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * When false, dispatchTouchEvent skips all pull handling and passes events straight to
     * children.
     */
    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    private NewContentTopTipsView getGirlView() {
        return girlView;
    }

    public void setGirlView(NewContentTopTipsView girlView) {
        this.girlView = girlView;
    }

    /**
     * Always stores the view, but shows it only while the header is paused; in normal mode it is
     * kept so it can be hidden later.
     */
    public void setGirlViewAndShow(NewContentTopTipsView girlView, String text, String territoryName,
                                   View.OnClickListener viewClickListener,
                                   boolean isResident, boolean isUseRed) {
        this.girlView = girlView;
        if (headerMode != 5) {
            girlView.show(text, territoryName, viewClickListener, isResident, isUseRed);
        }
    }

    public void hideGirlView() {
        if (getGirlView() != null) {
            getGirlView().resumeHide();
        }
    }

    /**
     * Hides the tips view only when the first visible position is below 10.
     */
    private void maybeHideGirlView() {
        if (getFirstVisiblePosition() < 10) {
            hideGirlView();
        }
    }

    /**
     * Uses the same 1450 ms delay that pauseRefresh uses for its header reset.
     */
    public void hideGirlViewDelayed() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hideGirlView();
            }
        }, 1450L);
    }

    /**
     * Read on each scroll by the staggered-grid test in onScrolledLoadMore.
     */
    public void setmNeedPreLoad(boolean mNeedPreLoad) {
        this.needPreLoad = mNeedPreLoad;
    }
}
