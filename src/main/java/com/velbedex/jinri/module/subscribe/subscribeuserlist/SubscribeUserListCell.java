/*
 * A list row that shows one user's avatar, nickname and subscribe button, built on the comment
 * cell. initViews finds the views and builds two default avatar drawables once per cell. bind runs
 * the base bind, then fills the avatar and name from the item's user info, then shows the
 * subscribe button unless the row is the logged-in user. Taps on the name or avatar go to the
 * listener with the row's current position and user.
 */
package com.velbedex.jinri.module.subscribe.subscribeuserlist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jakewharton.rxbinding.view.RxView;
import com.velbedex.fresco.drawee.generic.RoundingParams;
import com.velbedex.jinri.R;
import com.velbedex.jinri.job.cache.BitmapCache;
import com.velbedex.jinri.job.image.AsyncImageBroderView;
import com.velbedex.jinri.job.image.ImageRequestBuilder2;
import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.module.detail.simple.comment.view.cell.CommentCell;
import com.velbedex.jinri.module.feed.model.RawUserInfo;
import com.velbedex.jinri.module.subscribe.view.SubscribeTextView;
import com.velbedex.jinri.module.user.UserCenterManager;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

public class SubscribeUserListCell extends CommentCell {
    protected TextView nameView;
    protected AsyncImageBroderView avatarView;

    protected BitmapDrawable defaultManIcon;
    protected BitmapDrawable defaultWomanIcon;

    public SubscribeTextView subscribeButton;
    public SubscribeUserListCell(Context context) {
        super(context);
    }

    @Override
    public void bind(CommentItem itemData, int position) {
        super.bind(itemData, position);
        bindUser(itemData);
        bindSubscribeButton(itemData);
    }

    protected void bindUser(CommentItem itemData) {
        String nickName;
        String iconUrl;
        BitmapDrawable defaultIcon;

        if (itemData != null && itemData.user_info != null) {
            RawUserInfo userInfo = itemData.user_info;
            nickName = userInfo.nick_name;
            iconUrl = userInfo.header;

            String sex = userInfo.sex;
            // A sex of "1" or "0" selects the man default icon; any other value, including null,
            // selects the woman icon.
            if ("1".equals(sex) || "0".equals(sex)) {
                defaultIcon = defaultManIcon;
            } else {
                defaultIcon = defaultWomanIcon;
            }
        } else {
            // With no user info, the row shows an empty name and an empty avatar URL, with the man
            // icon as the default.
            nickName = "";
            iconUrl = "";
            defaultIcon = defaultManIcon;
        }
        // Loads the avatar as a still, circular image with no fade, falling back to the chosen
        // default icon.
        avatarView.setUrl(ImageRequestBuilder2.forFirstFrame(iconUrl, defaultIcon, null, -1).setAnimated(false).setRoundingParams(RoundingParams.asCircle()).setFadeDuration(0).build2());

        nameView.setText(nickName);

        // clicks on the name or the avatar open the user, ignoring repeated taps within 2 seconds
        Observable.merge(RxView.clicks(nameView), RxView.clicks(avatarView)).throttleFirst(2000L, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void event) {
                        // Reads the item at click time, not the itemData captured at bind, so the
                        // user and position match the row's latest binding.
                        if (getItem() != null && getItem().user_info != null) {
                            listener.onUserClick(getPosition(), getItem().user_info);
                        }
                    }
                });
    }

    protected void bindSubscribeButton(CommentItem itemData) {
        // Without user info, the button's visibility is left as the previous binding set it.
        if (itemData == null || itemData.user_info == null) {
            return;
        }
        if (subscribeButton == null || isSelf(itemData)) {
            subscribeButton.setVisibility(View.GONE);
        } else {
            subscribeButton.setVisibility(View.VISIBLE);
            // The button gets the listed user's id, not the logged-in user's.
            String userId = itemData.user_info.userId;
            subscribeButton.setData(userId);
        }
    }

    /**
     * With no logged-in user id this returns false, so the button is shown. With logged-in id "42"
     * and row user "42" it returns true, and the button is hidden.
     */
    protected boolean isSelf(CommentItem item) {
        String userId = UserCenterManager.getInstance().getUserId();
        if (TextUtils.isEmpty(userId)) {
            return false;
        } else {
            return userId.equals(item.user_info.userId);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.subscribe_user_list_cell_layout;
    }

    @Override
    protected void initViews() {
        // Only view lookups and default icons are set up here; all row content comes from bind.
        avatarView = (AsyncImageBroderView) view.findViewById(R.id.user_icon);
        nameView = (TextView) view.findViewById(R.id.user_name);
        Resources resources = context.getResources();
        // The defaults are built from cached bitmaps, so every row reuses the same resources.
        defaultWomanIcon = new BitmapDrawable(resources, BitmapCache.getBitmap(R.drawable.default_comment_user_woman_icon));
        defaultManIcon = new BitmapDrawable(resources, BitmapCache.getBitmap(R.drawable.default_comment_user_man_icon));
        subscribeButton = (SubscribeTextView) view.findViewById(R.id.subscribe_btn);
    }
}
