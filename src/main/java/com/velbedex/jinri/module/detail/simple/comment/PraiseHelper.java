/*
 * Praises or unpraises a comment optimistically. It flips the item's flag and count at once, sends
 * a GET request and stores the new state in ConfigPrefs under a key built from the user id and
 * reply id. If the request fails, both the flag and the stored state are reverted. A rotate
 * animation on the tapped view and a floating "+1" in the container show a new praise. When nobody
 * is logged in, the tap is held and the login screen opens; an RxBus login subscription made in
 * the constructor replays the held tap, and onDestroy must be called to end that subscription.
 */
package com.velbedex.jinri.module.detail.simple.comment;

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
import com.velbedex.jinri.module.detail.simple.comment.model.CommentItem;
import com.velbedex.jinri.module.feed.model.RawPraiseInfo;
import com.velbedex.jinri.module.feed.model.RawUserInfo;
import com.velbedex.jinri.module.login.activity.LoginActivity;
import com.velbedex.jinri.module.login.event.LoginResultEvent;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.jinri.prefs.ConfigPrefs;
import com.velbedex.jinri.thread.ThreadHelper;
import com.velbedex.jinri.utils.StringUtils;
import com.velbedex.jinri.utils.tips.TipsToast;

import rx.Subscription;
import rx.functions.Action1;

public class PraiseHelper {

    private Context context;
    private Handler handler;
    private ViewGroup container;
    private TextView plusOneText;
    private Animation plusOneAnimation;

    protected PraiseCallback callback;

    /**
     * The "+1" label is created once, hidden, and added to the container. showPlusOne later gives
     * it RelativeLayout.LayoutParams, so the container is expected to be a RelativeLayout.
     */
    public PraiseHelper(Context context, Handler handler, ViewGroup container, PraiseCallback callback) {
        this.context = context;
        this.handler = handler;
        this.container = container;
        this.callback = callback;

        plusOneText = new TextView(this.context);
        plusOneText.setText("+1");
        int color = this.context.getResources().getColor(R.color.select_text_color);
        plusOneText.setTextColor(color);
        plusOneText.setTextSize(18f);
        plusOneText.setVisibility(View.GONE);
        this.container.addView(plusOneText);

        plusOneAnimation = AnimationUtils.loadAnimation(this.context, R.anim.plus_up);
        initAnimationListener();

        subscribeLoginEvent();
    }

