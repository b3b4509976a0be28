/*
 * A follow button for one user that shows a text label kept in step with SubscribeManager. setData
 * stores the user id, draws the current follow status and installs a tap handler that calls follow
 * or unfollow, then shows the loader when the call returns true. While attached, the view listens
 * on RxBus for FollowEvent and redraws its state when an event's followId matches, which replaces
 * the loader with the new label. The bus subscription is opened on attach and closed on detach,
 * and temporary detaches close and reopen it the same way.
 */
package com.velbedex.jinri.module.subscribe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.module.subscribe.FollowEvent;
import com.velbedex.jinri.module.subscribe.SubscribeManager;
import com.velbedex.jinri.system.Application;

import rx.Subscription;
import rx.functions.Action1;

public class SubscribeTextView extends BaseAbsSubscribeView {


    /**
     * Assigned in createContentView while the base constructor runs; it has no initializer, so it
     * keeps that value when this class's field initializers run afterwards.
     */
    protected TextView label;
    /**
     * Opaque white, used for the unfollowed and mutual labels. Fields with initializers here are
     * set after createContentView has already run.
     */
    private int textColor = 0xffffffff;
    /**
     * Color for the followed label, read from the application resources as each view is built.
     */
    private int unfollowTextColor = Application.getInstance().getResources().getColor(R.color.dark_grey_color);
    private Subscription busSubscription;
    private String userId;

    public SubscribeTextView(Context context) {
        this(context, null);
    }

    public SubscribeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SubscribeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createContentView() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.subscribe_text_view, this, false);
        label = root.findViewById(R.id.subscribe_des_tv);
        return root;
    }

    /**
     * Applies from the next state change; colors already on the label are not updated here.
     */
    public void setTextColor(int textColor, int unfollowTextColor) {
        this.textColor = textColor;
        this.unfollowTextColor = unfollowTextColor;
    }

    @Override
    protected void showMutual() {
        // Leaves the background as it was, unlike the followed and unfollowed states.
        hideLoading();
        showContainer();
        label.setText("互相关注");
        label.setTextColor(textColor);
    }

    @Override
    protected void showFollowed() {
        hideLoading();
        // The followed state uses unsubscribedBgRes with unfollowTextColor.
        setBackgroundResource(unsubscribedBgRes);
        showContainer();
        label.setText("取消关注");
        label.setTextColor(unfollowTextColor);
    }

    @Override
    protected void showUnfollowed() {
        hideLoading();
        setBackgroundResource(subscribedBgRes);
        showContainer();
        label.setText("关注");
        label.setTextColor(textColor);
    }

    public void setData(String userId) {
        this.userId = userId;
        // The state is drawn from the manager before the listener is set, so the label shows the
        // status right away.
        refreshSubscribedState();
        setSubscribeClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status is read again at tap time rather than taken from what is shown.
                boolean isFollow = SubscribeManager.getInstance().isFollowing(userId);
                boolean isSuccess;
                if (isFollow) {//已关注
                    isSuccess = SubscribeManager.getInstance().unfollow(userId);
                } else {//未关注
                    isSuccess = SubscribeManager.getInstance().follow(userId);
                }
                if (isSuccess) {
                    // isFollow true (an unfollow was sent) shows the gray loader, false the white
                    // one. When the call returns false the view stays as it was.
                    setLoadingState(isFollow);
                }
            }
        });
    }

    private void refreshSubscribedState() {
        boolean isSubscriber = SubscribeManager.getInstance().isFollowing(userId);
        setSubscribedState(isSubscriber);
    }

    private void subscribeBus() {
        busSubscription = RxBus.getInstance().toObservable(FollowEvent.class)
                .subscribe(new Action1<FollowEvent>() {
                    @Override
                    public void call(FollowEvent followEvent) {
                        // followId is dereferenced, so events need a non-null id; userId may still
                        // be null before setData.
                        if (followEvent.followId.equals(userId)) {
                            refreshSubscribedState();
                        }
                    }
                });
    }

    private void unsubscribeBus() {
        // Does nothing when the subscription was never opened or is already closed; clearing the
        // field lets subscribeBus open a fresh one.
        if (busSubscription != null && !busSubscription.isUnsubscribed()) {
            busSubscription.unsubscribe();
            busSubscription = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with onDetachedFromWindow; onFinishTemporaryDetach reopens what
        // onStartTemporaryDetach closed.
        subscribeBus();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        subscribeBus();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unsubscribeBus();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        unsubscribeBus();
    }
}
