/*
 * Handles liking and unliking feed items for one screen. When no user is logged in, praise()
 * records the request and opens the login screen, and a LoginResultEvent subscription later
 * replays or drops it. Otherwise it flips the item's flag, count and liker list at once, saves the
 * new state in ConfigPrefs under a user-and-feed key and sends a GET request; a failed request
 * reverts that local change. Liking also plays a rotate animation on the tapped view and floats a
 * shared "+1" label inside the container at the view's position. The PraiseListener is told after
 * each local change and after each later correction.
 */
package com.velbedex.jinri.module.feed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.model.Parser;
import com.velbedex.base.network.http.request.MultipartHttpRequest;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.http.request.RequestCallback;
import com.velbedex.jinri.R;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.feed.event.FeedPraiseEvent;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.model.RawPraiseInfo;
import com.velbedex.jinri.module.feed.model.RawUserInfo;
import com.velbedex.jinri.module.login.activity.LoginActivity;
import com.velbedex.jinri.module.login.event.LoginResultEvent;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.jinri.prefs.ConfigPrefs;
import com.velbedex.jinri.thread.ThreadHelper;
import com.velbedex.jinri.utils.StringUtils;
import com.velbedex.jinri.utils.tips.TipsToast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * Feed点赞相关
 */
public class FeedPraiseManager {

    private Context context;
    private Handler handler;
    private ViewGroup container;//显示+1的容器
    protected PraiseListener listener;
    /**
     * One label reused for every like, added to the container once and hidden again when its
     * animation ends.
     */
    private TextView plusOneView;
    private Animation plusOneAnimation;

    /**
     * The constructor both inserts the label into the container and subscribes to login events, so
     * a manager starts listening as soon as it is built.
     */
    public FeedPraiseManager(Context context, Handler handler, ViewGroup container, PraiseListener listener) {
        this.context = context;
        this.handler = handler;
        this.container = container;
        this.listener = listener;
        plusOneView = new TextView(this.context);
        plusOneView.setText("+1");
        plusOneView.setTextColor(this.context.getResources().getColor(R.color.select_text_color));
        plusOneView.setTextSize(18.0f);
        plusOneView.setVisibility(View.GONE);
        this.container.addView(plusOneView);
        this.plusOneAnimation = AnimationUtils.loadAnimation(this.context, R.anim.plus_up);
        initAnimationListener();
        subscribeLoginEvent();
    }

