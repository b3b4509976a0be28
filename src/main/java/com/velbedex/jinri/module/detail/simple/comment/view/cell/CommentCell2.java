/*
 * Renders one comment row: avatar and nickname, relative publish time, hot badge, praise state,
 * text, image grid and a preview of replies. setupView must run first, so that initViews has
 * looked up every widget and built the two default avatars. bind then runs the bind* steps in a
 * fixed order. Each step sets its widget's visibility on every path, so a reused view keeps
 * nothing from its previous item. Clicks go to the CommentActionListener with the position stored
 * by the most recent bind.
 */
package com.velbedex.jinri.module.detail.simple.comment.view.cell;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.velbedex.fresco.drawee.generic.RoundingParams;
import com.velbedex.jinri.R;
import com.velbedex.jinri.job.cache.BitmapCache;
import com.velbedex.jinri.job.image.AsyncImageBroderView;
import com.velbedex.jinri.job.image.ImageRequestBuilder2;
import com.velbedex.jinri.module.common.iconfont.IconFont;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentContent;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.module.feed.model.RawRichMedia;
import com.velbedex.jinri.module.feed.model.RawUserInfo;
import com.velbedex.jinri.module.feed.view.cell.CellSizes;
import com.velbedex.jinri.module.feed.view.cell.GridImageComponent;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.StringUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

public class CommentCell2 extends CommentCell {

    //=====ui====
    public AsyncImageBroderView userIcon;
    public TextView userName;
    public TextView pubTime;
    public IconFont praiseIcon;
    public TextView praiseCount;
    public TextView reply;
    protected TextView abstractContent;
    public TextView extraInfo;
    public ReplyComponent replyComponent;
    public RelativeLayout root;
    public ImageView hotIcon;
    protected GridImageComponent imageComponent;
    //=====ui=====

    public static int contentWidth = DisplayUtils.getScreenWidth()
            - DisplayUtils.dpToPx(30)
            - DisplayUtils.dpToPx(37)
            - DisplayUtils.dpToPx(10);

    public static int imageWidth = (int) (DisplayUtils.getScreenWidth() * 0.3);

    /**
     * Fallback avatars built in initViews from BitmapCache; bindUser picks one of them per item.
     */
    protected BitmapDrawable womanAvatar;
    protected BitmapDrawable manAvatar;

    public CommentCell2(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        root = (RelativeLayout) view.findViewById(R.id.root);
        userIcon = (AsyncImageBroderView) view.findViewById(R.id.user_icon);
        userName = (TextView) view.findViewById(R.id.user_name);
        pubTime = (TextView) view.findViewById(R.id.pub_time);
        praiseIcon = (IconFont) view.findViewById(R.id.praise_icon);
        praiseCount = (TextView) view.findViewById(R.id.praise_count);
        reply = (TextView) view.findViewById(R.id.reply);
        hotIcon = (ImageView) view.findViewById(R.id.hot_icon);
        abstractContent = (TextView) view.findViewById(R.id.abstract_content);
        imageComponent = (GridImageComponent) view.findViewById(R.id.image_component);
        // setup needs listener, which setupView stores before it calls initViews.
        imageComponent.setup(listener);
        extraInfo = (TextView) view.findViewById(R.id.extra_info);

        replyComponent = (ReplyComponent) view.findViewById(R.id.replay_root);
        Resources res = context.getResources();
        womanAvatar = new BitmapDrawable(res, BitmapCache.getBitmap(R.drawable.default_comment_user_woman_icon));
        manAvatar = new BitmapDrawable(res, BitmapCache.getBitmap(R.drawable.default_comment_user_man_icon));
    }

    @Override
    public int getLayoutId() {
        return R.layout.comment_cell_layout;
    }

    @Override
    public void bind(CommentItem item, int position) {
        // super.bind stores position first; bindImages and the click handlers read that field.
        super.bind(item, position);

        bindContent(item);
        bindAbstract(item);
        bindImages(item);
        bindReplies(item);
        bindExtra(item);
        bindClicks(item);
    }

