/*
 * Builds the detail screen for one feed item and keeps it in sync with the server and with praise
 * changes. The constructor inflates the layout, wires the title bar, the comment list, the loading
 * overlay and the bottom buttons, and binds a feed cell as the list header from the list-level
 * item data. It then fetches the detail by feed id. On success it copies the praise and comment
 * fields into the same item object and rebinds the cell on the host handler. Praise results come
 * back through onPraiseChanged, which refreshes both the cell and the bottom icon. A delete event
 * closes the preview, and onDestroy releases the presenter and the bus subscriptions.
 */
package com.velbedex.jinri.module.detail.simple.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.model.Parser;
import com.velbedex.base.network.http.request.MultipartHttpRequest;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.http.request.RequestCallback;
import com.velbedex.jinri.R;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.common.iconfont.IconFont;
import com.velbedex.jinri.module.config.ServerConfigManager;
import com.velbedex.jinri.module.detail.simple.SimpleDetailHost;
import com.velbedex.jinri.module.detail.simple.SimplePageRequest;
import com.velbedex.jinri.module.detail.simple.comment.CommentListAdapter;
import com.velbedex.jinri.module.detail.simple.comment.contract.CommentContract;
import com.velbedex.jinri.module.detail.simple.comment.presenter.CommentListPresenter;
import com.velbedex.jinri.module.detail.simple.comment.data.CommentDataProvider;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.module.detail.simple.comment.replylist.CommentReplyParams;
import com.velbedex.jinri.module.detail.simple.comment.view.BaseCommentView;
import com.velbedex.jinri.module.detail.simple.comment.view.CommentPresenter;
import com.velbedex.jinri.module.detail.simple.comment.view.CommentPresenterImpl;
import com.velbedex.jinri.module.detail.simple.model.RawDetailData;
import com.velbedex.jinri.module.detail.simple.praiselist.PraiseListIntent;
import com.velbedex.jinri.module.detail.video.VideoPreViewActivity;
import com.velbedex.jinri.module.exportedui.BaseActivity;
import com.velbedex.jinri.module.exportedui.ImagePreviewActivity;
import com.velbedex.jinri.module.exportedui.recyclerview.ExRecyclerView;
import com.velbedex.jinri.module.exportedui.recyclerview.PullRefreshRecyclerView;
import com.velbedex.jinri.module.exportedui.recyclerview.PullToRefreshRecyclerLayout;
import com.velbedex.jinri.module.exportedui.view.GalleryPhotoPositon;
import com.velbedex.jinri.module.exportedui.view.StatefulLoadingView;
import com.velbedex.jinri.module.feed.FeedPraiseManager;
import com.velbedex.jinri.module.feed.ShareHelper;
import com.velbedex.jinri.module.feed.data.BaseFeedDataProvider;
import com.velbedex.jinri.module.feed.data.cache.FeedCacheManager;
import com.velbedex.jinri.module.feed.event.DeleteFeedSucEvent;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.model.RawRichMedia;
import com.velbedex.jinri.module.feed.view.FeedItemCallback;
import com.velbedex.jinri.module.feed.view.cell.CellSizes;
import com.velbedex.jinri.module.feed.view.cell.FeedCell;
import com.velbedex.jinri.module.feed.view.cell.GifView;
import com.velbedex.jinri.module.feed.view.cell.PageType;
import com.velbedex.jinri.module.main.LifecycleCallbacks;
import com.velbedex.jinri.module.pojo.Item;
import com.velbedex.jinri.module.share.ShareManager;
import com.velbedex.jinri.module.statistics.server.track.FeedTracker;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.jinri.module.user.activity.UserCenterActivity;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.c.StatusBarUtils;
import com.velbedex.jinri.widget.TitleBar;
import com.velbedex.jinri.thread.ThreadHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Plays four roles at once: the PageContext handed to the comment presenter, the praise listener,
 * the callback for the header feed cell, and a receiver of lifecycle calls from the host.
 */