    protected void initAnimationListener() {
        plusOneAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding the label at the end keeps it from staying on screen after the float-up
                // animation.
                if (plusOneView != null && plusOneView.getVisibility() != View.GONE) {
                    plusOneView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Holds the RxBus subscription made in subscribeLoginEvent.
     */
    protected Subscription subscription;

    public void subscribeLoginEvent() {
        // The raw Action1 casts every event to LoginResultEvent; the observable is requested for
        // that class only.
        Action1 loginCall = new Action1() {
            public void call(Object event) {
                onLoginResult((LoginResultEvent) event);
            }

            public void onLoginResult(LoginResultEvent event) {
                // Only eventType 1 (replay the pending praise), 3 (cancel hook) and 5 (login
                // screen left without a login: the pending praise is dropped) are handled.
                // Other types are ignored.
                switch (event.eventType) {
                    case 1://登录成功
                        resumePendingPraise();
                        break;
                    case 3://登录取消
                        onLoginCanceled();
                        break;
                    case 5:
                        pendingItem = null;
                        break;
                }
            }
        };
        subscription = RxBus.getInstance().toObservable(LoginResultEvent.class).subscribe(loginCall);
    }

    /**
     * 继续之前“点赞”的动作，用户登录成功后需要自动执行刚才的点赞动作
      */
    protected void resumePendingPraise() {
        // Runs only if a logged-out praise call recorded both the view and the item. The item is
        // dropped once replayed.
        if (null != praiseView) {
            if (null != pendingItem) {
                // By now the user is logged in, so praise takes the toggle branch; praiseView is
                // left set, and only pendingItem decides whether a later login replays anything.
                praise(praiseView, pendingItem, pendingIsPraise);
                pendingItem = null;
            }
        }
    }

    /**
     * 登录取消时的处理
     */
    protected void onLoginCanceled() {
    }

    /**
     * Filled in by a logged-out praise call; each such call overwrites them, so only the most
     * recent tap is replayed.
     */
    protected View praiseView;
    protected RawFeedItem pendingItem;
    protected boolean pendingIsPraise;

    /**
     * Opens login with source 0, and CLEAR_TOP reuses an existing login screen in the task rather
     * than stacking a new one.
     */
    protected void startLoginActivity() {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("com.velbedex.jinri.login_from", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }


    /**
     * 点赞动作
     */
    public void praise(View view, RawFeedItem feedItem) {
        praise(view, feedItem, true);
    }

    /**
     * 点赞动作，未登录时先记下并跳转登录
     *
     * @param isPraise 是否显示+1
     */
    public void praise(View view, RawFeedItem feedItem, boolean isPraise) {
        // Logged out: remember the view, item and flag, then go to login; nothing is toggled or
        // sent yet.
        if (!UserCenterManager.getInstance().isLoggedIn()) {
            praiseView = view;
            pendingItem = feedItem;
            pendingIsPraise = isPraise;
            startLoginActivity();
            return;
        }
        // The branch is chosen by the state before toggling; only a new like animates. feedItem
        // must be non-null here.
        if (!feedItem.hasPraised) {
            doPraise(feedItem);
            playPraiseAnimation(view, isPraise);
        } else {
            doUnpraise(feedItem);
        }


        // The listener hears the optimistic state right away, before the server answers.
        if (null != listener) {
            listener.onPraiseChanged(feedItem);
        }
    }

    /**
     * 点赞的动画
     *
     * @param isPraise 是否显示+1
     */
    protected void playPraiseAnimation(final View view, final boolean isPraise) {
        // The animation is posted 50 ms later on the supplied handler, and the view's screen
        // position is read inside the task.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.praise_rotate_anim));
                if (isPraise) {
                    int location[] = new int[2];
                    view.getLocationOnScreen(location);
                    showPlusOne(location[0], location[1], 0, 0, 0);
                }
            }
        }, 50);
    }


    /**
     * Hook for subclasses; the base version leaves the y coordinate unchanged.
     */
    protected int adjustOffset(int viewY) {
        return viewY;
    }


    /**
     * 在数字旁边显示一个+1
     *
     * @param showType 0: 点赞+1
     */
    public void showPlusOne(int viewX, int viewY, int offsetX, int offsetY, int showType) {
        viewY = adjustOffset(viewY);
        int container_location[] = new int[2];
        container.getLocationOnScreen(container_location);
        final int containerX = container_location[0], containerY = container_location[1];
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Margins are the view's screen position minus the container's, e.g. view at (300, 800)
        // and container at (0, 200) give left 300, top 600.
        params.setMargins(viewX - containerX, viewY - containerY, 0, 0);
        // Only type 0 shows the label; any other value computes the margins and does nothing with
        // them.
        switch (showType) {

            case 0:
                plusOneView.setLayoutParams(params);
                plusOneView.setVisibility(View.VISIBLE);
                plusOneView.startAnimation(plusOneAnimation);
                break;

        }

    }


    //**********************************************************************************
    //****************** Request And Action *******************************
    //**********************************************************************************

    /**
     * 本地切换Feed的点赞状态和点赞数
     */
    protected void togglePraiseLocally(RawFeedItem feedItem) {
        // Flips hasPraised and moves the count by one, e.g. "12" not liked becomes "13" liked.
        // Calling it twice restores both, which onPraiseFailed relies on. A count of "0" on a
        // liked item becomes "-1"; nothing clamps it.
        int praiseCount = StringUtils.parseIntOrZero(feedItem.praiseCount);
        if (feedItem.hasPraised) {
            feedItem.hasPraised = false;
            praiseCount--;

        } else {
            feedItem.hasPraised = true;
            praiseCount++;
        }
        feedItem.praiseCount = String.valueOf(praiseCount);
        updatePraiseList(feedItem, feedItem.hasPraised);
    }

