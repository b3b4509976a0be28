/*
 * Hosts a PullRefreshRecyclerView inflated from a layout resource, together with loading, empty,
 * error and comment-empty layouts that are inflated from ViewStubs the first time they are shown.
 * The header, search-header, footer and footer-type settings come from constructor arguments or
 * styled attributes and are pushed to the recycler view before its own initViews runs. setState2
 * shows one layout for a numeric state, hides the rest and records the state for getStateType.
 * Scroll callbacks from the recycler view toggle the top and bottom shadow images, and
 * dispatchDraw can draw a left border line over the children.
 */
package com.velbedex.jinri.module.exportedui.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.StyleAttrs;
import com.velbedex.jinri.module.exportedui.view.StatefulLoadingView;
import com.velbedex.jinri.utils.StringUtils;
import com.velbedex.jinri.utils.activitystack.ActivityStack;

public class PullToRefreshRecyclerLayout extends FrameLayout implements PullRefreshRecyclerView.OnRecyclerScrollListener{
    protected Context context;
    protected PullRefreshRecyclerView recyclerView;
    protected ActivityStack configHelper;
    private boolean hasHeader;
    private boolean hasSearchHeader;
    private boolean hasFooter;
    private boolean hasExtra;
    private RelativeLayout loadingLayout;
    private ViewGroup emptyLayout;
    private RelativeLayout commentEmptyLayout;
    private ViewGroup errorLayout;
    private FrameLayout contentLayout;
    private ImageView emptyImage;
    private TextView emptyTextNotice;
    private TextView emptyTextNoticeSecond;
    private RelativeLayout findMoreButton;
    private StatefulLoadingView loadingView;
    /**
     * Last value passed to setState2; 0 until the first call.
     */
    private int stateType;
    private boolean unusedFlag = false;
    private View.OnClickListener retryClickListener;
    private boolean topShadowEnabled = true;
    private boolean bottomShadowEnabled = true;
    private ImageView listTopShadow;
    private ImageView listBottomShadow;
    private int footerType;
    /**
     * Only the value 1 makes the empty layout show the find-more button.
     */
    private int emptyViewType = 0;
    private boolean needLeftBorder = false;
    private Paint borderPaint = new Paint();
    private boolean useDefaultFooter;
    private String emptyNoticeText = "";

    public PullToRefreshRecyclerLayout(final Context context) {
        this(context, null);
    }

    public PullToRefreshRecyclerLayout(final Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshRecyclerLayout(Context context, boolean hasHeader, boolean hasFooter, boolean hasSearchHeader, boolean hasExtra, boolean useDefaultFooter) {
        this(context, hasHeader, hasFooter, hasSearchHeader, hasExtra, useDefaultFooter, false);
    }

    /**
     * The isEndFooter check runs second, so when both flags are true footerType ends as 5. With
     * neither flag set, it keeps the field default of 0.
     */
    public PullToRefreshRecyclerLayout(Context context, boolean hasHeader, boolean hasFooter, boolean hasSearchHeader, boolean hasExtra, boolean useDefaultFooter, boolean isEndFooter) {
        super(context);
        this.context = context;
        configHelper = ActivityStack.getInstance();
        this.hasHeader = hasHeader;
        this.hasFooter = hasFooter;
        this.hasSearchHeader = hasSearchHeader;
        this.hasExtra = hasExtra;
        this.useDefaultFooter = useDefaultFooter;
        if (this.useDefaultFooter) {
            footerType = 0;
        }
        if (isEndFooter) {
            footerType = 5;
        }
        initViews();
    }

    public PullToRefreshRecyclerLayout(Context context, AttributeSet attrs, int moudle) {
        super(context, attrs, moudle);
        this.context = context;
        configHelper = ActivityStack.getInstance();
        TypedArray ta = null;
        try {
            // Attributes are read by their index in the styleable array. The flags default to
            // false and footerType to -1 when an attribute is not set.
            ta = context.obtainStyledAttributes(attrs, StyleAttrs.Styleable.PullToRefreshRecyclerLayout);
            this.hasHeader = ta.getBoolean(2, false);
            this.hasSearchHeader = ta.getBoolean(3, false);
            this.hasFooter = ta.getBoolean(1, false);
            this.hasExtra = ta.getBoolean(4, false);
            this.footerType = ta.getInt(0, -1);
        } finally {
            if (ta != null) {
                // Recycled in finally so the TypedArray is released even if a read throws.
                ta.recycle();
            }
        }

        //必须要在initViews之前调用，不然footerType将不起作用。
        initViews();
    }

    private void initPaint() {
        borderPaint.setStrokeWidth(2F);
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.parseColor("#e4e4e4"));
    }