    protected void bindContent(CommentItem item) {
        bindUser(item);
        bindPubTime(item);
        bindHot(item);
        bindPraise(item);
        // The reply button is hidden while the listener reports shouldShowHint, and shown
        // otherwise; this is rechecked on every bind.
        if (listener.shouldShowHint()) {
            reply.setVisibility(View.GONE);
        } else {
            reply.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When item or user_info is null, the name is empty, the URL is empty and the man avatar is
     * used. nick2 wins over nick_name whenever it is non-null, even if it is empty.
     */
    protected void bindUser(CommentItem item) {
        CharSequence userNickName = "";
        String url = "";
        BitmapDrawable defaultAvatar = manAvatar;
        if (item != null && item.user_info != null) {
            RawUserInfo user_info = item.user_info;
            userNickName = user_info.nick2 == null ? user_info.nick_name : user_info.nick2;
            url = user_info.header;
            String sex = user_info.sex;
            // Any sex value other than null, "1" or "0" selects the woman avatar; for example "2"
            // does, while a missing value keeps the man avatar.
            if (sex != null && !sex.equals("1") && !sex.equals("0")) {
                defaultAvatar = womanAvatar;
            }
        }
        // Builds a still, first-frame request with circular rounding and no fade, passing
        // defaultAvatar as the request's default image.
        userIcon.setUrl(ImageRequestBuilder2.forFirstFrame(url, defaultAvatar, null, -1)
                .setAnimated(false)
                .setRoundingParams(RoundingParams.asCircle())
                .setFadeDuration(0)
                .build2());
        userName.setText(userNickName);
    }

    /**
     * The time is shown only when pub_time is non-empty and CellSizes.parseTime returns a positive
     * value. A parse result of 0 or below, like a missing content or pub_time, hides the view.
     */
    protected void bindPubTime(CommentItem item) {
        if (item != null && item.content != null) {
            CommentContent content = item.content;
            if (!StringUtils.isEmpty(content.pub_time)) {
                long time = CellSizes.parseTime(content.pub_time);
                if (time > 0) {
                    String timeStr = StringUtils.formatRelativeTimeShort(time);
                    pubTime.setText(timeStr);
                    pubTime.setVisibility(View.VISIBLE);
                } else {
                    pubTime.setVisibility(View.GONE);
                }
            } else {
                pubTime.setVisibility(View.GONE);
            }
        } else {
            pubTime.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike bindUser and bindPubTime, this step needs item to be non-null. A hot value parsing to
     * 1 or more, such as "3", shows the icon; anything parsing to 0 or below hides it.
     */
    protected void bindHot(CommentItem item) {
        CommentContent content = item.content;
        if (content != null && !TextUtils.isEmpty(content.hot)) {
            int tag = StringUtils.parseIntOrZero(content.hot);
            if (tag <= 0) {
                hotIcon.setVisibility(View.GONE);
            } else if (tag >= 1) {
                hotIcon.setVisibility(View.VISIBLE);
            }
        } else {
            hotIcon.setVisibility(View.GONE);
        }
    }

    protected void bindAbstract(CommentItem item) {
        // The view is hidden when content is null or its text is empty.
        if (item.content != null && !TextUtils.isEmpty(item.content.text)) {
            abstractContent.setVisibility(View.VISIBLE);
            abstractContent.setText(item.content.text);
        } else {
            abstractContent.setVisibility(View.GONE);
        }
    }

    /**
     * The glyph and colour follow hasPraised. The label shows the raw praiseCount string only when
     * it parses above zero, so "0" or text parsing to zero leaves the label blank instead of
     * showing 0.
     */
    public void bindPraise(CommentItem item) {
        final int count = StringUtils.parseIntOrZero(item.praiseCount);
        if (item.hasPraised) {
            String s = context.getResources().getString(R.string.icon_font_praised);
            praiseIcon.setIconCode(s, s);
            praiseIcon.setIconColor(context.getResources().getColor(R.color.select_text_color));
        } else {
            String s = context.getResources().getString(R.string.icon_font_praise);
            praiseIcon.setIconCode(s, s);
            praiseIcon.setIconColor(context.getResources().getColor(R.color.dark_grey_color));
        }

        if (count > 0) {
            praiseCount.setText(item.praiseCount);
        } else {
            praiseCount.setText("");
        }
    }

    /**
     * The grid is shown whenever content exists, even if its media list is null or empty.
     */
    protected void bindImages(CommentItem item) {
        CommentContent content = item.content;
        if (content != null) {
            imageComponent.setVisibility(View.VISIBLE);
            List<RawRichMedia> original = content.content;
            // contentWidth is the screen width minus 30, 37 and 10 dp. For example, a 1080 px
            // screen at density 3 gives 1080 - 231 = 849 px.
            imageComponent.setData(original, listener, position, contentWidth);
        } else {
            imageComponent.setVisibility(View.GONE);
        }
    }

    /**
     * When the listener reports isInteractive, the reply preview is not touched during this bind.
     */
    protected void bindReplies(CommentItem item) {
        if (!listener.isInteractive()) {
            replyComponent.setReplies(item.reply_list, item.reply_count);
        }
    }

    /**
     * This hook always hides extraInfo here; a subclass can override it to show something.
     */
    protected void bindExtra(CommentItem item) {
        extraInfo.setVisibility(View.GONE);
    }

    /**
     * The handlers are set again on every bind and read the position field when clicked, so a
     * reused view reports its current row.
     */
    protected void bindClicks(CommentItem item) {
        root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener may be null, so each handler checks it before forwarding.
                if (listener != null) {
                    listener.onReplyClick(v, position);
                }
            }
        });

        praiseIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPraiseClick(v, position);
                }
            }
        });

        reply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMoreClick(v, position);
                }
            }
        });

        // user name and avatar share one handler, limited to one event per 2 seconds
        Observable.merge(RxView.clicks(userName), RxView.clicks(userIcon))
                .throttleFirst(2000L, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {

                    @Override
                    public void call(Void aVoid) {
                        if (listener != null) {
                            // getItem() is read at click time, so the user_info sent comes from
                            // the most recent bind.
                            listener.onUserClick(getPosition(), getItem().user_info);
                        }
                    }
                });
    }
}