    /**
     * 在点赞用户列表中添加或移除当前用户
     */
    protected void updatePraiseList(RawFeedItem feedItem, boolean isPraise) {
        // Edits the item's own list in place; only a null list is replaced by a new one, stored
        // back at the end.
        List<RawUserInfo> users = feedItem.praise_list;
        if (!isPraise) {//取消点赞
            // Removes every entry whose id equals the current user's; both the current user info
            // and each entry's userId must be non-null here.
            RawUserInfo user = UserCenterManager.getInstance().getRawUserInfo();
            if (users != null) {
                Iterator<RawUserInfo> iterator = users.iterator();
                while(iterator.hasNext()){
                    RawUserInfo rawUser = iterator.next();
                    if (rawUser.userId.equals(user.userId)) {
                        iterator.remove();
                    }
                }
            }
        } else {
            RawUserInfo user = UserCenterManager.getInstance().getRawUserInfo();
            // The current user is put at the front only when not already listed, so repeated likes
            // never duplicate the entry.
            boolean addUser2List = true;
            if (users != null) {
                for (RawUserInfo rawUser : users) {
                    if (rawUser.userId.equals(user.userId)) {
                        addUser2List = false;
                        break;
                    }
                }
            }
            if (addUser2List) {
                if (users == null)
                    users = new ArrayList<RawUserInfo>();
                users.add(0, user);//客户端自己把当前用户加到点赞用户列表最前面
            }
        }
        feedItem.praise_list = users;
    }

    /**
     * 请求点赞
     */
    protected void doPraise(RawFeedItem feedItem) {
        // Toggle first so savePraiseStatus stores the new state, then send; the UI already shows
        // the result before the request.
        togglePraiseLocally(feedItem);
        savePraiseStatus(feedItem, true);
        sendPraiseRequest(feedItem, true);
    }

    /**
     * 请求取消点赞
     */
    protected void doUnpraise(RawFeedItem feedItem) {
        togglePraiseLocally(feedItem);
        savePraiseStatus(feedItem, false);
        sendPraiseRequest(feedItem, false);
    }

    /**
     * Only a like the server reports through alreadyPraiseOrNaver is corrected: the count drops by
     * one (e.g. "13" to "12") while hasPraised and the list stay as set. Successful unlikes change
     * nothing.
     */
    protected void onPraiseSuccess(final RawFeedItem feedItem, RawPraiseInfo praiseInfo, final boolean isPraise) {
        UploadLogger.logDebug("FeedPraiseManager", " praise feed id:" + feedItem.feedId + " success isPraise:" + isPraise);

        boolean alreadyPraiseOrNaver = praiseInfo.alreadyPraiseOrNaver();
        if (isPraise && alreadyPraiseOrNaver) {//服务端未计入这次点赞，撤回本地加的点赞数
            feedItem.praiseCount = String.valueOf(StringUtils.parseIntOrZero(feedItem.praiseCount) - 1);
            handler.post(new Runnable() {
                public void run() {
                    if (listener != null) {
                        listener.onPraiseChanged(feedItem);
                    }
                }
            });
        }
    }

    /**
     * A second toggle undoes the optimistic one, the saved state is set back to the opposite of
     * the request, and the toast and listener run on the handler's thread.
     */
    protected void onPraiseFailed(final RawFeedItem feedItem, String errorMsg, boolean isPraise) {
        UploadLogger.logError("FeedPraiseManager", " praise feed id:" + feedItem.feedId + " fail:" + errorMsg + " isPraise:" + isPraise);

        //本地恢复之前的点赞状态
        togglePraiseLocally(feedItem);
        savePraiseStatus(feedItem, !isPraise);
        handler.post(new Runnable() {
            public void run() {
                TipsToast.getInstance().showError("请求失败");
                if (listener != null) {
                    listener.onPraiseChanged(feedItem);
                }
            }
        });
    }

