/*
 * Binds one feed item to a cell layout that serves both the feed list and the content detail page.
 * bind() fills the header, title, image grid, hot comments and action bar, then sets click
 * handlers, the divider line and an exposure report. The listener's page type and name decide
 * which variant is shown. initViews must have filled the view fields before bind runs, and each
 * later bind on the same cell resets every part it touches. Inside the header, the heat icons are
 * bound before the delete and subscribe controls, because either control can hide the heat group
 * again.
 */
package com.velbedex.jinri.module.feed.view.cell;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.velbedex.fresco.drawee.generic.RoundingParams;
import com.velbedex.jinri.R;
import com.velbedex.jinri.job.cache.BitmapCache;
import com.velbedex.jinri.job.image.AsyncImageBroderView;
import com.velbedex.jinri.job.image.ImageRequestBuilder2;
import com.velbedex.jinri.module.common.iconfont.IconFont;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.module.detail.simple.page.SimplePageView;
import com.velbedex.jinri.module.feed.FeedDeleteManager;
import com.velbedex.jinri.module.feed.model.RawFeedContent;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.model.RawRichMedia;
import com.velbedex.jinri.module.feed.view.FeedItemCallback;
import com.velbedex.jinri.module.feed.view.RankNumTextView;
import com.velbedex.jinri.module.main.MainActivity;
import com.velbedex.jinri.module.statistics.server.track.TimelineTracker;
import com.velbedex.jinri.module.subscribe.view.SubscribeTextView;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.jinri.module.user.dialog.LogoutDialog;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

public class CellSizes extends BaseFeedCell {
    /**
     * Width in pixels for the image grid: the screen width less 30dp. On a 1080px screen at
     * density 3 this is 1080 - 90 = 990.
     */
    public static int sContentWidth;
    /**
     * Thirty percent of the screen width, truncated. A 1080px screen gives 324.
     */
    public static int sThumbWidth;
    public ImageView hotIcon1;
    public LinearLayout hotGroup;
    public ImageView hotIcon2;
    public ImageView hotIcon3;
    public TextView userName;
    public TextView pubTime;
    public IconFont deleteIcon;
    public SubscribeTextView subscribeButton;
    public AsyncImageBroderView userIcon;
    public RankNumTextView rankView;
    public LinearLayout root;
    protected LinearLayout contentRoot;
    protected TextView abstractView;
    protected CellPraiseComponent praiseBar;
    protected CellFunctionBar functionBar;
    protected GridImageComponent imageComponent;
    protected HotCommentComponent hotCommentComponent;
    protected BitmapDrawable womanAvatar;
    protected BitmapDrawable manAvatar;
    private View dividerLine;
    private View dividerLineTop;
    static {
        // Both widths are computed once, when the class loads, from the screen size reported at
        // that moment.
        sContentWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dp2px(30);
        sThumbWidth = (int) (DisplayUtils.getScreenWidth() * 0.3);
    }
    public CellSizes(Context context){
        super(context);

    }

    /**
     * Shared pattern used by parseTime. Input must match it exactly, and it is read in the
     * device's default time zone.
     */
    static SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    protected void initViews(){
        // Looks up every child view once, so that each bind only updates content and visibility.
        root = (LinearLayout)view.findViewById(R.id.root);
        userIcon = (AsyncImageBroderView)view.findViewById(R.id.user_icon);
        userName = (TextView)view.findViewById(R.id.user_name);
        pubTime = (TextView) view.findViewById(R.id.pub_time);
        hotGroup = (LinearLayout) view.findViewById(R.id.hot_group);
        hotIcon1 = (ImageView) view.findViewById(R.id.hot_icon1);
        hotIcon2 = (ImageView) view.findViewById(R.id.hot_icon2);
        hotIcon3 = (ImageView) view.findViewById(R.id.hot_icon3);
        deleteIcon = (IconFont) view.findViewById(R.id.delete);
        subscribeButton = (SubscribeTextView) view.findViewById(R.id.subscribe_btn);
        rankView = (RankNumTextView) view.findViewById(R.id.rank);
        contentRoot = (LinearLayout)view.findViewById(R.id.content_root);
        abstractView = (TextView)view.findViewById(R.id.abstract_content);
        imageComponent = (GridImageComponent) view.findViewById(R.id.image_component);
        // The image grid gets the listener here, before any bind calls setData on it.
        imageComponent.setup(listener);
        hotCommentComponent = (HotCommentComponent) view.findViewById(R.id.hot_comment_root);
        functionBar = (CellFunctionBar)view.findViewById(R.id.cell_action_bar);
        praiseBar = (CellPraiseComponent) view.findViewById(R.id.cell_praise_bar);
        dividerLine = view.findViewById(R.id.divider_line);
        // The top divider is looked up and shown only on the detail page. On other pages
        // dividerLineTop stays null.
        if(listener != null && listener.getPageType() == PageType.DETAIL_CONTENT_CELL){
            dividerLineTop = view.findViewById(R.id.divider_line_top);
            dividerLineTop.setVisibility(View.VISIBLE);
        }

        Resources res = context.getResources();
        // Placeholder avatars are built once per cell from cached bitmaps. bindUserInfo then picks
        // one of them for each item.
        womanAvatar = new BitmapDrawable(res, BitmapCache.getBitmap(R.drawable.default_comment_user_woman_icon));
        manAvatar = new BitmapDrawable(res, BitmapCache.getBitmap(R.drawable.default_comment_user_man_icon));
    }

