/*
 * Turns taps in a comment list into actions for the host supplied at construction. Reply taps open
 * the reply-list screen, and user taps open another user's profile. "More" taps open the
 * publish-comment dialog, and media taps start the video or image preview activities with the
 * media lists packed into extras. Praise taps go back to the host through onPraise. It also keeps
 * every GIF scroll callback it is given and calls each one when the list scrolls.
 */
package com.velbedex.jinri.module.detail.simple.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.velbedex.jinri.module.detail.simple.SimplePageRequest;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.module.detail.simple.comment.replylist.CommentReplyActivity;
import com.velbedex.jinri.module.detail.simple.comment.replylist.CommentReplyLauncher;
import com.velbedex.jinri.module.detail.simple.comment.view.CommentActionListener;
import com.velbedex.jinri.module.detail.video.VideoPreViewActivity;
import com.velbedex.jinri.module.exportedui.ImagePreviewActivity;
import com.velbedex.jinri.module.exportedui.view.GalleryPhotoPositon;
import com.velbedex.jinri.module.feed.model.RawRichMedia;
import com.velbedex.jinri.module.feed.model.RawUserInfo;
import com.velbedex.jinri.module.feed.view.cell.GifView;
import com.velbedex.jinri.module.pojo.Item;
import com.velbedex.jinri.module.pubcomment.PublishCommentDialog;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.jinri.module.user.activity.UserCenterActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter implements CommentActionListener {

    protected CommentHost host;

    protected Context context;
    protected String feedId;
    protected String channel;

    private List<GifView.ScrollCallback> gifListeners = new ArrayList<>();

    /**
     * The activity, feed id and channel are read from the host once, here, so later changes on the
     * host are not seen through these fields.
     */
    public CommentListAdapter(CommentHost host) {
        this.host = host;
        context = this.host.getActivity();
        feedId = this.host.getFeedId();
        channel = this.host.getChannel();
    }

    /**
     * The list counts as interactive only while the host is in reply mode.
     */
    @Override
    public boolean isInteractive() {
        return host.isReplyMode();
    }

    @Override
    public boolean shouldShowHint() {
        return false;
    }

    /**
     * Outside reply mode, a comment that has at least one reply opens the reply list, built from
     * that comment and the host's current page request. In reply mode, or when reply_list is null
     * or empty, the tap does nothing.
     */
    @Override
    public void onReplyClick(View v, int pos) {
        CommentItem commentItem = host.getItem(pos);

        boolean isReplyMode = host.isReplyMode();
        if (isReplyMode == false) {
            if (commentItem.reply_list != null && commentItem.reply_list.size() > 0) {
                SimplePageRequest req = host.getRequest();
                new CommentReplyLauncher(context, CommentReplyActivity.class);
                CommentReplyLauncher.build(context, commentItem, req).launch();
            }
        }
    }

    /**
     * The host handles the praise itself, usually through a PraiseHelper, and gets the view so it
     * can animate it.
     */
    @Override
    public void onPraiseClick(View v, int pos) {
        CommentItem item = host.getItem(pos);
        if (host != null) {
            host.onPraise(v, item);
        }
    }

    /**
     * The profile opens only for another user: a null userId, or one equal to the logged-in user's
     * id, is ignored. The whole RawUserInfo is passed as a Serializable extra.
     */
    @Override
    public void onUserClick(int pos, RawUserInfo rawUserInfo) {
        if (rawUserInfo.userId != null && !TextUtils.equals(UserCenterManager.getInstance().getUserId(), rawUserInfo.userId)) {
            Intent intent = new Intent(context, UserCenterActivity.class);
            intent.putExtra("type_center", 0).putExtra("key_user_id", (Serializable) rawUserInfo);
            context.startActivity(intent);
        }
    }

    /**
     * When the page request carries a comment being replied to, its replyId becomes the parent id
     * of the new reply; otherwise the parent id is null.
     */
    @Override
    public void onMoreClick(View v, int pos) {
        CommentItem commentItem = host.getItem(pos);

        CommentItem berReplyItem = host.getRequest().commentItem;
        String parentId = null;
        if (berReplyItem != null) {
            parentId = berReplyItem.replyId;
        }

        openPublishComment(context, channel, host.getFeedId(),
                commentItem, parentId);
    }

    /**
     * The Intent serves only as a container for extras, and the dialog receives just its Bundle.
     * The item gets the same value as both id and comment id, and the comment being answered
     * travels as a Parcelable.
     */
    public static void openPublishComment(Context context, String channel, String commentId,
                                          CommentItem reply, String parentId) {
        Item item = new Item();
        // The dialog keys its draft by this id, so it is the post's id: a closed box keeps its text.
        item.setId(commentId);
        item.setCommentid(commentId);

        Intent i = new Intent();
        i.putExtra("com.velbedex.jinri.write.channel", channel);
        i.putExtra("com.velbedex.jinri.write", (Parcelable) item);
        i.putExtra("com.velbedex.jinri.write.tran", (Parcelable) reply);
        i.putExtra("com.velbedex.jinri.write.tran.parent.id", parentId);

        // The listener does nothing on show or dismiss, so this adapter takes no follow-up action
        // after the dialog.
        PublishCommentDialog.showDialog(context, i.getExtras(),
                new PublishCommentDialog.PublishListener() {
                    @Override
                    public void onPrepareShow() {
                    }

                    @Override
                    public void onDismissed() {
                    }
                });
    }

    /**
     * The preview is started from this adapter's context with CLEAR_TOP. The media list is cast to
     * ArrayList, so the caller must pass an ArrayList of Parcelable items.
     */
    @Override
    public void onVideoClick(View view, int index, String feedType, String playUrl, int size, List<RawRichMedia> gifList, ArrayList<GalleryPhotoPositon> positons) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle bundle = new Bundle();
        bundle.putString("play_url_key", playUrl);
        bundle.putString("start_image_url", feedType);
        bundle.putParcelableArrayList("feed_media_list", (ArrayList<? extends Parcelable>) gifList);
        bundle.putInt("index", size);
        bundle.putSerializable("list_item_photo_position", positons);
        intent.setClass(context, VideoPreViewActivity.class);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }


    /**
     * A throwaway Item titled "preview" is created, with the current time in milliseconds as its
     * id, so every preview gets a fresh id. Image and GIF URL lists go in as string-list extras,
     * and the rest goes in a Bundle.
     */
    @Override
    public void onImageClick(View view, int index, ArrayList<String> pics, int pos, String feedType, ArrayList<String> gifList, List<RawRichMedia> gifPhotoList, ArrayList<GalleryPhotoPositon> gifPositon) {
        Item item = new Item();
        item.id = String.valueOf(System.currentTimeMillis());
        item.title = "preview";

        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putStringArrayListExtra("com.velbedex.jinri.view_image", pics);
        intent.putStringArrayListExtra("com.velbedex.jinri.view_gif_image", gifList);
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.velbedex.jinri.detail", item);
        bundle.putString("com.velbedex_detail_chlid", "timeline");
        bundle.putString("com.velbedex.jinri.newsdetail", item.getTitle());
        // The position in the list is sent as a string, for example 3 becomes "3".
        bundle.putString("com.velbedex_list_item", index + "");
        bundle.putString("start_image_url", feedType);
        bundle.putParcelableArrayList("feed_media_list", (ArrayList<? extends Parcelable>) gifPhotoList);
        bundle.putInt("index", pos);
        bundle.putSerializable("list_item_photo_position", gifPositon);
        intent.setClass(context, ImagePreviewActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Callbacks are only ever added and never removed, and a callback added twice is called twice
     * on each scroll.
     */
    @Override
    public void setGifListener(GifView.ScrollCallback callback) {
        gifListeners.add(callback);
    }

    /**
     * Each registered callback is notified in the order it was added.
     */
    @Override
    public void onScrolled() {
        for (GifView.ScrollCallback callback : gifListeners) {
            callback.onScroll();
        }
    }

}
