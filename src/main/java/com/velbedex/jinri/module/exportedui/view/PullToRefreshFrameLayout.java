/*
 * Wraps a PullRefreshListView in a frame inflated from getResId(), configures it from XML
 * attributes, and adds an on-demand empty state, top and bottom scroll shadows and an optional
 * left border line. The constructor reads the attributes first and only then calls initListView(),
 * which inflates the layout, passes the flags to the list and hides both shadows. The list reports
 * scrolling back through onScrollPosition(), which is the only caller here of updateTopShadow()
 * and updateBottomShadow(). The empty layout comes from a ViewStub on first use and is looked up
 * by id after that, so emptyLayout acts as a cache that setEmptyViewType() clears.
 */
package com.velbedex.jinri.module.exportedui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.base.network.http.model.NetErrorMessage;
import com.velbedex.jinri.R;
import com.velbedex.jinri.StyleAttrs;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.StringUtils;
import com.velbedex.jinri.utils.activitystack.ActivityStack;

public class PullToRefreshFrameLayout extends FrameLayout implements PullRefreshListView.ScrollPositionListener {

    protected PullRefreshListView refreshListView;
    private FrameLayout refreshLayout;

    private boolean showWaterFall = false;

    private int stateType;

    private ViewGroup emptyLayout;
    private ImageView emptyImage;
    private TextView emptyTextNotice;
    private TextView emptyTextSecond;
    private RelativeLayout findMoreButton;

    private StatefulLoadingView statefulLoadingView;


    private RelativeLayout loadingLayout;
    private ViewGroup errorLayout;
    private View.OnClickListener retryListener;

    private boolean inLiveChannel = false;

    private ImageView topShadow;
    private ImageView bottomShadow;
    private boolean hasTopShadow = true;
    private boolean hasBottomShadow = true;

    private int styleFlag = 0x00;
    private int emptyViewType = 0; //使用emptyLayout显示发现更多等类型时，类型的设置

    private boolean needLBorder = false; //是否绘制左侧分割线

    protected Context context;
    protected ActivityStack themeHelper;
    private Paint dividerPaint;

    /**
     * An empty value means showEmptyLayout() keeps the notice text that the layout already has.
     */
    private String tipsText = "";
    /**
     * Used as the notice text color only when the empty stub is first inflated, so calling
     * setTipsColor() after that does not restyle the shown text.
     */
    private int tipsColor = 0;

    {
        // Instance initializers run after the super constructor but before the constructor body,
        // so the paint and the default tips color exist before initListView() reaches initPaint().
        dividerPaint = new Paint();
        tipsColor = Application.getInstance().getResources().getColor(R.color.default_page_first_line_font_color);
    }

    private void initPaint() {
        // Sets up a 2px anti-aliased stroke in a fixed color, which drawLeftBorder() uses when
        // needLBorder is set.
        dividerPaint.setStrokeWidth(2);
        dividerPaint.setDither(true);
        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(Color.parseColor("#e4e4e4"));
    }

    /**
     * The flag is read on each dispatchDraw() and the view is not invalidated here, so the change
     * appears on the next redraw.
     */
    public void setNeedLBorder(boolean needLBorder){
        this.needLBorder = needLBorder;
    }