    /**
     * When the float-up animation ends, the label is hidden so it does not stay where the
     * animation left it.
     */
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
                if (plusOneText != null && View.GONE != plusOneText.getVisibility()) {
                    plusOneText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Login event type 1 replays the held praise, type 3 calls onLoginFailed and type 5 (login
     * screen left without a login) drops the held praise. All other types are ignored.
     */
    public void subscribeLoginEvent() {
        Action1<LoginResultEvent> action = new Action1<LoginResultEvent>() {
            @Override
            public void call(LoginResultEvent loginResultEvent) {
                onLoginEvent(loginResultEvent);
            }

            public void onLoginEvent(LoginResultEvent event) {
                int type = event.eventType;
                switch (type) {
                    case 1:
                        resumePraise();
                        break;

                    case 3:
                        onLoginFailed();
                        break;

                    case 5:
                        praiseItem = null;
                        break;

                    default:
                        break;
                }
            }
        };

        loginSubscription = RxBus.getInstance()
                .toObservable(LoginResultEvent.class)
                .subscribe(action);
    }

    /**
     * Set by the constructor's call to subscribeLoginEvent; onDestroy unsubscribes it.
     */
    protected Subscription loginSubscription;

    public void onDestroy() {
        loginSubscription.unsubscribe();
    }

    /**
     * Only the most recent tap made while logged out is held, because each one overwrites these
     * three fields.
     */
    protected View praiseView;
    protected CommentItem praiseItem;
    protected boolean shouldAnimate;

    /**
     * The held item is cleared after replay, so a second successful-login event does not praise it
     * again. The view stays set, but without an item nothing replays.
     */
    protected void resumePraise() {
        if (praiseView == null || praiseItem == null) {
            return;
        }
        praiseWithAnimation(praiseView, praiseItem, shouldAnimate);
        praiseItem = null;
    }

    protected void onLoginFailed() {

    }

    protected void openLogin() {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("com.velbedex.jinri.login_from", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public void praise(View v, CommentItem item) {
        praiseWithAnimation(v, item, true);
    }

    /**
     * The choice between praise and unpraise uses hasPraised before the toggle. The callback
     * therefore receives the item already flipped, and it also fires on unpraise, which plays no
     * animation.
     */
    public void praiseWithAnimation(final View v, final CommentItem item, final boolean animate) {

        if (!UserCenterManager.getInstance().isLoggedIn()) {
            praiseView = v;
            praiseItem = item;
            shouldAnimate = animate;

            openLogin();
        } else {
            if (!item.hasPraised) {
                applyPraise(item);
                playPraiseAnimation(v, animate);
            } else {
                applyUnpraise(item);
            }
            if (callback != null) {
                callback.onPraised(item);
            }
        }
    }

    /**
     * The work runs 50 ms later on the handler. The rotate animation always plays, while the "+1"
     * appears only when animate is true, placed at the view's top-left corner on screen.
     */
    protected void playPraiseAnimation(final View v, final boolean animate) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation a = AnimationUtils.loadAnimation(context, R.anim.praise_rotate_anim);
                v.startAnimation(a);

                if (animate) {
                    int[] pos = new int[2];
                    v.getLocationOnScreen(pos);
                    showPlusOne(pos[0], pos[1], 0, 0, 0);
                }
            }
        }, 50);
    }

    /**
     * Identity here; subclasses can override it to move the "+1" vertically.
     */
    protected int offsetY(int y) {
        return y;
    }

    /**
     * Screen coordinates become margins inside the container. For example, a view at (300, 800) in
     * a container at (0, 200) gives margins of 300 and 600. Only direction 0 shows the label.
     */
    public void showPlusOne(int x, int y, int up, int des, int direction) {
        y = offsetY(y);

        int[] container = new int[2];
        this.container.getLocationOnScreen(container);
        int left = container[0];
        int top = container[1];

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(x - left, y - top, 0, 0);
        switch (direction) {
            case 0:
                plusOneText.setLayoutParams(lp);
                plusOneText.setVisibility(View.VISIBLE);
                plusOneText.startAnimation(plusOneAnimation);
                break;

            default:
                break;
        }
    }

    /**
     * A missing or non-numeric count counts as 0. For example, "12" with hasPraised false becomes
     * "13" and true, and "12" with hasPraised true becomes "11" and false.
     */
    protected void togglePraiseCount(CommentItem item) {
        int count = StringUtils.parseIntOrZero(item.praiseCount);
        if (item.hasPraised) {
            //no ,dislike
            item.hasPraised = false;
            count--;
        } else {
            //yes,like
            item.hasPraised = true;
            count++;
        }

        item.praiseCount = String.valueOf(count);
    }

    /**
     * The toggle comes first, so the status saved here already matches what the request asks for.
     */
    protected void applyPraise(CommentItem item) {
        togglePraiseCount(item);
        sendPraiseRequest(item, true);
        savePraiseStatus(item, true);
    }

    protected void applyUnpraise(CommentItem item) {
        togglePraiseCount(item);
        sendPraiseRequest(item, false);
        savePraiseStatus(item, false);
    }

    protected void onPraiseSuccess(CommentItem item, RawPraiseInfo adwit, boolean animate) {
        UploadLogger.logDebug("FeedPraiseManager", " praise feed id:" + item.replyId + " success isPraise:" + animate);
    }

    /**
     * This undoes the optimistic change: the count is toggled back and the opposite of isPraise is
     * saved. The toast and callback are posted to the handler so they run on its thread, whatever
     * thread the request result arrives on.
     */
    protected void onPraiseFailure(final CommentItem item, String reason, boolean isPraise) {
        UploadLogger.logError("FeedPraiseManager", " praise feed id:" + item.replyId + " fail:" + reason + " isPraise:" + isPraise);
        togglePraiseCount(item);
        savePraiseStatus(item, isPraise ^ true);

        //update ui
        handler.post(new Runnable() {
            @Override
            public void run() {
                TipsToast.getInstance().showError("请求失败");

                if (callback != null) {
                    callback.onPraised(item);
                }
            }
        });
    }

    /**
     * Here "animate" is the praise-or-unpraise flag: true sends a praise, false sends an unpraise.
     * The response is only counted as a success when it parses to a RawPraiseInfo whose
     * isSuccess() is true; any other result goes to onPraiseFailure.
     */
    protected void sendPraiseRequest(final CommentItem item, final boolean animate) {
        ObjectHttpRequest request = buildPraiseRequest(item, animate);
        request.setEnabled(false);
        request.setPayload(new Parser() {
            @Override
            public Object parse(String content) throws Exception {
                UploadLogger.logDebug("FeedPraiseManager", " praise feed id:" + item.replyId + " resp json:" + content + " isPraise:" + animate);
                return parsePraiseInfo(content);
            }
        });

        ThreadHelper.sendRequest(request, new RequestCallback() {
            @Override
            public void onSuccess(ObjectHttpRequest request, Object data) {
                if (data instanceof RawPraiseInfo) {
                    RawPraiseInfo adwit = (RawPraiseInfo) data;
                    if (adwit.isSuccess()) {
                        onPraiseSuccess(item, adwit, animate);
                    } else {
                        onPraiseFailure(item, "", animate);
                    }
                } else {
                    //error
                    onPraiseFailure(item, "", animate);
                }
            }

            @Override
            public void onError2(ObjectHttpRequest request, HttpCode error, String reason) {
                //error
                onPraiseFailure(item, "", animate);
            }

            @Override
            public void onStart2(ObjectHttpRequest request) {
                //error
                onPraiseFailure(item, "", animate);
            }
        });
    }

    /**
     * A null item or an empty replyId throws. Because applyPraise and applyUnpraise call this
     * after toggling and sending, a missing replyId throws only after those steps have already
     * run.
     */
    public static void savePraiseStatus(CommentItem item, boolean isPraise) {
        if (item == null || TextUtils.isEmpty(item.replyId)) {
            throw new RuntimeException("save praise feed id null");
        }
        String feedId = item.replyId;
        ConfigPrefs.setBoolean(buildPraiseKey(feedId), isPraise);
    }

    public static boolean isPraiseSaved(CommentItem item) {
        if (item == null || TextUtils.isEmpty(item.replyId)) {
            throw new RuntimeException("get praise status feed id null");
        }
        String feedId = item.replyId;
        return ConfigPrefs.getBoolean2(buildPraiseKey(feedId));
    }

    /**
     * The key is "<userId>_<replyId>", such as "42_r7" for user "42" and reply "r7", so each
     * user's praise state is stored separately. With no user the key is "_r7".
     */
    protected static String buildPraiseKey(String feedId) {
        String uid = "";
        RawUserInfo userInfo = UserCenterManager.getInstance().getRawUserInfo();
        if (userInfo != null && userInfo.userId != null) {
            uid = userInfo.userId;
        }
        uid += "_";
        uid += feedId;
        return uid;
    }

    /**
     * The request uses GET with auth and gzip and sends rid and uid, where uid is empty when there
     * is no user id. op=dis is added only for an unpraise.
     */
    protected ObjectHttpRequest buildPraiseRequest(CommentItem item, boolean isPraise) {
        MultipartHttpRequest req = new MultipartHttpRequest();
        req.setGzip(true);
        req.setNeedAuth(true);
        req.setSort("GET");
        req.setUrl("http://api.example/biz_nyg/nyg/praiseComment");

        String uid = "";
        RawUserInfo userInfo = UserCenterManager.getInstance().getRawUserInfo();
        if (userInfo != null && !TextUtils.isEmpty(userInfo.userId)) {
            uid = userInfo.userId;
        }
        req.addUrlParam("rid", item.replyId);
        req.addUrlParam("uid", uid);
        if (!isPraise) {
            req.addUrlParam("op", "dis");
        }
        return req;
    }

    protected RawPraiseInfo parsePraiseInfo(String content) {
        return JSON.parseObject(content, RawPraiseInfo.class);
    }

    /**
     * Called with the item after its flag and count have changed, both on a tap and on a failure
     * revert.
     */
    public interface PraiseCallback {
        void onPraised(CommentItem originalItem);
    }

    /**
     * The item's current fields are copied into the event, so subscribers see the state as it was
     * at the moment of posting.
     */
    public static void postPraiseEvent(CommentItem item) {
        RxBus.getInstance()
                .post(new PraiseEvent(item.feedId, item.replyId, item.praiseCount, item.hasPraised));
    }
}