public class SimplePageView implements PageContext, FeedPraiseManager.PraiseListener, FeedItemCallback, LifecycleCallbacks {
    protected SimpleDetailHost pageContext;
    protected Context context;
    protected Handler handler;
    /**
     * Same object as request.item, so the in-place updates made in onDetailLoaded are also seen
     * through the request and through getFeedCid.
     */
    protected RawFeedItem feedItem;
    /**
     * Stays false until bindFeedCell first creates the header cell; the bottom praise button and
     * shareFeed do nothing while it is false.
     */
    protected boolean cellReady;
    protected String channelId;

    protected FeedPraiseManager praiseController;

    private IconFont praiseIcon;

    private IconFont shareIcon;

    private Button inputButton;

    protected StatefulLoadingView loadingView;

    protected SimplePageRequest request;

    protected FrameLayout contentRoot;

    protected TitleBar titleBar;

    protected RelativeLayout rootLayout;

    protected CommentContract commentPresenter;

    protected BaseCommentView commentView;


    /**
     * Created lazily by the first bindFeedCell call; null means no header has been added to the
     * list yet.
     */
    protected CellSizes feedCell;

    protected PullRefreshRecyclerView listView;

    protected PullToRefreshRecyclerLayout listRootLayout;

    /**
     * Filled by cells through setGifListener and never emptied; every entry is told about every
     * scroll event.
     */
    private List<GifView.ScrollCallback> gifCallbacks = new ArrayList<>();
    protected rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    /**
     * The call order matters. initCommentView sets contentRoot, listView and commentPresenter,
     * which initLoadingView and bindFeedCell use. bindFeedCell calls showContent, which needs
     * loadingView to exist already.
     */
    public SimplePageView(SimpleDetailHost pageContext, SimplePageRequest request) {
        this.pageContext = pageContext;
        this.request = request;
        this.context = pageContext.getActivity();
        this.handler = pageContext.getHandler();
        this.feedItem = request.item;
        this.channelId = request.channelId;
        this.rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.detail_content_view_layout, null, false);


        initTitleBar();
        initCommentView();
        initLoadingView();
        initActionButtons();
        bindFeedCell();

        // The fetch is asynchronous, so until it returns the header shows only the data that came
        // with the request item.
        loadDetail(this.request.item);
        commentPresenter.setRefreshing(false);

        // This page is passed as the listener, so each praise result comes back through
        // onPraiseChanged.
        praiseController = new FeedPraiseManager(context, handler, commentView, this);

        subscribeFeedEvents();