    @Override
    public int getLayoutId(){
        return R.layout.feed_cell_layout;
    }

    @Override
    public void bind(RawFeedItem item,int position) {
        // The base binding runs first. Several steps below read the inherited position field
        // rather than the parameter.
        super.bind(item, position);
        bindHeader(item);
        bindTitle(item);
        bindImages(item);
        bindHotComments(item);
        bindActionBar(item);
        bindClickListeners(item);
        updateDividerLine();
        // Reports an exposure on every bind, so binding the same item again reports it again.
        reportExposure(item);
    }

    protected void reportExposure(RawFeedItem item) {
        TimelineTracker.trackFeedItemExposure(item, listener.getName());
    }

    protected void bindHeader(RawFeedItem item){
        bindUserInfo(item);
        bindPubTime(item);
        bindHotIcons(item);
        bindDeleteIcon(item);
        bindSubscribe(item);
        bindRank(item);
    }

    protected void bindUserInfo(RawFeedItem item){
        String uName ="";
        String uIcon="";
        // The male placeholder is the fallback when there is no user info. The name and avatar URL
        // stay empty in that case.
        BitmapDrawable defaultDrawable = manAvatar;
        if(item != null && item.user_info != null){
            uName = item.user_info.nick_name;
            uIcon = item.user_info.header;
            String uSex = item.user_info.sex;
            // Only sex "1" or "0" keeps the male placeholder. Any other value, including null,
            // selects the female one.
            if("1".equals(uSex) || "0".equals(uSex)){
                defaultDrawable = manAvatar;
            }else{
                defaultDrawable = womanAvatar;
            }
        }
        // Loads the avatar as a circle with no fade-in, showing the chosen placeholder until the
        // image arrives.
        userIcon.setUrl(ImageRequestBuilder2.forFirstFrame(uIcon, defaultDrawable, null, -1).setAnimated(false)
                .setRoundingParams(RoundingParams.asCircle()).setFadeDuration(0).build2());

        userName.setText(uName);
    }


    private boolean isDetailContentCell(){
        // Returns false when the listener is null or is not a FeedItemCallback, because instanceof
        // fails in both cases.
        return (listener instanceof FeedItemCallback) && (listener.getPageType() == PageType.DETAIL_CONTENT_CELL);
    }