    /**
     * 发送点赞请求到服务器
     *
     * @param isPraise true:点赞；false：取消点赞，反赞
     */
    protected void sendPraiseRequest(final RawFeedItem feedItem, final boolean isPraise) {
        ObjectHttpRequest request = buildPraiseRequest(feedItem, isPraise);
        request.setEnabled(false);
        request.setListener(new Parser() {
            @Override
            public Object parse(String response) throws Exception {
                UploadLogger.logDebug("FeedPraiseManager", " praise feed id:" + feedItem.feedId + " resp json:" + response + " isPraise:" + isPraise);
                return parsePraiseInfo(response);
            }
        });

        ThreadHelper.sendRequest(request, new RequestCallback() {
            @Override
            public void onStart2(ObjectHttpRequest request) {
                onPraiseFailed(feedItem, "", isPraise);
            }

            @Override
            public void onSuccess(ObjectHttpRequest request, Object response) {
                // A reply that is not a RawPraiseInfo, or whose isSuccess is false, goes through
                // the same revert as a network error.
                if (response instanceof RawPraiseInfo) {
                    RawPraiseInfo praiseInfo = (RawPraiseInfo) response;
                    if (praiseInfo.isSuccess()) {
                        onPraiseSuccess(feedItem, praiseInfo, isPraise);
                    } else {
                        onPraiseFailed(feedItem, "", isPraise);
                    }
                } else {
                    onPraiseFailed(feedItem, "", isPraise);
                }
            }

            @Override
            public void onError2(ObjectHttpRequest request, HttpCode httpCode, String message) {
                onPraiseFailed(feedItem, "", isPraise);
            }
        });
    }

    /**
     * 保存用户点赞本地数据
     */
    public static void savePraiseStatus(RawFeedItem feedItem, boolean isPraise) {

        // Throws on a null item or empty id; static, so other classes can record a state without a
        // manager.
        if (feedItem == null || TextUtils.isEmpty(feedItem.feedId))
            throw new RuntimeException("save praise feed id null");

        ConfigPrefs.setBoolean(buildPraiseKey(feedItem.feedId), isPraise);
    }

    /**
     * 根据缓存中点赞的key来判断用户是否点赞了
     */
    public static boolean isPraised(RawFeedItem feedItem) {
        if (feedItem == null || TextUtils.isEmpty(feedItem.feedId))
            throw new RuntimeException("get praise status feed id null");

        return ConfigPrefs.getBoolean2(buildPraiseKey(feedItem.feedId));
    }

    /**
     * 生成保存用户点赞缓存的key
     */
    protected static String buildPraiseKey(String feedId) {
        // Key is user id, "_" and feed id, e.g. "u7" and "f42" give "u7_f42", so each user's
        // states are stored separately; with no user info the key starts with "_".
        RawUserInfo userInfo = UserCenterManager.getInstance().getRawUserInfo();
        String userId = "";
        if (userInfo != null && userInfo.userId != null)
            userId = userInfo.userId;

        return userId + "_" + feedId;
    }

    /**
     * 创建更新点赞状态请求参数
     *
     * @param isPraise 点赞或取消点赞(反赞)
     */
    protected ObjectHttpRequest buildPraiseRequest(RawFeedItem feedItem, boolean isPraise) {
        MultipartHttpRequest request = new MultipartHttpRequest();
        request.setGzip(true);
        request.setNeedAuth(true);//need auth
        request.setSort("GET");//GET
        request.setUrl("https://www.feeds.example/biz_nyg/nyg/praise");

        RawUserInfo userInfo = UserCenterManager.getInstance().getRawUserInfo();
        // uid stays empty when there is no user info or its id is empty.
        String userId = "";
        if (userInfo != null && !TextUtils.isEmpty(userInfo.userId))
            userId = userInfo.userId;

        request.addUrlParam("feed_id", feedItem.feedId);
        request.addUrlParam("uid", userId);
        // A like sends only feed_id and uid; an unlike adds op=dis.
        if (!isPraise) {
            request.addUrlParam("op", "dis");// op=dis 表示取消点赞
        }
        return request;
    }

    /**
     * 解析点赞请求的响应数据
     */
    protected RawPraiseInfo parsePraiseInfo(String response) {
        return JSON.parseObject(response, RawPraiseInfo.class);
    }


    /**
     * Posts the item's current id, count and flag as a FeedPraiseEvent on RxBus.
     */
    public static void postPraiseEvent(RawFeedItem feedItem) {
        FeedPraiseEvent event = new FeedPraiseEvent(feedItem.feedId, feedItem.praiseCount, feedItem.hasPraised);
        RxBus.getInstance().post(event);
    }

    /**
     * Called from praise on the caller's thread, and from the success and failure paths through
     * the handler.
     */
    public interface PraiseListener {
        void onPraiseChanged(RawFeedItem feedItem);
    }

}
