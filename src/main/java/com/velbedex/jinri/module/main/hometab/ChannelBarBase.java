/*
 * A horizontally scrolling channel tab bar. load() fetches the list from the subclass and builds a
 * FrameLayout holding a horizontal row of ChannelItem views, with a bottom indicator ImageView
 * laid over it, then selects currentIndex. A paired pager drives it through onPageScrolled, which
 * blends scroll position, item colour and scale, and indicator geometry between position and
 * position+1 by positionOffset. onPageSelected commits the index once state is 0. onClick reads
 * the clicked view's Integer tag as an index and reports through ClickListener, and refresh()
 * rebuilds the row while keeping the previously selected channel selected. currentIndex,
 * channelCount, totalWidth, textHeight and selectedView are shared by all these paths, and
 * loadDimensions needs channelList and channelContainer to exist first.
 */
package com.velbedex.jinri.module.main.hometab;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.exportedui.view.CustomHorizontalScrollView;
import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;
import com.velbedex.jinri.utils.DisplayUtils;

import java.util.List;

public abstract class ChannelBarBase extends CustomHorizontalScrollView implements
		View.OnClickListener {
	protected static int defaultPadding = 4;
	protected ArgbEvaluator colorEvaluator;
	/**
	 * Fraction of an item's inner width that the indicator spans; the remaining share is split
	 * evenly on both sides.
	 */
	private float indicatorRatio;
	protected int textColorNormal;
	protected int textColorSelected;
	protected float textSize;
	protected int selectedBgPadding;
	protected int channelBarHeight;
	protected int channelCount;
	protected int currentIndex;
	protected ChannelContainer channelContainer;
	protected FrameLayout contentFrame;
	protected ImageView indicator;
	protected ClickListener clickListener;
	protected RefreshListener refreshListener;
	protected Drawable leftShadow;
	protected Drawable rightShadow;
	/**
	 * -1 forces the next onLayout to recentre and reselect; loadDimensions resets it so a rebuilt
	 * row gets the same treatment.
	 */
	protected int lastMeasuredWidth;
	protected View selectedView;
	protected int textHeight;
	/**
	 * True until the first item of a build has been measured; every later item reuses that height.
	 */
	protected boolean textHeightPending;
	/**
	 * Sum of the widths returned by layoutItem, which updatePadding compares against the view
	 * width to centre a short row.
	 */
	protected int totalWidth;
	protected Rect highlightRect;
	protected int highlightPadding;
	/**
	 * Last x passed to scrollTo by scrollToIndicator, so a target that has not changed does not
	 * scroll again.
	 */
	protected int scrollTarget;
	protected float indicatorLeft;
	protected int indicatorWidth;
	/**
	 * Extra scale given to the selected item: 0.07 makes it 1.07 at rest.
	 */
	protected float scaleDelta;
	protected int itemMargin;
	/**
	 * Lets only the first pending global-layout callback after addLayoutListener place the
	 * indicator.
	 */
	private boolean layoutDone;
	protected Channel lastSelectedChannel;
	protected List<Channel> channelList;
	/**
	 * Index of the "tl_h5" channel from the last build; it keeps its old value (0 at first) when
	 * the new list has none.
	 */
	private int taskPosition;

	/**
	 * All three constructors set the same defaults and keep the context that setupContainer and
	 * setupIndicator use to create views.
	 */
	public ChannelBarBase(Context context) {
		super(context);
		lastMeasuredWidth = -1;
		colorEvaluator = new ArgbEvaluator();
		highlightPadding = 0;
		scrollTarget = 0;
		scaleDelta = 0.07f;
		indicatorRatio = 0.8f;
		this.context = context;
	}

	protected Context context;

	public ChannelBarBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		lastMeasuredWidth = -1;
		colorEvaluator = new ArgbEvaluator();
		highlightPadding = 0;
		scrollTarget = 0;
		scaleDelta = 0.07f;
		indicatorRatio = 0.8f;
		this.context = context;
	}

	public ChannelBarBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		lastMeasuredWidth = -1;
		colorEvaluator = new ArgbEvaluator();
		highlightPadding = 0;
		scrollTarget = 0;
		scaleDelta = 0.07f;
		indicatorRatio = 0.8f;
		this.context = context;
	}

	@Override
	public Resources getResources() {
		return super.getResources();
	}

	/**
	 * Order matters: channels must be fetched before initViews builds items from channelList, and
	 * setActive needs channelCount, which loadDimensions sets.
	 */
	public void load() {
		fetchChannels();
		initViews();
		setActive(currentIndex);
	}

	/**
	 * 初始化
	 */
	protected void initViews() {
		setupContainer();
		setupIndicator();
		loadShadows();
		loadDimensions();
	}

	protected void setupContainer() {
		// Fill-viewport is off so the row keeps its own width and can scroll, and
		// setWillNotDraw(false) makes the overridden draw run so the edge shadows get painted.
		setFillViewport(false);
		setWillNotDraw(false);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);

		// A scroll view holds one child, so a FrameLayout wraps the row and lets the indicator
		// overlay it.
		contentFrame = new FrameLayout(context);
		addView(contentFrame);

		channelContainer = new ChannelContainer(context);
		channelContainer.setOrientation(LinearLayout.HORIZONTAL);
		// WRAP_CONTENT width lets the row grow past the view width, which is what makes it
		// scrollable.
		channelContainer.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		contentFrame.addView(channelContainer);
	}

	protected void loadDimensions() {
		// Called from initViews and from refresh, so besides reading sizes and colours it also
		// rebuilds every item from channelList.
		textSize = getResources().getDimensionPixelSize(
				R.dimen.channel_bar_new_layout_text_size);
		selectedBgPadding = getResources().getDimensionPixelSize(
				R.dimen.channel_bar_selected_bg_padding);

		textColorNormal = getResources().getColor(
				R.color.channel_bar_text_color_day);
		textColorSelected = getResources().getColor(R.color.select_text_color);
		getResources().getDimension(
				R.dimen.channel_bar_item_margin);
		// The item margin is a fixed 27dp; indicator math subtracts it from each item width,
		// halved for the first item.
		itemMargin = DisplayUtils.dpToPx(27);

		channelBarHeight = DisplayUtils.dpToPx(44);
		// Re-arm measuring so the first new item sets textHeight for this build.
		textHeightPending = true;
		lastMeasuredWidth = -1;

		totalWidth = 0;
		channelCount = 0;

		// The row is rebuilt from scratch; totalWidth and channelCount were reset above so they
		// count only the new items, and the task item is marked again only if the new list has one.
		channelContainer.removeAllViews();
		// Clear the task marker; it is set again only when the new list contains "tl_h5".
		channelContainer.setSelectPosition(-1);

		int count = channelList.size();
		for (int i = 0; i < count; i++) {
			Channel channel = channelList.get(i);
			ChannelItem item = createChannelItem(channel, i, count);
			channelContainer.addView(item);
			// If several channels carry this id, the last one wins as taskPosition.
			if (channel.getChannelId().equals("tl_h5")) {
				taskPosition = i;//任务中心位置
				Rect rectf = new Rect();
				getGlobalVisibleRect(rectf);
				channelContainer.setSelectPosition(taskPosition);
			}
		}

		// Set only after the loop, so channelCount is 0 while the items are being created.
		channelCount = count;
	}

	protected ChannelItem createChannelItem(Channel channel, int index,
			int count) {
		ChannelItem item = new ChannelItem(context);
		item.bindChannel(channel, textSize, textColorNormal);

		// Give every item the first item's text height so they share vertical geometry;
		// computeItemRect also uses textHeight to size the highlight.
		if (textHeightPending) {
			textHeightPending = false;
			textHeight = item.getTextHeight();
		} else {
			item.setTextHeight(textHeight);
		}

		// layoutItem returns the item's width, which accumulates into totalWidth for centring.
		int itemWidth = item.layoutItem(index, itemMargin, channelBarHeight,
				this);
		totalWidth += itemWidth;

		return item;
	}

	protected void setupIndicator() {
		highlightRect = new Rect();

		indicator = new ImageView(context);
		indicator.setImageResource(R.drawable.channel_bar_bottom_indicator);
		indicator.setScaleType(ImageView.ScaleType.FIT_XY);
		// 4dp is used both for the indicator's height and for its gap above the bottom edge.
		int dp10 = DisplayUtils.dpToPx(4);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, dp10);
		lp.gravity = Gravity.BOTTOM;
		lp.bottomMargin = dp10;
		indicator.setLayoutParams(lp);
		// Stays hidden until setImageViewChannelBgPosition first positions it.
		indicator.setVisibility(View.GONE);
		// Added after the row, so the indicator draws on top of the items.
		contentFrame.addView(indicator);
	}

	protected void loadShadows() {
		leftShadow = getResources().getDrawable(
				R.drawable.channel_bar_left_shadow);
		rightShadow = getResources().getDrawable(
				R.drawable.channel_bar_right_shadow);
	}

	protected void fetchChannels() {
		channelList = getChannelList();
	}

	/**
	 * Consumed once by the next resolveSelectedIndex, where it takes priority over the channel at
	 * currentIndex.
	 */
	public void setLastSelectedChannel(Channel channel) {
		lastSelectedChannel = channel;
	}

	public abstract List<Channel> getChannelList();

	public void setOnChannelBarClickListener(ClickListener listener) {
		clickListener = listener;
	}

	public void setOnChannelBarRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * The index is resolved against the old list before refetching, then the row is rebuilt,
	 * styled at offset 0, scrolled into view, and the listener is told the final index.
	 */
	public void refresh() {
		resolveSelectedIndex();
		loadDimensions();
		setActive(currentIndex);
		updateSelectedItems(currentIndex, 0f);
		scrollToSelected();
		if (refreshListener != null) {
			refreshListener.onRefresh(currentIndex);
		}
	}

	protected void resolveSelectedIndex() {
		Channel selected = null;

		// currentIndex may be stale, so it is read only when it is inside the old list.
		if (channelList != null && currentIndex < channelList.size()) {
			selected = channelList.get(currentIndex);
		}

		if (lastSelectedChannel != null) {
			selected = lastSelectedChannel;
			lastSelectedChannel = null;
		}

		fetchChannels();
		// Falls back to 0 when nothing was selected or the channel is missing from the new list;
		// matching uses Channel.equals.
		currentIndex = 0;
		int count = channelList.size();
		for (int i = 0; i < count; i++) {
			Channel channel = channelList.get(i);

			if (channel.equals(selected)) {
				currentIndex = i;
				break;
			}
		}
	}

	/**
	 * Centres a row narrower than the view: width 1080 with totalWidth 800 gives a left padding of
	 * 140, and right padding is left as it is.
	 */
	protected void updatePadding() {
		int width = getMeasuredWidth();

		// When the row is wider than the view, both side paddings go to 0 so scrolling can reach
		// both ends.
		if (getMeasuredWidth() < totalWidth) {
			setPadding(0, getPaddingTop(), 0, getPaddingBottom());
		} else {
			int padding = (width - totalWidth) / 2;
			setPadding(padding, getPaddingTop(), getPaddingRight(),
					getPaddingBottom());
		}
	}

	public void setActive(int index) {
		// Any out-of-range index, including every index while the list is empty, becomes 0.
		if (index < 0 || index >= channelCount) {
			index = 0;
		}
		setCurrentIndex(index);
		updateSelection();
	}

	protected void setCurrentIndex(int index) {
		currentIndex = index;
	}

	/**
	 * The previous item is unselected, unbolded and reset to normal style at pct 0 (scale 1); the
	 * new one gets bold, the selected state and scale 1+scaleDelta.
	 */
	public void setSelectedState(View view) {
		if (selectedView != null) {
			selectedView.setSelected(false);
			applyNormalStyle((ChannelItem) selectedView, 0f);
		}

		setSelectedBold(selectedView, view);
		selectedView = view;
		selectedView.setSelected(true);

		applySelectedStyle((ChannelItem) selectedView, 0f);
	}

	public void setSelectedBold(View originView, View selectedView) {
		if (originView instanceof ChannelItem) {
			((ChannelItem) originView).setBold(false);
		}
		if (selectedView instanceof ChannelItem) {
			((ChannelItem) selectedView).setBold(true);
		}
	}

	/**
	 * Out-of-range positions are ignored, so an empty row changes nothing.
	 */
	public void setSelectedState(int position) {
		if (position >= 0 && position < channelCount) {
			setSelectedState(channelContainer.getChildAt(position));
		}
	}

	/**
	 *显示频道TIPS
	 * 
	 */
	public void setShowTips(int index, boolean show) {
		// Flags the item and redraws it; indices outside the row are ignored.
		if (index >= 0 && index < channelCount) {
			ChannelItem item = (ChannelItem) channelContainer.getChildAt(index);
			item.setNeedShowTips(show);
			item.invalidate();
		}
	}

	public void scrollToSelected() {
		focusChild(currentIndex);
	}

	/**
	 * requestChildFocus lets the scroll view bring the child into view; if there is no child at
	 * that index, nothing happens.
	 */
	public void focusChild(int index) {
		TextView item = (TextView) channelContainer.getChildAt(index);
		if (item != null) {
			requestChildFocus(item, item);
		}
	}

	@Override
	public void onClick(View view) {
		invalidate();
		// Tapping the item that is already selected only reports onSelectedClick; any other item
		// is selected by its tag index, clamped by setActive.
		if (selectedView.equals(view)) {
			if (clickListener != null) {
				clickListener.onSelectedClick();
			}
		} else {
			setActive((Integer) view.getTag());
			if (clickListener != null) {
				clickListener.onChannelSelected(currentIndex);
			}
			requestLayout();
		}
	}

	/**
	 * Scrolls first using the blended rectangle, then blends styles and the indicator, and
	 * invalidates so the shadows follow the new scroll.
	 */
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		scrollToIndicator(position, positionOffset);
		updateSelectedItems(position, positionOffset);
		updateIndicator(position, positionOffset);
		invalidate();
	}

	/**
	 * Acts only when state is 0; the first and last indexes pin the scroll exactly to the start or
	 * the end instead of to the highlight padding.
	 */
	public void onPageSelected(int state, int position) {
		if (state == 0) {
			setCurrentIndex(position);
			if (currentIndex == 0) {
				scrollTo(0, 0);
			} else if (currentIndex == channelCount - 1) {
				scrollTo(getScrollRange(), 0);
			}
			updateSelection();
		}
	}

	/**
	 * Item bounds may be zero before layout, so the exact indicator placement is repeated once the
	 * next global layout has finished.
	 */
	protected void updateSelection() {
		setSelectedState(currentIndex);
		scrollToIndicator(currentIndex, 0f);
		updateSelectedItems(currentIndex, 0f);
		addLayoutListener();
		updateItemScales();
	}

	/**
	 * Restyles every item so only selectedView stays enlarged, which clears leftovers from a
	 * partly finished swipe.
	 */
	protected void updateItemScales() {
		int count = channelContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			ChannelItem item = (ChannelItem) channelContainer.getChildAt(i);
			if (item == selectedView) {
				applySelectedStyle(item, 0f);
			} else {
				applyNormalStyle(item, 0f);
			}
		}
	}

	/**
	 * Scrolls just enough to keep the highlight inside the view: with scrollX 0, width 1080,
	 * padding 0 and rect.right 1200, the target becomes 120.
	 */
	public void scrollToIndicator(int position, float positionOffset) {
		if (channelCount == 0)
			return;

		computeItemRect(highlightRect, position, positionOffset);

		int targetScrollX = scrollTarget;

		// The left edge is checked first, so an item wider than the view is aligned by its left
		// side.
		if (highlightRect.left < getScrollX() + highlightPadding) {
			targetScrollX = highlightRect.left - highlightPadding;
		} else if (highlightRect.right > getScrollX() + getWidth()
				- highlightPadding) {
			targetScrollX = highlightRect.right - getWidth() + highlightPadding;
		}

		if (targetScrollX != scrollTarget) {
			scrollTarget = targetScrollX;
			scrollTo(targetScrollX, 0);
		}
	}

	/**
	 * Blends the item bounds toward the next item's: left 100 and width 80 against next left 180
	 * and width 120 at offset 0.25 give left 120 and right 210. The height is textHeight plus
	 * selectedBgPadding on each side, centred vertically; outRect is left untouched when no child
	 * exists.
	 */
	protected void computeItemRect(Rect outRect, int position,
			float positionOffset) {
		View item = channelContainer.getChildAt(position);
		if (item != null) {
			float left = item.getLeft();
			float right = left + item.getWidth();

			if (positionOffset > 0 && position < channelCount - 1) {
				View nextItem = channelContainer.getChildAt(position + 1);
				if (nextItem != null) {
					float nextLeft = nextItem.getLeft();
					left = left * (1 - positionOffset) + nextLeft
							* positionOffset;
					right = right * (1 - positionOffset)
							+ (nextLeft + nextItem.getWidth()) * positionOffset;
				}
			}

			int top = (int) ((channelContainer.getHeight() - textHeight) / 2.0 + 0.5)
					- selectedBgPadding;
			int height = textHeight + selectedBgPadding * 2;
			outRect.set((int) left + getPaddingLeft(), getPaddingTop() + top,
					(int) right + getPaddingLeft(), getPaddingTop() + top
							+ height);
		}
	}

	/**
	 * The indicator is 0.8 of the item's inner width, inset by the truncated remainder halved plus
	 * half a margin (none for item 0). For example, left 200, width 115, no padding and itemMargin
	 * 20 give inner width 95, left 219 and width 76. Between two items, both left and width blend
	 * linearly by positionOffset.
	 */
	public void updateIndicator(int position, float positionOffset) {
		View item = channelContainer.getChildAt(position);
		if (item == null)
			return;

		int left = item.getLeft();
		int width = item.getWidth();
		View nextItem = null;
		int nextLeft = 0;
		int nextWidth = 0;

		if (position + 1 < channelCount) {
			nextItem = channelContainer.getChildAt(position + 1);
			if (nextItem != null) {
				nextLeft = nextItem.getLeft();
				nextWidth = nextItem.getWidth();
			}
		}

		// Zero width means the item is not laid out yet, so the indicator is left as it is.
		if (width == 0) {
			return;
		}

		if (nextItem != null && nextWidth != 0) {
			float indicatorRatio = this.indicatorRatio;

			int leftCurr = left + item.getPaddingLeft();
			int widthCurr = width - item.getPaddingLeft()
					- item.getPaddingRight()
					- (position == 0 ? itemMargin / 2 : itemMargin);
			int leftNext = nextLeft + nextItem.getPaddingLeft();
			int widthNext = nextWidth - nextItem.getPaddingLeft()
					- nextItem.getPaddingRight() - itemMargin;

			int widthTargetCurr = (int) (widthCurr * (1.0 - indicatorRatio) / 2.0);
			int widthTargetNext = (int) (widthNext * (1.0 - indicatorRatio) / 2.0);

			int leftTargetCurr = (leftCurr + widthTargetCurr)
					+ (int) (position == 0 ? 0 : itemMargin / 2.0);
			int leftTargetNext = (leftNext + widthTargetNext)
					+ (int) (itemMargin / 2.0);
			int indiatorWidthCurr = (int) (widthCurr * indicatorRatio);
			int indicatorWidthNext = (int) (widthNext * indicatorRatio);

			indicatorLeft = (int) (leftTargetCurr + (leftTargetNext - leftTargetCurr)
					* positionOffset);
			indicatorWidth = (int) (indiatorWidthCurr * (1.0 - positionOffset) + indicatorWidthNext * positionOffset);

			if (indicator != null) {
				indicator.getLayoutParams().width = indicatorWidth;
			}
			setImageViewChannelBgPosition((int) indicatorLeft);
		} else if (position >= 0 && position < channelCount - 1) {
			updateIndicatorToSelected();
		}
	}

	/**
	 * The left margin is measured inside contentFrame, so it moves with the scrolled row.
	 */
	private void setImageViewChannelBgPosition(int left) {
		if (indicator != null) {
			int offset_x = left;
			indicator.setVisibility(View.VISIBLE);
			((FrameLayout.LayoutParams) indicator.getLayoutParams()).leftMargin = offset_x;
			indicator.requestLayout();
		}
	}

	/**
	 * Every call resets layoutDone, so of the listeners still waiting, only the first to fire
	 * places the indicator; each one removes itself after a single callback.
	 */
	private void addLayoutListener() {
		layoutDone = false;
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (!layoutDone) {
							updateIndicatorToSelected();
							layoutDone = true;
						}
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
	}

	/**
	 * Same geometry as updateIndicator at offset 0, anchored to currentIndex; nothing happens
	 * when no child exists at currentIndex.
	 */
	private void updateIndicatorToSelected() {
		int position = currentIndex;
		View item = channelContainer.getChildAt(position);
		if (item == null)
			return;
		float indicatorRatio = this.indicatorRatio;

		int left = item.getLeft();
		int width = item.getWidth();

		int leftCurr = left + item.getPaddingLeft();
		int widthCurr = width - item.getPaddingLeft() - item.getPaddingRight()
				- (position == 0 ? itemMargin / 2 : itemMargin);

		int widthTargetCurr = (int) (widthCurr * (1.0 - indicatorRatio) / 2.0);

		int indicatorWidth = (int) (widthCurr * indicatorRatio);

		int leftTargetCurr = (leftCurr + widthTargetCurr)
				+ (int) (position == 0 ? 0 : itemMargin / 2.0);

		int indicatorLeft = leftTargetCurr;

		this.indicatorLeft = indicatorLeft;
		this.indicatorWidth = indicatorWidth;

		if (indicator != null) {
			indicator.getLayoutParams().width = indicatorWidth;
		}

		setImageViewChannelBgPosition(indicatorLeft);
		forceLayout();
	}

	/**
	 * Row width minus the view width plus horizontal padding, never negative: a 1500 row in a 1080
	 * view with no padding gives 420.
	 */
	protected int getScrollRange() {
		return getChildCount() > 0 ? Math.max(0, getChildAt(0).getWidth()
				- getWidth() + getPaddingLeft() + getPaddingRight()) : 0;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Runs only when the measured width changes, such as on first layout, a width change or
		// after a rebuild reset it to -1.
		if (lastMeasuredWidth != getMeasuredWidth()) {
			updatePadding();
			updateSelection();
			lastMeasuredWidth = getMeasuredWidth();
		}
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// A new layout pass lets onLayout recentre the row if the width changed.
		requestLayout();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Shadows are drawn after the content so they sit above the items.
		drawShadows(canvas);
	}

	protected void drawShadows(Canvas canvas) {
		int scrollX = getScrollX();
		int height = getHeight();
		int width = getWidth();
		int range = getScrollRange();
		// The canvas is in scrolled content coordinates; translating by scrollX keeps the shadows
		// pinned to the visible edges.
		canvas.translate(scrollX, 0);
		// Right shadow while more content lies to the right; left shadow once scrolled past the
		// start.
		if (range > 0 && scrollX < range) {
			rightShadow.setBounds(width - rightShadow.getIntrinsicWidth(), 0,
					width, height);
			rightShadow.draw(canvas);
		}
		if (range > 0 && scrollX > 0) {
			leftShadow.setBounds(0, 0, leftShadow.getIntrinsicWidth(), height);
			leftShadow.draw(canvas);
		}
	}

	/**
	 * The next item is blended only while moving forward; currItem can be null for an out-of-range
	 * position, and updateItemStates skips nulls.
	 */
	protected void updateSelectedItems(int position, float positionOffset) {
		if (channelContainer.getChildCount() > 0) {
			ChannelItem currItem = (ChannelItem) channelContainer
					.getChildAt(position);
			ChannelItem nextItem = null;
			if (positionOffset > 0 && position < channelCount - 1
					&& channelContainer.getChildCount() > 1) {
				nextItem = (ChannelItem) channelContainer
						.getChildAt(position + 1);
			}
			updateItemStates(currItem, nextItem, position, positionOffset);
		}
	}

	protected void updateItemStates(ChannelItem currItem, ChannelItem nextItem,
			int position, float positionOffset) {
		if (currItem != null) {
			applySelectedStyle(currItem, positionOffset);
		}

		if (nextItem != null) {
			applyNormalStyle(nextItem, positionOffset);
		}
	}

	/**
	 * pct 0 gives the selected colour at scale 1+scaleDelta, and pct 1 gives the normal colour at
	 * scale 1; with 0.07 and pct 0.5 the scale is 1.035. Pivots at the fixed centre keep the
	 * scaling centred.
	 */
	protected void applySelectedStyle(ChannelItem item, float pct) {
		item.setTextColor((Integer) colorEvaluator.evaluate(pct,
				textColorSelected, textColorNormal));
		float pivotX = 0.5f * item.getFixedWidth();
		float pivotY = 0.5f * item.getFixedHeight();
		item.setPivotX(pivotX);
		item.setPivotY(pivotY);
		float scale = 1 + scaleDelta * (1 - pct);
		item.setScaleX(scale);
		item.setScaleY(scale);
	}

	/**
	 * Mirror of applySelectedStyle: pct 0 gives the normal colour at scale 1, growing toward the
	 * selected look as pct nears 1.
	 */
	protected void applyNormalStyle(ChannelItem item, float pct) {
		item.setTextColor((Integer) colorEvaluator.evaluate(pct,
				textColorNormal, textColorSelected));
		float pivotX = 0.5f * item.getFixedWidth();
		float pivotY = 0.5f * item.getFixedHeight();
		item.setPivotX(pivotX);
		item.setPivotY(pivotY);
		float scale = 1 + scaleDelta * pct;
		item.setScaleX(scale);
		item.setScaleY(scale);
	}

	/**
	 * Sets the extra scale, not an absolute one: 0.1 makes the selected item 1.1.
	 */
	public void setScale(float scale) {
		scaleDelta = scale;
	}

	public int getChannelBarHeight() {
		return channelBarHeight;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * The bar's position and current scroll must be handed over before getChannelPosition, which
	 * uses them to compute the task item's bounds.
	 */
	public void setContainer() {
		channelContainer.setParentLeftTop(getLeft(), getTop(), this);
		channelContainer.setScrollOffset(getScrollX());
		channelContainer.getChannelPosition();
	}

	public int getmTaskPosition() {
		return taskPosition;
	}

	/**
	 * onSelectedClick fires for a tap on the current item, and onChannelSelected fires with the
	 * newly selected index.
	 */
	public static interface ClickListener {
		public void onSelectedClick();

		public void onChannelSelected(int index);
	}

	public static interface RefreshListener {
		public void onRefresh(int index);
	}
}