    public void setNeedLBorder(boolean needBorder) {
        needLeftBorder = needBorder;
    }

    /**
     * Subclasses may return another layout, but inflateLayout and initViews look up timeline_rv,
     * pull_to_refresh_layout and both shadow ids in it.
     */
    protected int getResId() {
        return R.layout.pull_to_refresh_recycler_layout;
    }

    protected void inflateLayout() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with this layout as root and attaches the result directly to it.
        inflater.inflate(getResId(), this, true);
        recyclerView = (PullRefreshRecyclerView) findViewById(R.id.timeline_rv);
    }

    private void initViews() {
        // Inflation must come first, because recyclerView is found in the inflated layout and
        // every following call uses it.
        inflateLayout();
        initPaint();
        recyclerView.setHasHeader(hasHeader);
        recyclerView.setHasSearchHeader(hasSearchHeader);
        recyclerView.setHasFooter(hasFooter);
        recyclerView.setFooterType(footerType);
        // The header, footer and footer-type values are set before this call so the recycler
        // view's own setup can use them.
        recyclerView.initViews();
        recyclerView.setOnScrollPositionListener(this);
        contentLayout = (FrameLayout) findViewById(R.id.pull_to_refresh_layout);
        listTopShadow = (ImageView) findViewById(R.id.list_top_shadow);
        listBottomShadow = (ImageView) findViewById(R.id.list_bottom_shadow);
        // Both shadows start hidden until the first onScrolled callback decides on them.
        listBottomShadow.setVisibility(View.GONE);
        listTopShadow.setVisibility(View.GONE);
    }

    private void showCommentEmpty() {
        if (commentEmptyLayout == null) {
            ViewStub stub = (ViewStub)findViewById(R.id.viewStubCommentEmptyLayout);
            // ViewStub.inflate removes the stub from the tree, so the cached field is what stops a
            // second lookup here.
            View layerOut = stub.inflate();
            if (layerOut != null) {
                commentEmptyLayout = (RelativeLayout) layerOut.findViewById(R.id.comment_empty_root_layout);
            }
        }

        if (commentEmptyLayout != null) {
            commentEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideCommentEmpty() {
        if (commentEmptyLayout != null) {
            commentEmptyLayout.setVisibility(View.GONE);
        }
    }

    public void setEmptyViewType(int type) {
        // Setting the same type again does nothing.
        if (emptyViewType != type) {
            emptyViewType = type;
            if (emptyLayout != null && emptyLayout.getVisibility() == View.VISIBLE) {
                emptyLayout.setVisibility(View.GONE);
                // Dropping the reference sends the next showEmpty down the branch where the stub
                // is gone, which finds the inflated layout by id and sets the find-more button for
                // the new type. If the layout was on screen, it is re-shown straight away.
                emptyLayout = null;
                showEmpty();
            } else {
                emptyLayout = null;
            }
        }
    }

    public void setFooterType(int footerType) {
        this.footerType = footerType;
        // Forwarded at once, so the recycler view picks up a change made after construction.
        recyclerView.setFooterType(this.footerType);
    }

    private void showLoading() {
        if (loadingLayout == null) {
            ViewStub stub = (ViewStub)findViewById(R.id.viewStubLoadingLayout);
            // The stub is null once it has been inflated, or if the layout has none, so the layout
            // is looked up by id instead.
            if (stub == null) {
                loadingLayout = (RelativeLayout)findViewById(R.id.loading_layout);
                // This early return skips both the visibility change and the status call; a later
                // call finds loadingLayout set and takes the else branch.
                return;
            }
            View layerOut = stub.inflate();
            if (layerOut != null) {
                loadingLayout = (RelativeLayout)layerOut.findViewById(R.id.loading_layout);
                loadingView = (StatefulLoadingView)loadingLayout.findViewById(R.id.statefulLoadingView);
                // Set only once, when the stub is first inflated.
                loadingView.setNeedLoadingDelay(false);
            }
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        if (loadingView != null) {
            loadingView.setStatus(3);
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setStatus(7);
        }
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    private void showError() {
        if (errorLayout == null) {
            ViewStub stub = (ViewStub)findViewById(R.id.viewStubErrorLayout);
            if (stub == null) {
                errorLayout = (ViewGroup) findViewById(R.id.error_layout);
                errorLayout.setVisibility(View.VISIBLE);
                // The latest retry listener is applied on every show, including this lookup path.
                errorLayout.setOnClickListener(retryClickListener);
                return;
            }
            View layerOut = stub.inflate();
            if (layerOut != null) {
                errorLayout = (ViewGroup) layerOut.findViewById(R.id.error_layout);
            }
        } else {
            errorLayout.setVisibility(View.VISIBLE);
        }

        if (errorLayout != null) {
            errorLayout.setOnClickListener(retryClickListener);
        }
    }

    private void hideError() {
        if (errorLayout != null) {
            errorLayout.setVisibility(View.GONE);
        }
    }

    public void showEmpty() {
        if (emptyLayout == null) {
            ViewStub stub = (ViewStub)findViewById(R.id.viewStubEmptyLayout);
            if (stub == null) {
                emptyLayout = (ViewGroup) findViewById(R.id.empty_layout);
                emptyLayout.setVisibility(View.VISIBLE);
                if (findMoreButton != null) {
                    findMoreButton.setVisibility(emptyViewType == 1 ? View.VISIBLE : View.GONE);
                }
                return;
            }
            View layerOut = stub.inflate();
            if (layerOut != null) {
                emptyLayout = (ViewGroup) layerOut.findViewById(R.id.empty_layout);
                emptyImage = (ImageView)layerOut.findViewById(R.id.empty_img);

                emptyTextNotice = (TextView)layerOut.findViewById(R.id.empty_text_notice);
                emptyTextNoticeSecond = (TextView)layerOut.findViewById(R.id.empty_text_notice_second);

                findMoreButton = (RelativeLayout)layerOut.findViewById(R.id.find_more_btn);

                // A freshly inflated layout is visible, so only the button's visibility needs
                // setting here.
                if (emptyViewType == 1) {
                    findMoreButton.setVisibility(View.VISIBLE);
                } else {
                    findMoreButton.setVisibility(View.GONE);
                }
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
        }

        if (emptyTextNotice != null && !StringUtils.isEmpty(emptyNoticeText)) {
            emptyTextNotice.setText(emptyNoticeText);
        }
    }

    public void hideEmpty() {
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    public void setTransparentBg() {
        contentLayout.setBackgroundColor(Color.TRANSPARENT);
        recyclerView.setTransparentBg();
    }

    public PullRefreshRecyclerView getPullToRefreshRecyclerView() {
        return recyclerView;
    }

    public void showCommentEmptyState() {
        // The list is hidden first, and the other overlays are hidden before the comment-empty
        // layout is shown.
        recyclerView.setVisibility(View.GONE);

        hideLoading();
        hideError();
        hideEmpty();
        showCommentEmpty();
    }

    // Shows the layout for the given page state and hides the others
    public void setState2(int state) {
        // 0 shows the list with its footer. 1 hides the list and shows the empty layout. 2 shows
        // the error layout. 3 shows the loading layout. 4 shows the list with its footer hidden
        // and the empty layout shown as well. 5 shows the list with the end footer text. 6 shows
        // the comment-empty layout. Any other value changes no view.
        switch (state) {
            case 0:
                showFootAndRecycler();

                hideLoading();
                hideEmpty();
                hideError();
                hideCommentEmpty();
                break;
            case 1:
                prepareEmptyState();
                showEmpty();

                hideLoading();
                hideError();
                hideCommentEmpty();
                break;
            case 2:
                resetRecycler();
                showError();

                hideEmpty();
                hideLoading();
                hideCommentEmpty();
                break;
            case 3:
                hideRecycler();
                showLoading();

                hideEmpty();
                hideError();
                hideCommentEmpty();
                break;
            case 4:
                showFooterHidden();

                hideLoading();
                showEmpty();
                hideError();
                hideCommentEmpty();
                break;
            case 5:
                showEndFooter();

                hideLoading();
                hideEmpty();
                hideError();
                hideCommentEmpty();
                break;
            case 6:
                showCommentEmptyState();
                break;
        }
        // Recorded for every value, including ones that match no case.
        stateType = state;
    }

    private void showEndFooter() {
        // Footer text comes from the string resource i_am_longly.
        recyclerView.setUserDefinedFootView(context.getResources().getString(R.string.i_am_longly), true);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showFooterHidden() {
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setFootVisibility(false);
    }

    private void resetRecycler() {
        recyclerView.setVisibility(View.GONE);
        recyclerView.hideGirlViewDelayed();
    }

    /**
     * The empty state needs the same preparation as the error state, so this simply delegates.
     */
    private void prepareEmptyState() {
        resetRecycler();
    }

    private void hideRecycler() {
        recyclerView.setVisibility(View.GONE);
    }

    private void showFootAndRecycler() {
        recyclerView.setFootVisibility(true);
        recyclerView.setVisibility(View.VISIBLE);
    }
    public void setRetryButtonClickedListener(View.OnClickListener listener) {
        // Stored so that an error layout inflated later by showError gets the listener as well.
        retryClickListener = listener;
        if (errorLayout != null) {
            errorLayout.setOnClickListener(retryClickListener);
        }
    }

    public int getStateType() {
        return stateType;
    }

    public void setPullListViewTimeTag(String timeTag) {
        recyclerView.setPullTimeTag(timeTag);
    }

    public void setTopShadowVisible(boolean state) {
        // While the shadow is disabled it is forced to GONE whatever the argument says.
        if (!topShadowEnabled) {
            listTopShadow.setVisibility(View.GONE);
            return;
        }
        listTopShadow.setVisibility(state? View.VISIBLE: View.GONE);
    }

    public void setBottomShadowVisible(boolean state) {
        if (!bottomShadowEnabled) {
            listBottomShadow.setVisibility(View.GONE);
            return;
        }
        listBottomShadow.setVisibility(state? View.VISIBLE: View.GONE);
    }

    @Override
    public void onScrollStateChange(ExRecyclerView listView, int scrollState) {

    }

    @Override
    public void onScrolled(ExRecyclerView recyclerView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View v = recyclerView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        // The top shadow shows once the first item has scrolled partly off. Example: first item at
        // top -12 gives a shadow; first item at top 0 hides it.
        if ((firstVisibleItem == 0 && v != null && top < 0) || firstVisibleItem > 0) {
            setTopShadowVisible(true);
        } else {
            setTopShadowVisible(false);
        }

        View lastView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
        // The bottom shadow is hidden only when the last adapter item is on screen and the last
        // child's bottom equals the recycler view's getBottom value; otherwise it is shown.
        if (((firstVisibleItem + visibleItemCount == totalItemCount) && lastView != null && (lastView.getBottom() == recyclerView.getBottom()))) {
            setBottomShadowVisible(false);
        } else {
            setBottomShadowVisible(true);
        }
    }

    protected void drawBorder(Canvas canvas, float height) {
        // Draws a vertical line at x = 0 from the top down to the given height, using the 2-pixel
        // paint set up in initPaint.
        canvas.drawLine(0, 0, 0, height, borderPaint);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The border is drawn after the children so it sits on top of them.
        super.dispatchDraw(canvas);
        if (needLeftBorder) {
            drawBorder(canvas, getMeasuredHeight());
        }
    }

    public ViewGroup getEmptyLayout() {
        // Null until showEmpty first runs, and null again after setEmptyViewType changes the type.
        return emptyLayout;
    }
}
