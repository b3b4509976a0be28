/*
 * Fills one message row from a MessageItem: bind runs the user, content, reply, feed, time and
 * click steps in that order, and each step shows or hides its own views. The views and default
 * drawables come from initViews, which inflate2 calls, so inflate2 must run before bind. Items of
 * type "praise" take a fixed name and the praise icon, keep only their own message text, and hide
 * the time. Media hints for the replied comment and the feed both come from pickPreview, which
 * prefers a video over other media.
 */
package com.velbedex.jinri.module.message.view.cell;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbedex.fresco.drawee.generic.RoundingParams;
import com.velbedex.jinri.R;
import com.velbedex.jinri.job.cache.BitmapCache;
import com.velbedex.jinri.job.image.AsyncImageBroderView;
import com.velbedex.jinri.job.image.AsyncImageView;
import com.velbedex.jinri.job.image.CenteredBitmapDrawable;
import com.velbedex.jinri.job.image.ImageRequestBuilder2;
import com.velbedex.jinri.module.common.iconfont.IconFontView;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.model.RawRichMedia;
import com.velbedex.jinri.module.feed.model.RawUserInfo;
import com.velbedex.jinri.module.feed.view.cell.CellSizes;
import com.velbedex.jinri.module.message.model.MessageItem;
import com.velbedex.jinri.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MessageCommentCell extends BaseMessageCell {

    public LinearLayout rootLayout;

    public AsyncImageBroderView userIcon;

    public TextView userName;

    protected TextView commentContent;

    protected LinearLayout replyLayout;

    protected TextView replyText;

    protected LinearLayout previewLayout;

    protected IconFontView previewIcon;

    protected TextView previewText;

    protected RelativeLayout feedLayout;

    protected AsyncImageView feedImage;

    protected ImageView actionButton;

    protected TextView feedTitle;

    protected TextView extraInfo;

    protected View dividerLine;

    /**
     * These four placeholders are built in initViews and reused on every bind.
     */
    protected BitmapDrawable defaultFemaleAvatar;

    protected BitmapDrawable defaultMaleAvatar;

    protected BitmapDrawable praiseIcon;

    protected CenteredBitmapDrawable feedImageOptions;

    public MessageCommentCell(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        rootLayout = (LinearLayout)view.findViewById(R.id.root);
        userIcon = (AsyncImageBroderView)view.findViewById(R.id.user_icon);
        userName = (TextView)view.findViewById(R.id.user_name);
        commentContent = (TextView) view.findViewById(R.id.comment_content);
        replyLayout = (LinearLayout)view.findViewById(R.id.replyed_comment_root);
        replyText = (TextView) view.findViewById(R.id.replyed_comment);
        previewLayout = (LinearLayout) view.findViewById(R.id.preview_image);
        previewIcon = (IconFontView) view.findViewById(R.id.preview_icon);
        previewText = (TextView) view.findViewById(R.id.preview_text);
        feedLayout = (RelativeLayout) view.findViewById(R.id.feed_root);
        feedImage = (AsyncImageView) view.findViewById(R.id.feed_image);
        actionButton = (ImageView) view.findViewById(R.id.action_btn);
        feedTitle = (TextView) view.findViewById(R.id.feed_title);
        extraInfo = (TextView) view.findViewById(R.id.extra_info);
        dividerLine = view.findViewById(R.id.divider_line);

        // The drawables wrap BitmapCache bitmaps once here, so bind reuses the same instances for
        // each item instead of building new ones.
        Resources resource = context.getResources();
        defaultFemaleAvatar =new BitmapDrawable(resource, BitmapCache.getBitmap(R.drawable.default_comment_user_woman_icon));
        defaultMaleAvatar = new BitmapDrawable(resource, BitmapCache.getBitmap(R.drawable.default_comment_user_man_icon));
        praiseIcon = new BitmapDrawable(resource, BitmapCache.getBitmap(R.drawable.praise));
        // Holds a null bitmap and the default logo background colour; it serves as the feed
        // thumbnail placeholder.
        feedImageOptions = new CenteredBitmapDrawable(null, BitmapCache.getDefaultLogoBgColor());
    }

    @Override
    public int getLayoutId() {
        return R.layout.message_cell_layout;
    }

    /**
     * item must be non-null, because each step reads its fields directly.
     */
    @Override
    public void bind(MessageItem item, int position) {
        super.bind(item, position);

        // Every step sets visibility in both branches, because a reused row may still show views
        // that the previous item turned on.
        bindUser(item);
        bindContent(item);
        bindReply(item);
        bindFeed(item);
        bindTime(item);
        bindClickListeners(item);
    }

    protected void bindUser(MessageItem item) {
        bindUserInfo(item);
    }

    /**
     * A praise item gets the fixed name, an empty avatar url and the praise icon. Any other item
     * uses its user's nick_name, header and a placeholder chosen by sex. With no user_info the
     * name and url stay empty and the male placeholder is kept.
     */
    protected void bindUserInfo(MessageItem item) {
        String name = "";
        String avatar = "";
        BitmapDrawable defAvatar = defaultMaleAvatar;

        if ("praise".equals(item.type)) {
            name = "赞";
            defAvatar = praiseIcon;
        }
        else if (item != null && item.user_info != null) {
            RawUserInfo info = item.user_info;
            name = info.nick_name;
            avatar = info.header;
            String gender = info.sex;
            // "1" and "0" use the male placeholder, anything else the female one
            defAvatar = ("1".equals(gender) || "0".equals(gender)) ? defaultMaleAvatar : defaultFemaleAvatar;
        }

        // The avatar is requested as a non-animated first frame, cropped to a circle, with no
        // fade, and defAvatar is passed alongside the url.
        userIcon.setUrl(ImageRequestBuilder2
                .forFirstFrame(avatar, defAvatar, null, -1)
                .setAnimated(false)
                .setRoundingParams(RoundingParams.asCircle())
                .setFadeDuration(0)
                .build2());
        userName.setText(name);
    }

    /**
     * A praise item shows its own message, and any other item shows reply_info.content.text; empty
     * or missing text hides the view, so a praise with message "" ends up GONE.
     */
    protected void bindContent(MessageItem item) {
        if ("praise".equals(item.type)) {
            if (!TextUtils.isEmpty(item.message)) {
                commentContent.setVisibility(View.VISIBLE);
                commentContent.setText(item.message);
            } else {
                commentContent.setVisibility(View.GONE);
            }
        }
        else if (item.reply_info != null && item.reply_info.content != null && !TextUtils.isEmpty(item.reply_info.content.text)) {
            commentContent.setVisibility(View.VISIBLE);
            commentContent.setText(item.reply_info.content.text);
        }
        else {
            commentContent.setVisibility(View.GONE);
        }
    }

    /**
     * The quoted comment shows whenever replyText is non-null, even if it is empty. A video or
     * image hint is then chosen from that comment's media, and having no media hides the hint.
     */
    protected void bindReply(MessageItem item) {
        CommentItem replyInfo = item.replied_comment_info;
        if (replyInfo == null ||
                replyInfo.content == null ||
                replyInfo.content.replyText == null) {
            replyLayout.setVisibility(View.GONE);
        }
        else {
            replyLayout.setVisibility(View.VISIBLE);
            replyText.setText(replyInfo.content.replyText);

            Pair<String, String> pair = null;
            if(replyInfo.content != null){
                pair = pickPreview(replyInfo.content.content);
            }
            String mediaType = "";
            if(pair != null){
                String url = pair.first;
                mediaType = pair.second;
            }

            if (!TextUtils.isEmpty(mediaType)) {
                previewLayout.setVisibility(View.VISIBLE);
                // Any other non-empty type, such as picture or gif, gets the image hint.
                if("video".equals(mediaType)){
                    previewIcon.setText(R.string.icon_font_preview_video);
                    previewText.setText(R.string.preview_video);
                }else {
                    previewIcon.setText(R.string.icon_font_preview_image);
                    previewText.setText(R.string.preview_image);
                }

            } else {
                previewLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The feed card gets a thumbnail from the picked media, a play button only for video, and a
     * title from feedContent; the title is null when feedContent is missing.
     */
    protected void bindFeed(MessageItem item) {
        RawFeedItem feedInfo = item.feed_info;
        if (feedInfo == null) {
            feedLayout.setVisibility(View.GONE);
        }
        else {
            feedLayout.setVisibility(View.VISIBLE);

            Pair<String, String> pair = null;
            if(feedInfo.feedContent != null){
                pair = pickPreview(feedInfo.feedContent.content);
            }

            String mediaType = "";
            String url = "";
            if(pair != null){
                url = pair.first;
                mediaType = pair.second;
            }

           // setUrl runs on every bind, even with an empty url when there is no media, with
           // feedImageOptions as the placeholder.
           feedImage.setUrl(ImageRequestBuilder2.forSource(url, feedImageOptions, null, -1).build2());

            if (!TextUtils.isEmpty(mediaType) && mediaType.equals("video")) {
                actionButton.setVisibility(View.VISIBLE);
            }
            else {
                actionButton.setVisibility(View.GONE);
            }

            String title = feedInfo.feedContent != null ? feedInfo.feedContent.title : null;
            feedTitle.setText(title);
        }
    }


    /**
     * Returns (url, type) of the first video in the list, or of the first item
     * when there is no video; null for an empty list.
     */
    protected Pair<String, String> pickPreview(List<RawRichMedia> megiaList) {
        // A null or empty list returns null, and callers then treat the media type as "".
        if (megiaList!= null && megiaList.size() > 0) {
            String url = "";
            String type = "";
            boolean foundVideo = false;
            // Each pass overwrites type and url, so after the break they belong to the first
            // video: [picture A, video B, video C] gives (B's head_img, "video").
            for (RawRichMedia media : megiaList) {
                type = media.type;
                url = getMediaUrl(media);
                if ("video".equals(type)) {
                    foundVideo = true;
                    break;
                }
            }

            if (foundVideo) {
                return new Pair<>(url, type);
            }
            // With no video the first item wins: [gif A, picture B] gives (A's gifHeadImg, "gif").
            type = megiaList.get(0).type;
            url = getMediaUrl(megiaList.get(0));

            return new Pair<>(url, type);
        }

        return null;
    }

    /**
     * The url field depends on type: picture reads file, gif reads gifHeadImg and video reads
     * head_img, while any other type gives "". info must be non-null.
     */
    protected String getMediaUrl(RawRichMedia info) {
        String url = "";
        String type = info.type;
        if ("picture".equals(type)) {
            url = info.file;
        } else if ("gif".equals(type)) {
            url = info.gifHeadImg;
        } else if ("video".equals(type)) {
            url = info.head_img;
        }

        return url;
    }

    /**
     * Shows a short relative time from reply_info.content.pub_time for non-praise items. The time
     * is hidden when pub_time is missing or empty, or when CellSizes.parseTime returns 0 or less.
     */
    protected void bindTime(MessageItem item) {
        if ("praise".equals(item.type)) {
            extraInfo.setVisibility(View.GONE);
        }
        else if (item.reply_info == null || item.reply_info.content == null) {
            extraInfo.setVisibility(View.GONE);
        }
        else {
            String timeStr = item.reply_info.content.pub_time;

            if (!StringUtils.isEmpty((CharSequence) timeStr)) {
                long time = CellSizes.parseTime(timeStr);
                if (time > 0) {
                    String relative = StringUtils.formatRelativeTimeShort(time);
                    extraInfo.setText(relative);

                    extraInfo.setVisibility(View.VISIBLE);
                }else {
                    extraInfo.setVisibility(View.GONE);
                }
            } else {
                extraInfo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handlers are set again on each bind. They read listener and position when tapped, and item
     * is the one captured from this bind.
     */
    protected void bindClickListeners(final MessageItem item) {
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, position);
                }
            }
        });

        // A tap on the feed card is passed to onItemLongClick with the same view and position.
        feedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemLongClick(view, position);
                }
            }
        });


        // Sends the replied comment's first media: its url is the only entry in imageList at index
        // 0, together with an empty jifList and the whole media list.
        previewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null){
                    CommentItem replyInfo = item.replied_comment_info;
                    if (replyInfo != null && replyInfo.content != null && replyInfo.content.content != null) {
                        List<RawRichMedia> megiaList = replyInfo.content.content;
                        // An empty media list makes the tap do nothing.
                        if (megiaList.size() > 0) {
                            String url = getMediaUrl(megiaList.get(0));
                            ArrayList<String>  imageList = new ArrayList<String>();
                            ArrayList<String> jifList = new ArrayList<String>();
                            imageList.add(url);

                            listener.onReplyClick(view, position, imageList, 0, url, jifList, megiaList);
                        }
                    }

                }
            }
        });
    }
}
