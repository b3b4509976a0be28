/*
 * Shows up to nine media items of a feed entry as a grid and plays their animated items one at a
 * time. setup builds a fixed set of nine RichMediaView children, stacked vertically for the detail
 * page or as three rows of three otherwise, and setData then sizes, fills, shows or hides them for
 * the current list, so setup must run first. Every child is also kept in mediaViews in creation
 * order, and that list drives GIF playback: onScroll decides whether the block is on screen,
 * playNext hands playback to the next playing view, and onStop2 moves the chain on. Clicks turn
 * the list and the children's on-screen positions into a video or gallery request to the listener.
 */
package com.velbedex.jinri.module.feed.view.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velbedex.jinri.job.cache.BitmapCache;
import com.velbedex.jinri.job.image.CenteredBitmapDrawable;
import com.velbedex.jinri.module.exportedui.view.GalleryPhotoPositon;
import com.velbedex.jinri.module.feed.model.RawRichMedia;
import com.velbedex.jinri.module.feed.view.FeedItemCallback;
import com.velbedex.jinri.module.feed.view.FeedMediaCallback;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class GridImageComponent extends LinearLayout implements GifView.GifStateListener, GifView.ScrollCallback {

    /**
     * Spacing in pixels, computed once when the class loads: smallGap separates grid cells and
     * rows, largeGap separates stacked images on the detail page.
     */
    private static int smallGap = DisplayUtils.dpToPx(2.5f);
    private static int largeGap = DisplayUtils.dpToPx(10f);
    private Context context;

    private LinearLayout firstRow;
    private LinearLayout secondRow;
    private LinearLayout thirdRow;
    /**
     * Width the grid must fit into, set by setData; cell sizes are derived from it after
     * subtracting the gaps between cells.
     */
    private int containerWidth;
    private int screenWidth = 0;

    protected LinearLayout containerLayout;
    protected List<RawRichMedia> mediaList;
    protected CenteredBitmapDrawable imageLoader;
    protected int position;
    protected FeedMediaCallback listener;
    /**
     * Playback state: attached and inScreen come from the attach callbacks and onScroll, busy is
     * true while one view holds playback until onStop2 clears it, and reset clears them all.
     */
    private boolean attached = false;
    private boolean inScreen = false;
    private boolean autoPlay = true;
    /**
     * Index into mediaViews of the view last handed playback; -1 means none, so the next search
     * starts at index 0.
     */
    private int playingIndex = -1;
    private RichMediaView playingView;
    private boolean busy = false;
    protected boolean canPlay = true;

    /**
     * All nine children in creation order; playback indexes this list, not the media list, so with
     * four images the second-row views sit at indexes 3 and 4.
     */
    private List<RichMediaView> mediaViews = new ArrayList<RichMediaView>();

    public GridImageComponent(Context context) {
        super(context);
        init(context);
    }

    public GridImageComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GridImageComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }

    /**
     * Must be called once before setData. The listener given here decides which structure is
     * built, while setData picks its layout with the listener it receives, so both should report
     * the same page type.
     */
    public void setup(FeedMediaCallback listener) {
        this.containerLayout = this;
        this.listener = listener;
        // One drawable helper is shared by every child through setData.
        this.imageLoader = new CenteredBitmapDrawable(null, BitmapCache.getDefaultLogoBgColor());
        screenWidth = DisplayUtils.getScreenWidth(Application.getInstance());
        setOrientation(LinearLayout.VERTICAL);

        if (isDetailPage()) {
            buildDetailGrid();
        } else {
            buildFeedRows();
        }
    }

    private void buildDetailGrid() {
        // Nine children for the detail page, one per image, each below the previous with largeGap
        // between them.
        for (int i = 0; i < 9; ++i) {
            RichMediaView view = new RichMediaView(context);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (i != 0) params.topMargin = largeGap;
            addMediaView(view);
            containerLayout.addView(view, params);
        }
    }

    /**
     * Three rows of three, so any count from one to nine can be shown by hiding the rest.
     */
    protected void buildFeedRows() {
        firstRow = createRow(0);
        secondRow = createRow(1);
        thirdRow = createRow(2);
        containerLayout.addView(firstRow);
        containerLayout.addView(secondRow);
        containerLayout.addView(thirdRow);
    }

    /**
     * i is the row number; only rows after the first get a top margin and only cells after the
     * first get a left margin, so no gap sits on the outer edge.
     */
    protected LinearLayout createRow(int i) {
        LinearLayout row = new LinearLayout(this.context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int j = 0; j < 3; ++j) {
            RichMediaView view = new RichMediaView(this.context);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (j != 0) params.leftMargin = smallGap;
            addMediaView(view);
            row.addView(view, params);
        }
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (i != 0) params.topMargin = smallGap;
        row.setLayoutParams(params);
        return row;
    }

    /**
     * Only a FeedItemCallback reporting DETAIL_CONTENT_CELL selects the detail layout; any other
     * listener, including null, gets the feed grid.
     */
    private boolean isDetailPage() {
        return (listener instanceof FeedItemCallback) && ((FeedItemCallback) listener).getPageType() == PageType.DETAIL_CONTENT_CELL;
    }

    /**
     * Chooses a layout by list size and passes the int type unchanged to each child's setData. A
     * null or empty list hides the whole component, but the listener must still be non-null, since
     * it is registered as GIF listener at the end.
     */
    public void setData(List<RawRichMedia> mediaList, FeedMediaCallback listener, int pos, int containerWidth) {
        this.mediaList = mediaList;
        this.listener = listener;
        this.position = pos;
        this.containerWidth = containerWidth;

        if (mediaList != null && mediaList.size() > 0) {
            setVisibility(VISIBLE);
            if (isDetailPage()) {
                layoutDetailImages(mediaList);
            } else {
                int variation = mediaList.size();
                if (variation == 1) {
                    layoutOneImage(mediaList, 1);
                } else if (variation == 2) {
                    layoutTwoImages(mediaList, 2);
                } else if (variation == 3) {
                    layoutThreeImages(mediaList, 3);
                } else if (variation == 4) {
                    layoutFourImages(mediaList, 4);
                } else {
                    // Five to nine images share one three-column layout; longer lists are cut to
                    // nine inside it.
                    layoutFiveOrMoreImages(mediaList, 5);
                }
            }
        } else {
            setVisibility(GONE);
        }
        listener.setGifListener(this);
    }

    /**
     * Each image gets the full content width and a height that keeps its showWidth to showHeight
     * ratio: for width 1000 and an 800 by 600 image, 1000 / 800 * 600 = 750. Children past the
     * list size are hidden so a shorter list after a longer one leaves no stale images.
     */
    protected void layoutDetailImages(List<RawRichMedia> list) {
        int count = Math.min(9, list.size());
        for (int i = 0; i < count; ++i) {
            RawRichMedia bean = list.get(i);
            RichMediaView view = (RichMediaView) containerLayout.getChildAt(i);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            int width = CellSizes.sContentWidth;
            int height = (int) ((float) width / bean.showWidth * bean.showHeight);
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
            view.setVisibility(VISIBLE);
            view.setData(bean, 6, imageLoader, listener, this);
            bindClickListener(view, list, i);
        }
        for (int i = count; i < 9; ++i) {
            View view = containerLayout.getChildAt(i);
            view.setVisibility(GONE);
        }
    }

    /**
     * Only the first cell of the first row is shown; its size is left as its layout params already
     * hold it, which start as WRAP_CONTENT.
     */
    protected void layoutOneImage(List<RawRichMedia> mediaList, int type) {
        RawRichMedia bean = mediaList.get(0);
        firstRow.setVisibility(VISIBLE);
        secondRow.setVisibility(GONE);
        thirdRow.setVisibility(GONE);
        for (int j = 1; j < firstRow.getChildCount(); ++j) {
            firstRow.getChildAt(j).setVisibility(GONE);
        }
        int count = 1;
        for (int i = 0; i < count; ++i) {
            RichMediaView imageStackView = (RichMediaView) firstRow.getChildAt(i);
            LayoutParams params = (LayoutParams) imageStackView.getLayoutParams();
            imageStackView.setLayoutParams(params);
            imageStackView.setVisibility(VISIBLE);
            imageStackView.setData(bean, type, imageLoader, listener, this);
            bindClickListener(imageStackView, mediaList, i);
        }
    }

    protected void layoutTwoImages(List<RawRichMedia> mediaList, int type) {
        firstRow.setVisibility(VISIBLE);
        secondRow.setVisibility(GONE);
        thirdRow.setVisibility(GONE);
        for (int j = 2; j < firstRow.getChildCount(); ++j) {
            firstRow.getChildAt(j).setVisibility(GONE);
        }
        // Two square cells share the width minus one gap; with containerWidth 1000 and a 5 pixel
        // gap each cell is 995 / 2 = 497 pixels.
        int maxWidth = containerWidth - smallGap;
        int count = 2;
        for (int i = 0; i < count; ++i) {
            RawRichMedia bean = mediaList.get(i);
            RichMediaView imageStackView = (RichMediaView) firstRow.getChildAt(i);
            LayoutParams params = (LayoutParams) imageStackView.getLayoutParams();
            params.width = maxWidth / 2;
            params.height = maxWidth / 2;
            imageStackView.setLayoutParams(params);
            imageStackView.setVisibility(VISIBLE);
            imageStackView.setData(bean, type, imageLoader, listener, this);
            bindClickListener(imageStackView, mediaList, i);
        }
    }

    protected void layoutThreeImages(List<RawRichMedia> mediaList, int type) {
        firstRow.setVisibility(VISIBLE);
        secondRow.setVisibility(GONE);
        thirdRow.setVisibility(GONE);
        // Three cells share the width minus two gaps: (1000 - 10) / 3 = 330 pixels for the same
        // example. Every cell of the row is used, so none is hidden.
        int maxWidth = containerWidth - smallGap * 2;
        int count = 3;
        for (int i = 0; i < count; ++i) {
            RawRichMedia bean = mediaList.get(i);
            RichMediaView imageStackView = (RichMediaView) firstRow.getChildAt(i);
            LayoutParams params = (LayoutParams) imageStackView.getLayoutParams();
            params.width = maxWidth / 3;
            params.height = maxWidth / 3;
            imageStackView.setLayoutParams(params);
            imageStackView.setVisibility(VISIBLE);
            imageStackView.setData(bean, type, imageLoader, listener, this);
            bindClickListener(imageStackView, mediaList, i);
        }
    }

    protected void layoutFourImages(List<RawRichMedia> mediaList, int type) {
        firstRow.setVisibility(VISIBLE);
        secondRow.setVisibility(VISIBLE);
        thirdRow.setVisibility(GONE);
        for (int j = 2; j < firstRow.getChildCount(); ++j) {
            firstRow.getChildAt(j).setVisibility(GONE);
        }
        for (int j = 2; j < secondRow.getChildCount(); ++j) {
            secondRow.getChildAt(j).setVisibility(GONE);
        }
        int maxWidth = containerWidth - smallGap;
        int count = 4;
        for (int i = 0; i < count; ++i) {
            RawRichMedia bean = mediaList.get(i);
            // Two per row: items 0 and 1 fill the first row, items 2 and 3 take cells 0 and 1 of
            // the second row, whose third cell is hidden above.
            LinearLayout row = i < 2 ? firstRow : secondRow;
            RichMediaView imageStackView = (RichMediaView) row.getChildAt(i % 2);
            LayoutParams params = (LayoutParams) imageStackView.getLayoutParams();
            params.width = maxWidth / 2;
            params.height = maxWidth / 2;
            imageStackView.setLayoutParams(params);
            imageStackView.setVisibility(VISIBLE);
            imageStackView.setData(bean, type, imageLoader, listener, this);
            bindClickListener(imageStackView, mediaList, i);
        }
    }

    /**
     * Fills cells row by row, three per row, after capping the count at nine.
     */
    protected void layoutFiveOrMoreImages(List<RawRichMedia> mediaList, int type) {
        int size = mediaList.size();
        size = Math.min(size, 9);
        firstRow.setVisibility(VISIBLE);
        secondRow.setVisibility(VISIBLE);
        // With five items the second row shows only two cells; for six or more, every cell the
        // loop below reaches is made visible by it.
        if (size == 5) {
            for (int j = 2; j < secondRow.getChildCount(); ++j) {
                secondRow.getChildAt(j).setVisibility(GONE);
            }
        }
        if (size > 6) {
            if (size < 9) {
                // size - 6 items go in the third row, so cells from that index on are hidden; for
                // size 7 only cell 0 stays.
                for (int j = size - 6; j < thirdRow.getChildCount(); ++j) {
                    thirdRow.getChildAt(j).setVisibility(GONE);
                }
            }
            thirdRow.setVisibility(VISIBLE);
        } else {
            thirdRow.setVisibility(GONE);
        }
        int maxWidth = containerWidth - smallGap * 2;
        int count = size;
        for (int i = 0; i < count; ++i) {
            RawRichMedia bean = mediaList.get(i);
            // Item i goes to row i / 3 and column i % 3, e.g. item 7 to the third row, second
            // cell.
            LinearLayout row = i < 3 ? firstRow : (i < 6 ? secondRow : thirdRow);
            RichMediaView imageStackView = (RichMediaView) row.getChildAt(i % 3);
            LayoutParams params = (LayoutParams) imageStackView.getLayoutParams();
            params.width = maxWidth / 3;
            params.height = maxWidth / 3;
            imageStackView.setLayoutParams(params);
            imageStackView.setVisibility(VISIBLE);
            imageStackView.setData(bean, type, imageLoader, listener, this);
            bindClickListener(imageStackView, mediaList, i);
        }
    }

    /**
     * The click reads listener and position when it fires, so it reports whatever setData set
     * last. Videos go straight to onVideoClick with the full list; any other type opens the
     * gallery with videos removed.
     */
    protected void bindClickListener(final RichMediaView view, final List<RawRichMedia> list, final int index) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Positions of visible children in row order, which lines up with list order
                    // for each layout above.
                    ArrayList<GalleryPhotoPositon> positions = collectVisibleItems();
                    RawRichMedia bean = list.get(index);
                    if ("video".equals(bean.type)) {
                        String coverUrl = bean.head_img;
                        String videoUrl = bean.file;
                        listener.onVideoClick(view, position, coverUrl, videoUrl, index, list, positions);
                    } else {
                        ArrayList<String> urls = new ArrayList<String>();
                        ArrayList<String> gifUrls = new ArrayList<String>();
                        List<RawRichMedia> mediaList = new ArrayList<RawRichMedia>();
                        int clickIndex = index;
                        int removed = 0;
                        int i = -1;
                        // videos are left out of the gallery, so their positions are dropped and the clicked index shifts
                        for (RawRichMedia mediaItem : list) {
                            i++;
                            String type = mediaItem.type;
                            // Pictures supply their file, gifs supply gifHeadImg as still image
                            // and file as animation; other non-video types keep empty strings so
                            // the three lists stay the same length.
                            String url = "";
                            if ("picture".equals(type)) {
                                url = mediaItem.file;
                            }
                            String gifUrl = "";
                            if ("gif".equals(type)) {
                                url = mediaItem.gifHeadImg;
                                gifUrl = mediaItem.file;
                            }
                            if ("video".equals(type)) {
                                // Each video before the clicked item moves the gallery index down
                                // by one; with picture, video, picture and the third clicked,
                                // clickIndex ends at 1.
                                if (index > i) {
                                    clickIndex--;
                                }
                                // i - removed is the video's place in the already shortened
                                // positions list; the bound check skips removal when fewer
                                // positions than items were collected.
                                if (i - removed < positions.size()) {
                                    positions.remove(i - removed);
                                    removed++;
                                }
                                continue;
                            }
                            mediaList.add(mediaItem);
                            urls.add(url);
                            gifUrls.add(gifUrl);
                        }
                        listener.onImageClick(view, position, urls, clickIndex, view.getImageUrl(), gifUrls, mediaList, positions);
                    }
                }
            }
        });
    }

    /**
     * Records each child through GalleryPhotoPositon.create with 0 and the screen width, checking
     * the child's own visibility rather than its row's.
     */
    protected ArrayList<GalleryPhotoPositon> collectVisibleItems() {
        ArrayList<GalleryPhotoPositon> positions = new ArrayList<GalleryPhotoPositon>();
        if (isDetailPage()) {
            for (int i = 0; i < containerLayout.getChildCount(); ++i) {
                View child = containerLayout.getChildAt(i);
                if (child.getVisibility() == VISIBLE) {
                    positions.add(GalleryPhotoPositon.create(child, 0, screenWidth));
                }
            }
        } else {
            for (int j = 0; j < firstRow.getChildCount(); ++j) {
                View child = firstRow.getChildAt(j);
                if (child.getVisibility() == VISIBLE) {
                    positions.add(GalleryPhotoPositon.create(child, 0, screenWidth));
                }
            }
            for (int j = 0; j < secondRow.getChildCount(); ++j) {
                View child = secondRow.getChildAt(j);
                if (child.getVisibility() == VISIBLE) {
                    positions.add(GalleryPhotoPositon.create(child, 0, screenWidth));
                }
            }
            for (int j = 0; j < thirdRow.getChildCount(); ++j) {
                View child = thirdRow.getChildAt(j);
                if (child.getVisibility() == VISIBLE) {
                    positions.add(GalleryPhotoPositon.create(child, 0, screenWidth));
                }
            }
        }
        return positions;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching clears playback state so a late scroll cannot start GIFs in a view that has
        // left the window.
        reset();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        reset();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        // Reattaching only restores attached; inScreen stays false from reset until the next
        // onScroll measures the position.
        this.attached = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
    }

    /**
     * Leaves playingView and the children untouched; the next search starts again from index 0.
     */
    public void reset() {
        this.attached = false;
        this.busy = false;
        this.canPlay = true;
        this.playingIndex = -1;
        this.inScreen = false;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onScroll() {
        if (attached) {
            int[] location = new int[2];
            getLocationInWindow(location);
            // Counted off screen only when the bottom passes GifView.screenHeight while the top is
            // still below GifView.listTopOffset; a block cut off at the top still counts as on
            // screen.
            if ((location[1] + getMeasuredHeight() > GifView.screenHeight) && (location[1] > GifView.listTopOffset)) {
                inScreen = false;
            } else {
                inScreen = true;
            }
            playIfReady();
        }
    }

    public void addMediaView(RichMediaView view) {
        if (view != null) mediaViews.add(view);
    }

    /**
     * Starts nothing while a view holds playback, while off screen, or when autoPlay is off;
     * otherwise playNext chooses the view.
     */
    protected void playIfReady() {
        if (busy) return;
        if (!inScreen) return;
        if (!autoPlay) return;
        playNext();
    }

    /**
     * Searches forward from the current index for a visible view that reports isPlaying, hands it
     * playback with playAt, then searches again from there and resumes the next such view if it
     * differs.
     */
    protected void playNext() {
        if (!canPlay) return;
        if (!inScreen) return;
        playingIndex = findPlayableIndex(playingIndex);
        if ((playingIndex >= 0) && (playingIndex < mediaViews.size())) {
            playAt(playingIndex);
        }
        int nextIndex = findPlayableIndex(playingIndex);
        if (nextIndex != playingIndex) {
            this.mediaViews.get(nextIndex).resumeGif();
        }
    }

    /**
     * Sets busy so scrolling cannot start another view until onStop2 clears it, and lets the
     * chosen view display before pausing its GIF.
     */
    protected void playAt(int i) {
        if (i == -1) return;
        busy = true;
        playingView = mediaViews.get(i);
        playingIndex = i;
        playingView.setAllowDisplay(true);
        playingView.pauseGif();
    }

    /**
     * Walks every view once, starting just after start and wrapping: with nine views and start 7
     * it checks 8, then 0 up to 7. Start -1 begins at 0. Returns -1 when no visible view is
     * playing.
     */
    protected int findPlayableIndex(int start) {
        int size = this.mediaViews.size();
        for (int i = 0; i < mediaViews.size(); ++i) {
            int count = i + start + 1;
            int pos = count % size;
            RichMediaView view = this.mediaViews.get(pos);
            if ((view.getVisibility() == VISIBLE) && view.isPlaying()) {
                return pos;
            }
        }
        return -1;
    }

    @Override
    public void onStop2(GifView view) {
        if (playingView != null && playingView.getPicShowType() != 1) {
            playingView.setAllowDisplay(false);
        }
        busy = false;
        post(new Runnable() {
            @Override
            public void run() {
                playNext();
            }
        });
    }

    @Override
    public void onStart(GifView view) {
        // Hides the flag of the view that was handed playback once its GIF starts.
        if (playingView != null) {
            playingView.hideFlag();
        }
    }
}