    //时间转化
    public static long parseTime(String time){
        try {
            Date date= dateFormat.parse(time);
            return date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Every path sets the visibility of pubTime, so a time shown by an earlier bind of this cell
     * never carries over.
     */
    protected void bindPubTime(RawFeedItem item){
        if(item != null && item.feedContent != null){
            RawFeedContent rawFeedContent = item.feedContent;
            if(!StringUtils.isEmpty(rawFeedContent.pub_time)){
                long rawTs = parseTime(rawFeedContent.pub_time);
                if(rawTs > 0){
                    long currentTs = System.currentTimeMillis();
                    //三天内发布的文章显示发布时间
                    if(rawTs + 3 * 24 * 60 * 60 * 1000l > currentTs){
                        String pubTimeStr = StringUtils.formatRelativeTimeShort(rawTs);
                        pubTime.setText(pubTimeStr);
                        pubTime.setVisibility(View.VISIBLE);
                    }else{
                        //这里不显示发布时间
                        pubTime.setVisibility(View.GONE);
                    }
                }else{
                    pubTime.setVisibility(View.GONE);
                }
            }else{
                pubTime.setVisibility(View.GONE);
            }
        }else{
            pubTime.setVisibility(View.GONE);
        }

    }

    protected void bindDeleteIcon(final RawFeedItem item){
        // The delete icon appears only outside the detail page, and only when SimplePageView
        // allows it for this feed name and item.
        boolean isDeleteShown = (!isDetailContentCell() && SimplePageView.needShowDeleteIcon(listener.getName(),item));
        if(isDeleteShown){
            // The delete icon takes the place of the heat icons. This runs after bindHotIcons, so
            // the heat icons stay hidden.
            hotGroup.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.VISIBLE);
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation first. Only onConfirm deletes, passing the item
                    // captured at bind time and the listener's feed name, and cancelling does
                    // nothing.
                    MainActivity.showDialog(MainActivity.createDialog(context, "提示",
                            "确定删除发表的内容?", new LogoutDialog.LogoutListener() {
                                @Override
                                public void onConfirm() {
                                    //删除这个item
                                    FeedDeleteManager.getInstance().deleteFeed(item, listener.getName());
                                }

                                @Override
                                public void onCancel() {

                                }
                            }));
                }
            });
        }else{
            deleteIcon.setVisibility(View.GONE);
        }
    }

    protected void bindHotIcons(RawFeedItem item) {
        RawFeedContent feedContent = item.feedContent;
        if(feedContent != null && !TextUtils.isEmpty(feedContent.hot)) {
            // The hot value sets how many flame icons show, capped at three. "2" shows the first
            // two, "5" shows all three, and zero or a negative value hides the group.
            final int hotCount = StringUtils.parseIntOrZero(feedContent.hot);
            if (hotCount <= 0) {
                hotGroup.setVisibility(View.GONE);
            } else if (hotCount == 1) {
                hotGroup.setVisibility(View.VISIBLE);
                hotIcon1.setVisibility(View.VISIBLE);
                hotIcon2.setVisibility(View.GONE);
                hotIcon3.setVisibility(View.GONE);
            } else if (hotCount == 2) {
                hotGroup.setVisibility(View.VISIBLE);
                hotIcon1.setVisibility(View.VISIBLE);
                hotIcon2.setVisibility(View.VISIBLE);
                hotIcon3.setVisibility(View.GONE);
            } else if (hotCount >= 3) {
                hotGroup.setVisibility(View.VISIBLE);
                hotIcon1.setVisibility(View.VISIBLE);
                hotIcon2.setVisibility(View.VISIBLE);
                hotIcon3.setVisibility(View.VISIBLE);
            }
        }else{
            hotGroup.setVisibility(View.GONE);
        }
    }

    protected void bindSubscribe(RawFeedItem item){
        if(item != null && item.feedContent != null ) {
            //仅在详情页且不是自己发布的内容时显示
            boolean show = item.user_info != null && !isSelf(item) && (isDetailContentCell()) && !SimplePageView.needShowDeleteIcon(listener.getName(), item);
            if (subscribeButton != null && show) {
                subscribeButton.setVisibility(View.VISIBLE);
                // The subscribe button also replaces the heat icons, overriding what bindHotIcons
                // set earlier.
                hotGroup.setVisibility(View.GONE);
                String userId = item.user_info.userId;
                subscribeButton.setData(userId);
            } else {
                subscribeButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns false when no user is logged in (empty id), so the author is never treated as the
     * current user in that state.
     */
    protected boolean isSelf(RawFeedItem item){
        String myId = UserCenterManager.getInstance().getUserId();
        if(!TextUtils.isEmpty(myId)){
            if(item.user_info != null && myId.equals(item.user_info.userId)){
                return true;
            }
        }
        return false;
    }

    protected void bindRank(RawFeedItem item){
        String feed_type = listener.getName();
        // The rank badge appears only for the feed named "tl_rank". There the item's rank string
        // gives both the badge text and its arc colour.
        if("tl_rank".equals(feed_type)){
            rankView.setVisibility(View.VISIBLE);
            rankView.setText(item.mRankData.rank);
            rankView.setArcColor(context.getResources().getColor(getRankColor(item.mRankData.rank)));
        }else{
            rankView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a colour resource id, not a colour, so the caller resolves it through Resources.
     * "1", "2" and "3" get their own colours, and any other rank, such as "7", falls back to
     * feed_rank_4.
     */
    protected int getRankColor(String rankNum) {
        int colorId=R.color.feed_rank_4;
        if(rankNum.equals("1")) {
            colorId= R.color.feed_rank_1;
        }else if(rankNum.equals("2")) {
            colorId= R.color.feed_rank_2;
        }else if(rankNum.equals("3")) {
            colorId= R.color.feed_rank_3;
        }
        return colorId;
    }

    protected void bindTitle(RawFeedItem item){
        RawFeedContent feedContent = item.feedContent;
        // The title is shown in the abstract view. A null or empty title hides the whole content
        // block.
        if(feedContent != null && !TextUtils.isEmpty(feedContent.title)){
            contentRoot.setVisibility(View.VISIBLE);
            String abs = feedContent.title;
            abstractView.setText(abs);
        } else{
            contentRoot.setVisibility(View.GONE);
        }
    }

    protected void bindImages(RawFeedItem item){
        RawFeedContent feedContent = item.feedContent;
        if(feedContent != null && feedContent.content != null && feedContent.content.size() > 0){
            imageComponent.setVisibility(View.VISIBLE);
            List<RawRichMedia> imageList = feedContent.content;
            // Passes the current position and the fixed content width so the grid can lay out its
            // images for this row.
            imageComponent.setData(imageList, listener, position,sContentWidth);
        } else{
            imageComponent.setVisibility(View.GONE);
        }
    }

    public void bindHotComments(final RawFeedItem item){
        //仅在列表页显示热门评论
        if(listener.getPageType() == PageType.FEED_LIST_CELL) {
            if (item.hot_comments != null && item.hot_comments.size() > 0) {
                hotCommentComponent.setVisibility(View.VISIBLE);
                hotCommentComponent.setData(item.hot_comments);
            } else {
                hotCommentComponent.setVisibility(View.GONE);
            }
        }else{
            hotCommentComponent.setVisibility(View.GONE);
        }

        // The callback is set even when the component is hidden. It passes the item captured here,
        // but reads position at click time, so it uses the cell's latest position.
        hotCommentComponent.setCommentPraiseCallback(new HotCommentCell.CommentPraiseCallback() {
            @Override
            public void onPraiseClick(View view, CommentItem comment) {
                if(listener != null) {
                    listener.onCommentReply(view, CellSizes.this, item, position, comment);
                }
            }
        });
    }

    public void bindActionBar(final RawFeedItem item){
        // The detail page shows the praise bar with its list and count. Every other page shows the
        // function bar with like and comment counts.
        if(listener.getPageType() == PageType.DETAIL_CONTENT_CELL) {
            functionBar.setVisibility(View.GONE);
            praiseBar.setVisibility(View.VISIBLE);
            praiseBar.bindPraises(item.praise_list, item.praiseCount,item.hasPraised);
            praiseBar.setOnPraiseBarClickListener(new CellPraiseComponent.OnPraiseBarClickListener() {
                @Override
                public void onPraiseIconClick(View view) {
                    listener.onCellPraiseClick(view, CellSizes.this, item, position);
                }

                @Override
                public void onPraiseCountClick(View view) {
                    listener.onPraiseListClick(view, CellSizes.this, item, position);
                }
            });
        }else{
            praiseBar.setVisibility(View.GONE);
            functionBar.setVisibility(View.VISIBLE);
            functionBar.setLikeCount(item);
            functionBar.setCommentCount(item);
            functionBar.setOnClickListener(new CellFunctionBar.OnFunctionBarClickListener() {
                @Override
                public void onLikeClick(View view) {
                    // A like tap in the function bar goes to the same listener method as the
                    // praise icon on the detail page.
                    listener.onCellPraiseClick(view, CellSizes.this, item,position);
                }

                @Override
                public void onLikeCountClick(View view) {

                }

                @Override
                public void onCommentClick(View view) {
                    // Tapping the comment icon and tapping the comment count both open the content
                    // through onCellContentClick.
                    listener.onCellContentClick(CellSizes.this,item);
                }

                @Override
                public void onCommentCountClick(View view) {
                    listener.onCellContentClick(CellSizes.this,item);
                }

                @Override
                public void onShareClick(View view) {
                    listener.onCellShareClick(CellSizes.this,item);
                }
            });
        }
    }

    protected void bindClickListeners(final RawFeedItem item){
        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onAvatarClick(v,position);
            }
        });
        // Taps on the name and the avatar share one stream. throttleFirst keeps the first tap and
        // drops any within the next 2000 ms, so taps at 0 ms and 1500 ms give one callback and a
        // tap at 2100 ms gives another.
        Observable.merge(
                RxView.clicks(userName),
                RxView.clicks(userIcon))
                .throttleFirst(2000, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // Always passes userName as the view, even when the tap came from the
                        // avatar.
                        if(listener != null) listener.onAvatarClick(userName, position);
                    }
                });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onCellClick(v, position);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(item != null && item.feedContent != null){
                    String title = item.feedContent.title;
                    // Copies the title to the clipboard. The cast requires the cell's context to
                    // be an Activity.
                    DisplayUtils.copyText((Activity) context, title);
                    // Returning true consumes the long press. When there is no content, false lets
                    // it pass on.
                    return true;
                }
                return false;
            }
        });
    }
    /**
     * The divider is set to visible first, so a state hidden by an earlier bind is undone. It is
     * then hidden again when this cell is last, or when the next cell's type is 1.
     */
    protected void updateDividerLine(){
        if(dividerLine != null){
            //默认显示
            dividerLine.setVisibility(View.VISIBLE);
            //根据下一个cell的类型来判断是否显示分割线
            if(position == listener.getCount() - 1){
                //如果是最后一个，不显示
                dividerLine.setVisibility(View.GONE);
            }else{
                // With a count of 10, position 9 is last and has no divider. Position 4 instead
                // checks the item at position 5.
                RawFeedItem item = listener.getItem(position+1);
                if(item != null){
                    if(item.mCellType == 1){
                        //下一个cell类型为1时不显示
                        dividerLine.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

}
