/*
 * Extends ListView with a pull-down refresh header and a load-more footer, acting as its own
 * scroll listener and as the header's state and height listener. dispatchTouchEvent runs a state
 * machine over `state`. While a pull is active, the header height follows the finger at four
 * ninths of the drag. On release, startRefresh either fires RefreshListener or posts a stopRefresh
 * that collapses the header. onScroll fires the footer callbacks once the last row is visible;
 * loadingMore blocks further calls until setFootViewAddMore re-arms it. Call setHasHeader,
 * setHasFooter and setFooterType before initViews, which reads them.
 */
package com.velbedex.jinri.module.exportedui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.exportedui.PageLifecycleListener;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.activitystack.ActivityStack;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with super.setOnScrollListener in initViews and with the header in the same
 * method, so those callbacks reach the methods below.
 */
public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener,
		PullHeadView.StateListener,
		PullHeadView.HeightNotifyListener {

	/**
	 * Called from startRefresh, with true when a touch release crossed the header's threshold.
	 */
	public interface RefreshListener {

		public void onRefresh(boolean isUserAction);
	}

	/**
	 * Called when the footer is tapped while locked or while auto-loading is off, and from
	 * onScroll when the last row comes into view.
	 */
	public interface FootClickListener {
		public void onFootClick();
	}

	public interface LoadMoreListener {
		public void onLoadMore();
	}

	/**
	 * itemIndex is the adapter position minus the header count; viewHolderPosition is the child
	 * index on screen.
	 */
	public interface ItemVisibleListener {
		public void onItemVisible(int itemIndex, int viewHolderPosition);
	}

	/**
	 * Receives every onScroll and onScrollStateChanged event this view gets, in the order the
	 * listeners were added.
	 */
	public interface ScrollPositionListener {
		public void onScrollPosition(AbsListView view,
				int firstVisibleItem, int visibleItemCount, int totalItemCount);

		public void onScrollStateChange(AbsListView view, int scrollState);
	}


	/**
	 * Assigned at the start of dispatchTouchEvent, before any interceptor or header handling runs.
	 */
	protected MotionEvent currentEvent;

	private static Method trackMotionScrollMethod = null;
	static {
		// The method is looked up only below API 19; on newer systems, or if the lookup fails, the
		// field stays null.
		if (Build.VERSION.SDK_INT < 19) {
			try {
				trackMotionScrollMethod = AbsListView.class.getDeclaredMethod(
						"trackMotionScroll", new Class[] { Integer.TYPE,
								Integer.TYPE });
				trackMotionScrollMethod.setAccessible(true);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
	}

	protected Context context;

	protected PullHeadView headerView;
	protected LoadAndRetryBar footView;

	/**
	 * Set by onResetFinished: 0 after a normal collapse, or pauseOffset when the header rests open
	 * in pause mode.
	 */
	protected int restHeight = 0;
	protected int notifyHeight = 0;

	/**
	 * Set only when hasHeader is true, and read only on that path, so 0 elsewhere is harmless.
	 */
	protected int touchSlop;

	protected TouchInterceptor touchEventHandler;

	protected float lastY;
	protected float lastX;
	/**
	 * Set to -1 on up or cancel, which stops move handling until the next down.
	 */
	protected int activePointerId;

	protected int state; // 0:normal 1:prepare 2:pull 3:refreshing 4:release

	protected RefreshListener refreshListener;
	protected FootClickListener footClickListener;
	protected LoadMoreListener autoLoadListener;
	protected ItemVisibleListener itemVisibleListener;

	// control variables
	protected boolean hasMoreData = true;
	/**
	 * Gate for auto-load: onScroll and footer taps clear it, and setFootViewAddMore sets it again,
	 * so each arming triggers at most one load.
	 */
	protected boolean loadingMore = true;
	protected boolean hasHeader;
	protected boolean hasFooter;
	protected boolean hasSearchHeader;
	/**
	 * Mirrors the retry flag of the three-argument setFootViewAddMore; footer taps only act while
	 * this is set or auto-loading is off.
	 */
	protected boolean footViewLocked = false;
	protected boolean autoLoading = true;
	protected boolean scrolling = false;
	protected boolean flinging = false;

	protected List<ScrollPositionListener> scrollPositionListeners = null;

	protected ActivityStack stateCallback = null;

	/**
	 * Passed to LoadAndRetryBar in initFooter, so it has no effect once the footer is built.
	 */
	protected int footerType = -1;

	/**
	 * Set on down; in state 4 the first move is rewritten as a down so the list starts a fresh
	 * gesture.
	 */
	private boolean pendingDownAction;

	/**
	 * 5 is normal pull handling; 6 is set by setPauseState, where the header stays open at
	 * pauseOffset and later drags add to it.
	 */
	private int pullMode = 5;
	/**
	 * Drag distance collected in pause mode on top of pauseOffset; onResetFinished clears it.
	 */
	private int pullOffset = 0;
	/**
	 * In normal mode it collects the whole drag; in pause mode it is the fixed open height.
	 * resetPullState clears it.
	 */
	private int pauseOffset = 0;

	/** 用于标识下拉列表是否进行了dispatchDraw方法 **/
	private boolean firstDispatchDraw = true;
	private NewContentTopTipsView girlView = null;
	private NewContentTopTipsView.TipsCallback topTipsCallback;

	public void setCustomizedTag(int tag) {
		if (headerView != null){
			headerView.setCustomizeTag(tag);
		}
	}

	public PullRefreshListView(Context context) {
		super(context);
		this.context = context;
	}

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public PullRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public int getState() {
		return state;
	}

	/**
	 * Builds the header and footer only if the matching flags were set beforehand, and hooks the
	 * scroll listener through super.
	 */
	public void initViews() {
		if (hasHeader) {
			headerView = new PullHeadView(context);
			headerView.setStateListener(this);
			headerView.setHeightNotifyListener(this);
			setHeaderDividersEnabled(false);
			setFooterDividersEnabled(false);
			// When the header finishes closing, the top tips view is asked to hide.
			headerView.setOnHeaderCloseListener(new PullHeadView.HeaderCloseListener() {
				@Override
				public void onHeaderClosed() {
					PullRefreshListView.this.hideGirlView();
				}
			});
			// The header is added as not selectable, so taps on it are not reported as item
			// clicks.
			addHeaderView(headerView, null, false);

			state = 0;
			touchSlop = ViewConfiguration.get(Application.getInstance())
					.getScaledTouchSlop();
		}

		if (hasFooter) {
			initFooter();
		}

		DisplayUtils.applyViewMode(this, 2);
		super.setOnScrollListener(this);
	}

	/**
	 * The footer's tap handler does nothing while auto-loading is on and the footer is unlocked;
	 * otherwise it shows the waiting state if more data exists and notifies footClickListener.
	 */
	protected void initFooter() {
		footView = new LoadAndRetryBar(context, footerType);
		footView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (footViewLocked || !autoLoading) {
					if (hasMoreData) {
						footView.showLoadingWait();
					}
					if (PullRefreshListView.this.footClickListener != null) {
						PullRefreshListView.this.footClickListener
								.onFootClick();
					}
					// Cleared so that onScroll reaching the bottom does not fire a second load for
					// the same tap.
					loadingMore = false;
				}
			}
		});
		addFooterView(footView);
	}


	/**
	 * The external interceptor gets the first say, with the at-top flag; the list's own intercept
	 * runs only if it declines.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean needIntercept = touchEventHandler != null ? touchEventHandler
				.onInterceptTouch(ev, this.isAtTop()) : false;
		return needIntercept || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		currentEvent = ev;

		if (null != touchEventHandler && touchEventHandler.onTouchDispatch(ev, this.isAtTop())) {
			// When the interceptor takes the event, the list is sent a cancel so its own scroll
			// and press tracking ends, and the event counts as consumed.
			ev.setAction(MotionEvent.ACTION_CANCEL);
			superDispatchTouchEvent(ev);
			return true;
		}

		if (hasHeader) {
			// During a refresh only the pointer and coordinates are recorded; the gesture goes to
			// the list unchanged.
			if (state == 3) {
				activePointerId = MotionEventCompat.getPointerId(ev, 0);
				lastY = ev.getY();
				lastX = ev.getX();
				return superDispatchTouchEvent(ev);

			}

			final int action = ev.getAction();

			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				activePointerId = MotionEventCompat.getPointerId(ev, 0);
				lastY = ev.getY();
				lastX = ev.getX();
				// beginPull moves to state 1 only when the list is at its top; otherwise the state
				// stays as it was.
				beginPull();
				pendingDownAction = true;
				break;

			case MotionEvent.ACTION_MOVE:
				if (activePointerId != -1) {
					int deltaY = 0;
					// A pull can also begin mid-gesture, once a scroll brings the list to its top.
					if (state == 0) {
						beginPull();
					}
					if (state == 1) {
						final int pointerIndex = MotionEventCompat
								.findPointerIndex(ev, activePointerId);
						if (pointerIndex != -1) {
							final float y = MotionEventCompat.getY(ev,
									pointerIndex);
							deltaY = (int) (y - lastY);
							int deltaX = (int) (MotionEventCompat.getX(ev, pointerIndex) - lastX);

							// Example with touchSlop 16: a 10px vertical move, or 30px down with
							// 40px sideways, returns to state 0 and the list scrolls normally.
							if (Math.abs(deltaY) < touchSlop
									|| Math.abs(deltaY) < Math.abs(deltaX)) {
								state = 0;
								return superDispatchTouchEvent(ev);
							}

							// An upward move past the slop leaves state 1 and is passed to the
							// list. A downward one switches to pull, and the list gets a cancel.
							if (deltaY > 0) {
								lastY = y;
								state = 2;
								ev.setAction(MotionEvent.ACTION_CANCEL);
								superDispatchTouchEvent(ev);
							}
						}

					}
					if (state == 2) {
						// The tips callback is told of a click on every move while pulling.
						if (topTipsCallback != null){
							topTipsCallback.onTipsClick();
						}
						// Drops any pending collapse from an earlier release so it cannot shrink
						// the header mid-drag.
						removeCallbacks(delayedScrollRunnable);
						final int pointerIndex = MotionEventCompat
								.findPointerIndex(ev, activePointerId);
						if (pointerIndex != -1) {
							final float y = MotionEventCompat.getY(ev,
									pointerIndex);
							final int moveY = (int) (y - lastY);
							lastY = y;
							
							// Multiplying before dividing keeps precision: a 90px drag gives
							// 90*4/9 = 40. In pause mode with pauseOffset 120, the same drag gives
							// 120 + 40 = 160.
							if (pullMode == 5){
								pauseOffset += moveY;
								setHeaderHeight(pauseOffset * 4 / 9);
							}else{
								pullOffset += moveY;
								setHeaderHeight(pauseOffset + pullOffset * 4 / 9);
							}
							// Consumed here so the list does not also scroll while the header is
							// being stretched.
							return true;
						}
					}
					if (state == 4) {
						final int pointerIndex = MotionEventCompat
								.findPointerIndex(ev, activePointerId);
						if (pointerIndex != -1) {
							final float y = MotionEventCompat.getY(ev,
									pointerIndex);
							deltaY = (int) (y - lastY);
							lastY = y;
							if (pendingDownAction) {
								pendingDownAction = false;
								ev.setAction(MotionEvent.ACTION_DOWN);
							}
						}
					}
					if (state == 0) {
						final int pointerIndex = MotionEventCompat
								.findPointerIndex(ev, activePointerId);
						if (pointerIndex != -1) {
							deltaY = (int) (MotionEventCompat.getY(ev,
									pointerIndex) - lastY);
						}
					}
					// Past the slop, the helper hides the tips view when the first visible
					// position is below 10.
					if (Math.abs(deltaY) > touchSlop) {
						showGirlViewIfNearTopStub();
					}
				}
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				activePointerId = -1;
				// A release in pull state reaches the list as a cancel, not as a click, and
				// startRefresh decides whether to refresh or collapse.
				if (state == 2) {
					ev.setAction(MotionEvent.ACTION_CANCEL);
					startRefresh(true);
					if (topTipsCallback != null){
						topTipsCallback.onTipsDismiss();
					}
				} else if (state == 4) {
					startRefresh(true);
				}
				break;

			// The new finger becomes the tracked one; only lastY is reset, so lastX keeps the old
			// finger's value.
			case MotionEvent.ACTION_POINTER_DOWN: {
				final int index = MotionEventCompat.getActionIndex(ev);
				lastY = MotionEventCompat.getY(ev, index);
				activePointerId = MotionEventCompat.getPointerId(ev, index);
				break;
			}
			case MotionEvent.ACTION_POINTER_UP:
				handlePointerUp(ev);
				break;
			}
		}

		return superDispatchTouchEvent(ev);
	}

	/**
	 * Any exception from the list's dispatch is swallowed and the event is reported as consumed.
	 */
	protected boolean superDispatchTouchEvent(MotionEvent ev) {
		try {
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * When the tracked finger lifts, tracking moves to index 1 if it was index 0, and to index 0
	 * otherwise.
	 */
	protected void handlePointerUp(MotionEvent ev) {
		final int pointerIndex = MotionEventCompat.getActionIndex(ev);
		final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
		if (pointerId == activePointerId) {
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			lastY = MotionEventCompat.getY(ev, newPointerIndex);
			activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
		}
	}

	protected void setSearchHeaderHeight(int height) {
	}
	
	/**
	 * The header's reset timer is cancelled first, so a pending collapse cannot override the
	 * height being set.
	 */
	protected void setHeaderHeight(int height) {
		if (headerView != null) {
			headerView.cancelResetTimer();
			headerView.setHeaderHeight(height);
		}
	}
	
	protected void setPrimaryHeaderHeight(int height){
		if (headerView != null) {
			headerView.setPrimaryHeight(height);
		}
	}
	
	protected int getPrimaryHeaderHeight(){
		return headerView != null ? headerView.getPrimaryHeight() : 0;
	}

	/**
	 * Calls startRefreshing on the header as soon as a possible pull begins, before it is known
	 * whether the drag passes the slop.
	 */
	protected boolean beginPull() {
		boolean atTop = isAtTop();
		if (atTop) {
			if (headerView != null) {
				headerView.startRefreshing();
			}
			state = 1;
		}
		return atTop;
	}

	/**
	 * whether the user is browsing the top of the list
	 */
	public boolean isAtTop() {
		boolean a = true;

		if (getChildCount() != 0) {
			int firstChildPosition = getFirstVisiblePosition();
			View c = getChildAt(0);
			boolean b;
			
			if (pullMode == 6){
				b = (c instanceof PullHeadView) && c.getHeight() > pauseOffset;
			}else{
				b = (c instanceof PullHeadView) && c.getHeight() > 0;
			}
			a = (!b) && (c.getTop() == 0) && (firstChildPosition == 0);
		}
		return a;
	}

	/**
	 * Completes the header only if a refresh is running. In pause mode it also restores normal
	 * mode and clears the header's primary height, then completes again. The update time is saved
	 * only for user actions.
	 */
	public void stopRefresh(boolean isUserAction) {

		if (headerView != null) {
			if (state == 3){
				headerView.completeRefresh(0, isUserAction);
			}
			if(pullMode == 6){
				pullMode = 5;
				resetHeader();
				setPrimaryHeaderHeight(0);
				pauseOffset = 0;
				headerView.completeRefresh(0, isUserAction);
			}
			if (isUserAction) {
				headerView.saveLastUpdateTime();
			}
		}
	}

	public void setState(int state) {
		this.state = state;
	}

	/*
	 * start the refresh task
	 */
	private boolean startRefresh(boolean isUserAction) {
		if (headerView.shouldHandleRelease()) {
			removeCallbacks(delayedScrollRunnable);

			UploadLogger.logDebug("PullRefreshListView", "list updating: isUserAction = " + isUserAction);
			headerView.startUpdateTimer();

			state = 3;

			if (refreshListener != null) {
				refreshListener.onRefresh(isUserAction);
			}
		} else {
			removeCallbacks(delayedScrollRunnable);
			post(delayedScrollRunnable);
			if (pullMode == 5){
				headerView.completeRefresh(0, false);
			}else{
				headerView.completeRefreshImmediately(0, false);
			}
		}
		return state == 3;
	}


	/**
	 * One shared instance, so removeCallbacks can cancel a collapse posted earlier.
	 */
	private DelayedScrollRunnable delayedScrollRunnable = new DelayedScrollRunnable();

	private class DelayedScrollRunnable implements Runnable {

		private boolean isUserAction = true;

		@Override
		public void run() {
			stopRefresh(isUserAction);
		}
	}

	private View rememberedHeadView = null;
	private View rememberedFootView = null;

	@Override
	public void onResetFinished() {
		state = 0;
		if (pullMode == 5){
			restHeight = 0;
			setNormalState(false);
		}else{
			restHeight = pauseOffset;
			pullOffset = 0;
		}
	}

	@Override
	public boolean isNotifyAllowed() {
		return false;
	}

	@Override
	public int getNotifyHeight() {
		return 0;
	}

	@Override
	public void onHeightChanged(int newHeight) {
	}

	@Override
	public void onNotifyFinished() {
		notifyHeight = 0;
	}


	/**
	 * The bottom test is zero rows after the visible ones: total 20, first 15, visible 5 gives 0.
	 * An empty list never triggers.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (hasFooter
				&& totalItemCount - firstVisibleItem - visibleItemCount == 0
				&& totalItemCount != 0) {

			if (loadingMore && hasMoreData && hasFooter && autoLoading) {

				// While flinging, the foot callback runs 120ms later. The load-more listener and
				// the clearing of loadingMore happen at once, so repeat onScroll calls do not fire
				// again.
				if (flinging) {
					postDelayed(new Runnable() {

						@Override
						public void run() {
							if (PullRefreshListView.this.footClickListener != null) {
								PullRefreshListView.this.footClickListener
										.onFootClick();
							}
						}
					}, 120);
				} else {
					if (PullRefreshListView.this.footClickListener != null) {
						PullRefreshListView.this.footClickListener
								.onFootClick();
					}
				}

				loadingMore = false;

				if (autoLoadListener != null) {
					autoLoadListener.onLoadMore();
				}
			}
		}

		if (scrollPositionListeners != null) {
			for (ScrollPositionListener listener : scrollPositionListeners) {
				if (listener != null) {
					listener.onScrollPosition(view, firstVisibleItem,
							visibleItemCount, totalItemCount);
				}
			}
		}
	}

	/**
	 * On idle, reports each visible non-header row. With one header and first position 0, child 0
	 * gives -1 and is skipped, and child 1 gives index 0.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		try {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				scrolling = false;
				flinging = false;

				int firstVisibleItem = getFirstVisiblePosition();
				int visibleItemCount = getChildCount();
				int nhv = getHeaderViewsCount();
				for (int i = 0; i < visibleItemCount; i++) {
					int fip = firstVisibleItem - nhv + i;
					if (fip == -nhv)
						continue;
					int ci = fip;
					// The early return also skips the state-1 reset below, but the finally block
					// still notifies the listeners.
					if (fip >= getCount()) {
						return;
					}
					if (itemVisibleListener != null) {
						itemVisibleListener.onItemVisible(ci, i);
					}
				}

				// A prepare state that never became a pull is dropped when scrolling stops.
				if (state == 1) {
					state = 0;
				}

				break;

			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				scrolling = true;
				flinging = false;
				break;

			case OnScrollListener.SCROLL_STATE_FLING:
				scrolling = true;
				flinging = true;
				break;
			}
		} finally {
			if (scrollPositionListeners != null) {
				for (ScrollPositionListener listener : scrollPositionListeners) {
					if (listener != null) {
						listener.onScrollStateChange(view, scrollState);
					}
				}
			}
		}
	}


	public void setOnRefreshListener(RefreshListener l) {
		refreshListener = l;
	}

	public void setOnClickFootViewListener(FootClickListener flistener) {
		footClickListener = flistener;
	}

	public void setAutoLoadListener(LoadMoreListener listener) {
		autoLoadListener = listener;
	}


	public void setPullTimeTag(String tag) {
		if (headerView != null){
			headerView.setTimeTag(tag);
		}
	}


	public void setRefreshStr(String mRefreshStr) {
		if (headerView != null){
			headerView.setRefreshingText(mRefreshStr);
		}
	}
	
	public PullHeadView getHeaderView(){
		return headerView;
	}
	
	public LoadAndRetryBar getFootView(){
		return footView;
	}

	public void setmFootView(LoadAndRetryBar mFootView) {
		this.footView = mFootView;
	}

	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
	}

	public void setHasHeader(boolean hasHeader) {
		this.hasHeader = hasHeader;
	}

	public void setHasSearchHeader(boolean hasSearchHeader) {
		this.hasSearchHeader = hasSearchHeader;
	}

	/**
	 * If the footer already exists, its never-show flag is switched to match.
	 */
	public void setHasFooter(boolean hasFooter) {
		this.hasFooter = hasFooter;
		if (footView != null) {
			footView.setNeverShow(! hasFooter);
		}
	}

	public void setFootViewLoading() {
		footView.showLoadingWait();
	}

	/**
	 * 修改foot的visibility的状态
	 * 
	 * @param visibilityTrue true设置为 {@link View#VISIBLE}，false设置为
	 *            {@link View#GONE}
	 */
	public void setFootVisibility(boolean visibilityTrue) {
		if (footView != null) {
			footView.setVisibility(visibilityTrue ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 设置用户自定义底部提示文案
	 */
	public void setUserDefinedFootView(String footHint,
			boolean footVisivilityTrueIsShow) {
		if (footView != null) {
			// A null or empty hint keeps the footer's current text; only the visibility changes.
			if (footHint != null && footHint.length() > 0) {
				footView.showHint(footHint);
			}
			setFootVisibility(footVisivilityTrueIsShow);
		}
	}

	/**
	 * Re-arms auto-load and re-adds the footer if it is missing; when no more data is expected,
	 * the footer is removed.
	 */
	public void setFootViewAddMore() {
		loadingMore = true;
		int fc = getFooterViewsCount();
		if (fc <= 0) {
			addFooterView(footView, null, false);
		}
		if (!hasMoreData) {
			try {
				removeFooterView(footView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 异步分页加载的时候，根据返回参数设置UI
	 */
	public void setFootViewAddMore(boolean isRefresh, boolean mNewMoreData,
			boolean mfooterRetry) {
		loadingMore = true;
		hasMoreData = mNewMoreData;
		footViewLocked = mfooterRetry;
		autoLoading = true;

		int fc = getFooterViewsCount();
		if (fc <= 0) {
			addFooterView(footView, null, false);
		}
		if (mfooterRetry) {
			if (null != footView) {
				footView.showError();
			}
			loadingMore = false;
		} else if (!mNewMoreData) {
			try {
				if (footView != null) {
					footView.showAllShown();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (footView != null) {
				if (!autoLoading) {
					footView.showClickToLoadMore();
				} else {
					footView.showLoadingWait();
				}
			}
			int fc2 = getFooterViewsCount();
			if (fc2 <= 0) {
				addFooterView(footView, null, false);
			}
		}
	}

	public void setStateListener(ItemVisibleListener sl) {
		itemVisibleListener = sl;
	}

	/**
	 * Every trackball event is consumed, so it never moves the list's selection.
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent arg0) {
		return true;
	}


	/**
	 * Expects the footer to exist, as it calls footView without a null check; the footer is
	 * updated only while more data is expected.
	 */
	public void setAutoLoading(boolean autoMode) {
		this.autoLoading = autoMode;
		if (this.hasMoreData) {
			if (this.autoLoading) {
				footView.showLoadingWait();// 正在加载
			} else {
				footView.showClickToLoadMore();
			}
		}
	}


	/**
	 * A listener already in the list is not added twice.
	 */
	public void setOnScrollPositionListener(ScrollPositionListener listener) {
		if (scrollPositionListeners == null) {
			scrollPositionListeners = new ArrayList<ScrollPositionListener>();
		}
		if (!scrollPositionListeners.contains(listener)) {
			scrollPositionListeners.add(listener);
		}
	}

	// 设置背景为透明
	public void setTransparentBg() {
		setBackgroundColor(Color.TRANSPARENT);
	}

	public void setHeadTransparentBg() {
		if (headerView != null) {
			headerView.setTranspantBg();
		}
	}

	public void setHeadTextColor(int color) {
		if (headerView != null) {
			headerView.setTextColor(color);
		}
	}

	public void setListViewTouchEventHandler(TouchInterceptor handler) {
		this.touchEventHandler = handler;
	}

	public void setFooterType(int type) {
		this.footerType = type;
	}
	
	public void setExtraHeaderUpdateHeight(int height){
		if (headerView != null){
			headerView.setExtraUpdateHeight(height);
		}
	}
	
	public void resetHeader(){
		if (headerView != null){
			headerView.resetHeaderTarget();
		}
	}
	
	public void setIsChannelPageForPullHead(boolean isChannel){
		if (headerView != null){
			headerView.setIsChannelPage(isChannel);
		}
	}
	
	public void setIsStopEggAnimationForPullHead(boolean isStop) {
		if (headerView != null){
			headerView.setIsJustStopEggAnimation(isStop);
		}
	}
	
	public void setIsStopAnimationForPullHead(boolean isStop) {
		if (headerView != null){
			headerView.setIsStopAnimation(isStop);
		}
	}

	public NewContentTopTipsView.TipsCallback getmCallback() {
		return topTipsCallback;
	}

	public void setmCallback(NewContentTopTipsView.TipsCallback mCallback) {
		this.topTipsCallback = mCallback;
	}
	
	/**
	 * Sets the header height, its target and its primary height to zero, and clears pauseOffset.
	 */
	private void resetPullState(){
		setHeaderHeight(0);
		resetHeader();
		setPrimaryHeaderHeight(0);
		pauseOffset = 0;
	}
	
	/**
	 * Forces normal mode and state 0 at once, then collapses the header and hides the tips view.
	 */
	public void setNormalState(boolean needAnimaion){
		pullMode = 5;
		state = 0;
		resetPullState();
		hideGirlView();
	}
	
	/**
	 * The header is held open at offset. Later drags add to it, and isAtTop treats a header up to
	 * this height as closed.
	 */
	public void setPauseState(int offset){
		pullMode = 6;
		setExtraHeaderUpdateHeight(offset);
		setPrimaryHeaderHeight(offset);
		pauseOffset = offset;
	}

	public void setFirstDispatchDraw(boolean firstDispatchDraw) {
		this.firstDispatchDraw = firstDispatchDraw;
	}

	private PageLifecycleListener dispatchDrawListener;
	/**
	 * Re-arms the first-draw flag, so the next draw reports the page as shown.
	 */
	public void setOnDispatchDrawListener(PageLifecycleListener listener) {
		this.setFirstDispatchDraw(true);
		this.dispatchDrawListener = listener;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (firstDispatchDraw){
			firstDispatchDraw = false;
			if (dispatchDrawListener != null){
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
		System.currentTimeMillis();
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void layoutChildren() {
		// Any Throwable from laying out children is swallowed, leaving the children as they were.
		try {
			super.layoutChildren();
		} catch (Throwable e) {
		}
	}

	private NewContentTopTipsView getGirlView() {
		return girlView;
	}

	public void setGirlView(NewContentTopTipsView girlView) {
		this.girlView = girlView;
	}

	/**
	 * The view is always stored, but it is shown only when not in normal pull mode.
	 */
	public void setGirlViewAndShow(NewContentTopTipsView girlView, String text,
			String imageUrl, OnClickListener mClickListener,
			boolean mShowIcon, boolean mAutoHide) {
		this.girlView = girlView;
		if (pullMode != 5){
			girlView.show(text, imageUrl, mClickListener, mShowIcon,
					mAutoHide);
		}
	}

	public void hideGirlView() {
		if (this.getGirlView() != null) {
			this.getGirlView().resumeHide();
		}
	}

	/**
	 * Despite its name, this only hides the tips view, and only when the first visible position is
	 * under 10.
	 */
	private void showGirlViewIfNearTopStub() {
		int fip = this.getFirstVisiblePosition();
		if (fip < 10) {
			hideGirlView();
		}
	}

	@Override
	public void addFooterView(View v, Object data, boolean isSelectable) {
		super.addFooterView(v, data, isSelectable);
	}

	public View getRemeberedHeadView() {
		return rememberedHeadView;
	}

	public View getRemeberedFootView() {
		return rememberedFootView;
	}
}