        FeedTracker.trackFeedChannelEvent(FeedTracker.dpAllView, feedItem, channelId);
    }

    protected void initTitleBar() {
        titleBar = (TitleBar) rootLayout.findViewById(R.id.title_bar);
        titleBar.showLeftBtn();
        titleBar.showRightBtn();
        titleBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageContext.exitPreview();
            }
        });
        titleBar.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFeed(false);
            }
        });
        StatusBarUtils.adjustViewPadding(titleBar, context, 0);
    }


    /**
     * The presenter receives this page as its PageContext. The list views are taken from the view
     * that the presenter's UI wrapper owns, so the scroll and retry hooks below act on the same
     * list the presenter fills.
     */
    protected void initCommentView() {
        contentRoot = (FrameLayout) rootLayout.findViewById(R.id.content_root);
        CommentDataProvider dataProvider = new CommentDataProvider(this.request);
        CommentPresenter ui = new CommentPresenterImpl(new BaseCommentView(context));
        commentPresenter = new CommentListPresenter(this, dataProvider, ui);
        this.commentView = ui.getView();
        this.listRootLayout = commentView.getListRootLayout();
        this.listView = commentView.getListView();

        contentRoot.addView(commentView);

        // notify gif views whenever the list scrolls
        listView.setOnScrollPositionListener(new PullRefreshRecyclerView.OnRecyclerScrollListener() {
            @Override
            public void onScrollStateChange(ExRecyclerView recyclerView, int newState) {
                pauseGifs();
            }

            @Override
            public void onScrolled(ExRecyclerView recyclerView, int dx, int dy, int velocityY) {
                pauseGifs();
            }
        });

        //if loading error,reLoad
        listRootLayout.setRetryButtonClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // feedItem is the request item, so the retry asks again for the same feed id.
                loadDetail(feedItem);
            }
        });
    }

    protected void initActionButtons() {
        inputButton = (Button) rootLayout.findViewById(R.id.btn_input);
        praiseIcon = (IconFont) rootLayout.findViewById(R.id.praise);
        shareIcon = (IconFont) rootLayout.findViewById(R.id.share);

        // The initial icon state comes from the list data; later changes arrive through
        // onPraiseChanged.
        updatePraiseIcon(feedItem.hasPraised);
        updateShareIcon();

        praiseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Praising before the header cell exists would act on a page that is not yet
                // shown, so the tap is ignored until cellReady is set.
                if (cellReady) {
                    FeedTracker.trackFeedEvent(FeedTracker.dpPraiseCount, feedItem, channelId);
                    praiseController.praise(v, feedItem, false);
                }
            }
        });

        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedTracker.trackFeedEvent(FeedTracker.dpPraiseCount, feedItem, channelId);
                shareFeed(false);
            }
        });

        inputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The channel id serves as the page name, and the cid falls back to an empty
                // string when the item has no content.
                CommentListAdapter.openPublishComment(context, getName(), getFeedCid(), null, null);
            }
        });
    }

    /**
     * Returns true only when the channel id is "mypub", the item and its user_info are non-null, a
     * user id is logged in, and server config "deleteUserFeed" equals "1". Any failed check
     * returns false after a debug log. For example, channel "mypub" with a logged-in user and a
     * flag of "0" gives false.
     */
    public static boolean needShowDeleteIcon(String channelId, RawFeedItem item) {
        boolean result = false;
        try {
            // A null channelId throws a NullPointerException here, which the catch below turns
            // into false.
            if (!channelId.equals("mypub")) {
                UploadLogger.logDebug("SimplePageManager", "needShowDeleteIcon fail channelid:" + channelId);
                return result;
            }
            if (item == null || item.user_info == null) {
                UploadLogger.logDebug("SimplePageManager", "needShowDeleteIcon fail item:" + item + " user_info:" + (item != null ? item.user_info : ""));
                return result;
            }
            String uid = UserCenterManager.getInstance().getUserId();
            if (TextUtils.isEmpty(uid)) {
                UploadLogger.logDebug("SimplePageManager", "needShowDeleteIcon  uid empty");
                return result;
            }
            String deleteFlag = ServerConfigManager.getInstance().getConfigValue("deleteUserFeed");

            // Comparing from the literal side also covers a null config value, which counts as
            // disabled.
            if (!"1".equals(deleteFlag)) {
                UploadLogger.logDebug("SimplePageManager", " needShowDeleteIcon deleteUserFeed disable:" + deleteFlag);
                return result;
            }
        } catch (Exception e) {
            UploadLogger.logError("SimplePageManager", "needShowDeleteIcon " + e.getMessage(), e);
            return result;
        }
        // Reached only when every check above has passed.
        UploadLogger.logError("SimplePageManager", "needShowDeleteIcon yes!!!! feedid:" + (item != null ? item.feedId : "") + " channelid:" + channelId);
        return true;
    }


    /**
     * Does nothing before the header cell is ready. It requires the context to be a BaseActivity,
     * because the cast fails otherwise.
     */
    protected void shareFeed(boolean isReplyMode) {
        if (cellReady) {
            ShareManager shareManager = ((BaseActivity) context).getShareManager();
            Item item = ShareHelper.buildShareItem(feedItem.share_info);
            ShareHelper.shareFeed(shareManager, feedItem, item, channelId, isReplyMode);
            shareManager.showShareList(context, 118);
        }
    }

    /**
     * The event's contents are not inspected, so every delete event closes this page. Delivery is
     * moved to the main thread because exitPreview works on UI.
     */
    protected void subscribeFeedEvents() {
        subscriptions.add(RxBus.getInstance().toObservable(DeleteFeedSucEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((DeleteFeedSucEvent event) -> {
                    // a feed was deleted, close the preview page
                    pageContext.exitPreview();
                }));
    }

    /**
     * The glyph and the color both follow the praised flag, and the same glyph string is passed
     * for both icon-code arguments.
     */
    protected void updatePraiseIcon(boolean hasPraised) {
        if (hasPraised) {
            String text = context.getResources().getString(R.string.icon_font_praised);
            praiseIcon.setIconCode(text, text);
            praiseIcon.setIconColor(context.getResources().getColor(R.color.select_text_color));
        } else {
            String text = context.getResources().getString(R.string.icon_font_praise);
            praiseIcon.setIconCode(text, text);
            praiseIcon.setIconColor(context.getResources().getColor(R.color.dark_grey_color));

        }
    }

    protected void updateShareIcon() {
        String text = context.getResources().getString(R.string.icon_font_share);
        shareIcon.setIconCode(text, text);
        shareIcon.setIconColor(context.getResources().getColor(R.color.dark_grey_color));
    }


    /**
     * It is added to the FrameLayout after the comment view, so it draws on top until showContent
     * changes its status. A tap on its error layout refetches the detail.
     */
    protected void initLoadingView() {
        loadingView = new StatefulLoadingView(context);
        contentRoot.addView(loadingView);
        loadingView.getOrInitErrorLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetail(request.item);
            }
        });

    }

    /**
     * The caller calls this only with a non-empty data list. Every returned item is prepared, but
     * only the first is used. Its praise list, praise count, praised flag and comment count are
     * copied into the existing feedItem instead of replacing it, so references held by the request
     * and the cell stay valid.
     */
    public void onDetailLoaded(RawDetailData detailData) {
        // prepare feed item data
        for (RawFeedItem item : detailData.data) {
            FeedCacheManager.prepareItem(item);
        }

        RawFeedItem data = detailData.data.get(0);
        feedItem.praise_list = data.praise_list;
        feedItem.praiseCount = data.praiseCount;
        feedItem.hasPraised = data.hasPraised;
        feedItem.comment_count = data.comment_count;

        // Broadcasts the refreshed praise state so other views showing this feed can update.
        FeedPraiseManager.postPraiseEvent(feedItem);
        // rebind the feed cell through the handler
        handler.post(new Runnable() {
            @Override
            public void run() {
                bindFeedCell();
            }
        });

    }

    /**
     * The first call creates the cell, adds it as the list header, resets the comment count to 0,
     * reveals the content and sets cellReady. Later calls only refresh the action bar. Both paths
     * then bind the item at position 0.
     */
    protected void bindFeedCell() {
        if (feedCell == null) {
            feedCell = new CellSizes(context);
            feedCell.setupView(null, this, null);
            View feedView = feedCell.getView();
            listView.addHeaderView(feedView);
            commentPresenter.setCommentCount(0);
            showContent();
            cellReady = true;
        } else {
            feedCell.bindActionBar(feedItem);
        }
        feedCell.bind(feedItem, 0);
    }

    public void showError(String errorMsg) {
    }

    /**
     * The parser logs the raw JSON before parsing it. Only a successful response with at least one
     * data item reaches onDetailLoaded. A success flag with an empty list, a non-detail response,
     * a network error or a cancel all go to showError.
     */
    public void loadDetail(RawFeedItem item) {
        ObjectHttpRequest request = buildRequest(item);
        request.setEnabled(false);
        Parser parser = new Parser() {
            @Override
            public Object parse(String text) throws Exception {
                UploadLogger.logInfo("SimplePageManager", "channel:" + channelId + " resp json:" + text);
                return BaseFeedDataProvider.parseDetailData(text);
            }
        };
        request.setParser(parser);
        RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess(ObjectHttpRequest request, Object response) {
                if (response instanceof RawDetailData) {
                    RawDetailData rawDetailData = (RawDetailData) response;
                    if (rawDetailData.isSuccess() && rawDetailData.data != null && rawDetailData.data.size() > 0) {
                        onDetailLoaded(rawDetailData);
                    } else {
                        showError(rawDetailData.errmsg);
                    }
                } else {
                    showError("response is null");
                }
            }

            @Override
            public void onError(ObjectHttpRequest request, HttpCode code, String errorMsg) {
                showError(errorMsg);
            }

            @Override
            public void onCancel(ObjectHttpRequest request) {
                showError(" request cancel");
            }

        };

        ThreadHelper.sendRequest(request, callback);
    }

    /**
     * The request uses GET with gzip and auth, and carries the feed id as the only URL parameter.
     */
    protected ObjectHttpRequest buildRequest(RawFeedItem item) {
        MultipartHttpRequest request = new MultipartHttpRequest();
        request.setGzip(true);
        request.setNeedAuth(true);
        request.setSort("GET");
        request.setUrl("https://www.server.example/biz_nyg/nyg/getFeedIdsContent");
        request.addUrlParam("feed_id", item.feedId);
        UploadLogger.logInfo("SimplePageManager", "channel:" + channelId + " req url params:" + request.getUrlParams());
        return request;
    }

    public void showContent() {
        this.loadingView.setStatus(0);
    }

    /**
     * Reads request.item rather than the field, and falls back to an empty string when the item or
     * its content is missing.
     */
    public String getFeedCid() {
        RawFeedItem item = this.request.item;
        return item != null && item.feedContent != null ? item.feedContent.cid : "";
    }

    /**
     * Opens the author's user center only when the author is not the logged-in user. It requires
     * user_info to be non-null, because the author comparison dereferences it.
     */
    @Override
    public void onAvatarClick(View v, int position) {
        if (!TextUtils.equals(UserCenterManager.getInstance().getUserId(), getFeedItem().user_info.userId)) {
            Intent intent = new Intent(context, UserCenterActivity.class);
            intent.putExtra("type_center", 0).putExtra("key_user_id", (Serializable) getFeedItem().user_info);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCellClick(View v, int position) {

    }

    @Override
    public void onVideoClick(View view, int position, String srcImageUrl, String feedId, int feedType,
                                 List<RawRichMedia> mediaList, ArrayList<GalleryPhotoPositon> photoPositons) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putString("play_url_key", feedId);
        bundle.putString("start_image_url", srcImageUrl);
        // The list passed in must be an ArrayList, or this cast throws a ClassCastException.
        bundle.putParcelableArrayList("feed_media_list", (ArrayList<? extends Parcelable>) mediaList);
        bundle.putInt("index", feedType);
        bundle.putSerializable("list_item_photo_position", photoPositons);
        intent.setClass(context, VideoPreViewActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The preview item gets a time-based id, and the same image list is put under the view,
     * original and compressed keys. bigIndex selects the image the preview starts on.
     */
    @Override
    public void onImageClick(View view, int position, ArrayList<String> imgs, int bigIndex, String gifUrl,
                                 ArrayList<String> gifList, List<RawRichMedia> mediaList, ArrayList<GalleryPhotoPositon> photoPositons) {

        Item item = new Item();
        item.id = String.valueOf(System.currentTimeMillis());
        item.title = "preview";
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putStringArrayListExtra("com.velbedex.jinri.view_image", imgs);
        intent.putStringArrayListExtra("com.velbedex.jinri.view_orig_image", imgs);
        intent.putStringArrayListExtra("com.velbedex.jinri.view_compress_image", imgs);
        intent.putStringArrayListExtra("com.velbedex.jinri.view_gif_image", gifList);
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.velbedex.jinri.detail", item);
        bundle.putString("com.velbedex_detail_chlid", "timeline");
        bundle.putString("com.velbedex.jinri.newsdetail", item.getTitle());
        bundle.putString("com.velbedex_list_item", "" + position);
        bundle.putString("start_image_url", gifUrl);
        bundle.putParcelableArrayList("feed_media_list", (ArrayList<? extends Parcelable>) mediaList);
        bundle.putInt("index", bigIndex);
        bundle.putSerializable("list_item_photo_position", photoPositons);
        intent.setClass(context, ImagePreviewActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Debounced by isFastClick, but unlike the bottom praise button it is not gated by cellReady,
     * and it uses the two-argument praise call.
     */
    @Override
    public void onCellPraiseClick(View view, FeedCell feedCell, RawFeedItem item, int commentCounter) {
        if (!DisplayUtils.isFastClick()) {
            praiseController.praise(view, item);
        }
    }

    @Override
    public void onPraiseListClick(View view, FeedCell feedCell, RawFeedItem item, int commentCounter) {
        PraiseListIntent.newIntent(this.context, item).launch();
    }

    @Override
    public void onCommentReply(View view, FeedCell feedCell, RawFeedItem item, int commentCounter, CommentItem commentItem) {
    }

    @Override
    public void onCellContentClick(FeedCell feedCell, RawFeedItem item) {
    }

    /**
     * The parameter feedItem hides the field here. share_info is read from this.feedItem, while
     * the parameter is what goes to ShareHelper.shareFeed. There is no cellReady check on this
     * path.
     */
    @Override
    public void onCellShareClick(FeedCell feedCell, RawFeedItem feedItem) {
        ShareManager shareManager = ((BaseActivity) context).getShareManager();
        Item item = ShareHelper.buildShareItem(this.feedItem.share_info);

        ShareHelper.shareFeed(shareManager, feedItem, item, channelId);

        shareManager.showShareList(context, 118);
    }

    @Override
    public PageType getPageType() {
        return PageType.DETAIL_CONTENT_CELL;
    }

    /**
     * The page holds a single item, so the position is ignored.
     */
    @Override
    public Object getItem(int position) {
        return feedItem;
    }

    @Override
    public int getCount() {
        return 0;
    }

    /**
     * Callbacks are appended without a duplicate check, so one registered twice is notified twice
     * per scroll.
     */
    @Override
    public void setGifListener(GifView.ScrollCallback callback) {
        gifCallbacks.add(callback);
    }

    protected void pauseGifs() {
        for (GifView.ScrollCallback gif : gifCallbacks) {
            gif.onScroll();
        }
    }

    public View getRootLayout() {
        return rootLayout;
    }

    @Override
    public Activity getActivity() {
        return pageContext.getActivity();
    }

    @Override
    public Handler getHandler() {
        return pageContext.getHandler();
    }

    @Override
    public SimplePageRequest getPageRequest() {
        return request;
    }

    /**
     * This page never runs in reply mode, so PageContext users get null reply params and false
     * from isReplyMode.
     */
    @Override
    public CommentReplyParams getReplyList() {
        return null;
    }

    @Override
    public boolean isReplyMode() {
        return false;
    }


    public RawFeedItem getFeedItem() {
        return feedItem;
    }


    /**
     * The channel id doubles as the page name, which is also the name passed when opening the
     * comment editor.
     */
    @Override
    public String getName() {
        return channelId;
    }


    @Override
    public void onResume() {

    }


    @Override
    public void onPause() {

    }


    /**
     * The presenter check guards against a null presenter, and the subscription check skips
     * unsubscribing a composite that is already unsubscribed.
     */
    @Override
    public void onDestroy() {
        if (this.commentPresenter != null) {
            this.commentPresenter.onDestroy();
        }
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
    }


    /**
     * The cell's action bar is refreshed only if the header exists. The bottom icon is always
     * refreshed, and the event is broadcast again so other views showing the feed stay in step.
     */
    @Override
    public void onPraiseChanged(RawFeedItem item) {
        if (feedCell != null) {
            feedCell.bindActionBar(item);
        }
        updatePraiseIcon(item.hasPraised);

        FeedPraiseManager.postPraiseEvent(item);
    }
}