    public PullToRefreshFrameLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.themeHelper = ActivityStack.getInstance();
        {
            // Attributes are read by fixed index into the StyleAttrs array: 0 is the footer type
            // (default -1), 1 the footer, 2 the header, 3 the search header, 4 the extra flag, 5
            // the divider and 6 the style flag. The finally block recycles the TypedArray even if
            // a read throws.
            TypedArray a = null;
            try {
                a = context.obtainStyledAttributes(attrs, StyleAttrs.Styleable.PullToRefreshFrameLayout);
                hasHeader = a.getBoolean(2, false);
                hasSearchHeader = a.getBoolean(3, false);
                hasFooter = a.getBoolean(1, false);
                showDivider = a.getBoolean(5, false);
                extraFlag = a.getBoolean(4, false);
                footerType = a.getInt(0, -1);
                styleFlag = a.getInt(6, 0);
            } finally {
                if (a != null)
                    a.recycle();
            }
            // This call must come after the reads above, because initListView() hands these fields
            // to the list.
            initListView();
        }
    }

    private boolean hasHeader;
    private boolean hasSearchHeader;
    private boolean hasFooter;
    private boolean showDivider;
    private boolean extraFlag;
    private int footerType;

    /**
     * 初始化视图写入当前基类布局，继承者可根据需要自由覆写此方法
     */
    protected void initView() {
        // An override must still assign refreshListView, since initListView() uses it right after
        // this returns. It runs inside this class's constructor, before any subclass field
        // initializers.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(getResId(), this, true);
        refreshListView = (PullRefreshListView) findViewById(R.id.timeline_list);
    }
    
    /**
     * This layout is inflated by the default initView() and must contain the list, frame and both
     * shadow ids that initListView() looks up.
     */
    protected int getResId() {
        return R.layout.pull_to_refresh_layout;
    }

    private void initListView() {
        // initView() must run first because it assigns refreshListView, which every following line
        // uses.
        initView();
        initPaint();
        refreshListView.setHasHeader(hasHeader);
        refreshListView.setHasSearchHeader(hasSearchHeader);
        refreshListView.setHasFooter(hasFooter);
        refreshListView.setFooterType(footerType);
        if (showDivider) {
            refreshListView.setDivider(context.getResources().getDrawable(R.drawable.comment_user_article_icon));
            // Selecting the current first visible position again after the divider change keeps
            // the list on the same item.
            int curPos = refreshListView.getFirstVisiblePosition();
            refreshListView.setSelection(curPos);
        } else {
            refreshListView.setDivider(null);
            refreshListView.setDividerHeight(0);
        }

        refreshListView.initViews();

        // Registers this view for the list's scroll callbacks, which drive the shadows.
        refreshListView.setOnScrollPositionListener(this);
        refreshLayout = (FrameLayout) findViewById(R.id.pull_to_refresh_layout);
        topShadow = (ImageView) findViewById(R.id.list_top_shadow);
        bottomShadow = (ImageView) findViewById(R.id.list_bottom_shadow);
        // Both shadows start hidden, and onScrollPosition() decides later whether to show them.
        bottomShadow.setVisibility(GONE);
        topShadow.setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * 设置空布局的类型
     */
    public void setEmptyViewType(int type) {

        // Only a real change acts. If the empty layout is on screen, it is hidden, dropped and
        // shown again so the find-more button is set for the new type. Otherwise only the cached
        // reference is dropped, and the next showEmptyLayout() picks up the type.
        if (emptyViewType != type) {
            emptyViewType = type;
            if (emptyLayout != null && emptyLayout.getVisibility() == View.VISIBLE) {
                emptyLayout.setVisibility(View.GONE);
                emptyLayout = null;
                showEmptyLayout();
            } else {
                emptyLayout = null;
            }
        }
    }

    public void setFooterType(int type) {
        footerType = type;
        refreshListView.setFooterType(footerType);
    }

    /**
     * 根据网络情况显示错误提示信息
     */
    private void setErroMsg(ViewGroup view) {
        if (view != null) {
            TextView text = (TextView) view.findViewById(R.id.txt_list_click_p2);
            text.setText(NetStatusReceiver.isNetworkAvailable()
                    ? NetErrorMessage.SERVER_ERROR_AND_RETRY.getErrorMsg()
                    : getResources().getString(R.string.network_error));
        }
    }

    public void showEmptyLayout() {
        // emptyLayout is null on first use and after setEmptyViewType() has changed the type.
        if (emptyLayout == null) {
            ViewStub errorViewStub = (ViewStub)findViewById(R.id.viewStubEmptyLayout);
            // A ViewStub leaves the hierarchy once it is inflated, so a null stub means inflation
            // already happened. The layout is then found by id, and the child views cached earlier
            // are reused.
            if(errorViewStub == null){
                emptyLayout = (ViewGroup) findViewById(R.id.empty_layout);
                emptyLayout.setVisibility(View.VISIBLE);
                if (findMoreButton != null) {
                    // Applies the button visibility for the current type again: type 1 gives
                    // VISIBLE and any other type gives GONE.
                    findMoreButton.setVisibility(emptyViewType == 1 ? VISIBLE : GONE);
                }
                if (emptyTextNotice != null && !StringUtils.isEmpty(tipsText)) {
                    emptyTextNotice.setText(tipsText);
                }
                return;
            }

            // On first use the stub is inflated and its child views are cached, so later calls can
            // update them without inflating again.
            View inflate = errorViewStub.inflate();
            if(inflate != null) {
                emptyLayout = (ViewGroup) inflate.findViewById(R.id.empty_layout);
                emptyImage = (ImageView) inflate.findViewById(R.id.empty_img);
                emptyTextNotice = (TextView) inflate.findViewById(R.id.empty_text_notice);
                emptyTextNotice.setTextColor(tipsColor);
                emptyTextSecond = (TextView) inflate.findViewById(R.id.empty_text_notice_second);
                findMoreButton = (RelativeLayout)inflate.findViewById(R.id.find_more_btn);
                // 类型为1时显示发现更多按钮
                if (emptyViewType == 1) {
                    findMoreButton.setVisibility(VISIBLE);
                } else {
                    findMoreButton.setVisibility(GONE);
                }
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }

        // Reached both after the first inflate and when a cached layout is shown again.
        if (emptyTextNotice != null && !StringUtils.isEmpty(tipsText)) {
            emptyTextNotice.setText(tipsText);
        }
    }

    public void setmShowWaterFall(boolean isWaterFall) {
        this.showWaterFall = isWaterFall;
    }

    public void setTransparentBg() {
        refreshLayout.setBackgroundColor(Color.TRANSPARENT);
        refreshListView.setTransparentBg();
    }

    public PullRefreshListView getPullToRefreshListView() {
        return refreshListView;
    }

    public void setRetryButtonClickedListener(View.OnClickListener retryListener) {
        this.retryListener = retryListener;
        if (errorLayout != null) {
            errorLayout.setOnClickListener(retryListener);
        }
    }

    public int getStateType() {
        return stateType;
    }

    public void setPullListViewTimeTag(String tag) {
        refreshListView.setPullTimeTag(tag);

    }

    public void setIsInLiveChannel(boolean flag) {
        this.inLiveChannel = flag;
    }

    /**
     * If the layout is already inflated, the visible notice updates at once, with null becoming
     * empty text. Otherwise the text is stored for showEmptyLayout() to apply.
     */
    public void setTipsText(String text) {
        tipsText = text;
        if (emptyTextNotice != null) {
            emptyTextNotice.setText(StringUtils.nullToEmpty(tipsText));
        }
    }

    public void setTipsColor(int color) {
        tipsColor = color;
    }

    /**
     * Changes the existing layout params in place and sets them back so that the new height takes
     * effect in layout.
     */
    public void setTopShadowHeight(int height) {
        ViewGroup.LayoutParams params = topShadow.getLayoutParams();
        params.height = height;
        topShadow.setLayoutParams(params);
    }

    public void setHasTopShadow(boolean flag) {
        hasTopShadow = flag;
    }

    /**
     * 上阴影是否显示：
     *
     * 在listview首项时不显示 滚动到后面可以显示
     */
    public void updateTopShadow(boolean flag) {
        // A disabled shadow stays hidden whatever the scroll position says.
        if (!hasTopShadow) {
            topShadow.setVisibility(GONE);
        } else {
            topShadow.setVisibility(flag ? VISIBLE : GONE);
        }
    }

    public void setHasBottomShadow(boolean flag) {
        hasBottomShadow = flag;
    }

    /**
     * 下阴影是否显示
     *
     * 在listview底部时不显示，滚动到中间有条目时显示
     */
    public void updateBottomShadow(boolean flag) {
        if (!hasBottomShadow) {
            bottomShadow.setVisibility(GONE);
        } else {
            bottomShadow.setVisibility(flag ? VISIBLE : GONE);
        }
    }

    @Override
    public void onScrollStateChange(AbsListView view, int scrollState) {
    }

    @Override
    public void onScrollPosition(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // lastPos is one past the last visible position. For example, a first item of 5 with 5
        // visible gives 10, which equals a total of 10 only at the end of the list.
        int lastPos = firstVisibleItem + visibleItemCount;
        // This is the index of the last child view. It is -1 when the list has no children, in
        // which case getChildAt() returns null and the bottom shadow is shown.
        int childCount = view.getChildCount() - 1;
        View child = view.getChildAt(0);
        // The top shadow shows once the list has scrolled at all. A first item 0 with its top at
        // -12 counts, a top at 0 does not, and any first item above 0 counts.
        if ((firstVisibleItem == 0 && (child != null && child.getTop() < 0)) || firstVisibleItem > 0) {
            // 已滚过第一项，或第一项被滑走了一部分
            updateTopShadow(true);
        } else {
            updateTopShadow(false);
        }

        View lastChild = view.getChildAt(childCount);
        // The bottom shadow hides only when the last item is visible and its bottom equals the
        // list's getBottom(); in every other case it shows.
        if (lastPos == totalItemCount && (lastChild != null && lastChild.getBottom() == view.getBottom())) {
            //最后一项且已到达底部
            updateBottomShadow(false);
        } else {
            updateBottomShadow(true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    protected void drawLeftBorder(Canvas c, float bottom) {
        c.drawLine(0, 0, 0, bottom, dividerPaint);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The border is drawn after the children so it sits on top of them, at x = 0 over the full
        // measured height.
        super.dispatchDraw(canvas);
        if (needLBorder) {
            drawLeftBorder(canvas, getMeasuredHeight());
        }
    }

    public ViewGroup getEmptyLayout() {
        return emptyLayout;
    }

    public ViewGroup getErrorLayout() {
        return errorLayout;
    }

    public ViewGroup getLoadingLayout() {
        return loadingLayout;
    }

    public StatefulLoadingView getStatefulLoadingView() {
        return statefulLoadingView;
    }

}
