/*
 * Shows the user's avatar and name above rows for publications, messages, praises, settings and
 * feedback. Rows that need an account open their screen only when logged in. Otherwise gotoLogin
 * stores which row was tapped in pendingAction and opens login, and a later LoginResultEvent of
 * type 1 makes onAccountChanged refresh the header, open that screen and reset the code. Three
 * RxBus subscriptions made in initComponents are released in onDetachedFromWindow; UnreadEvents
 * show or hide the unread dot.
 */
package com.velbedex.jinri.module.main;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.job.image.AsyncImageView;
import com.velbedex.jinri.job.image.ImageRequestBuilder2;
import com.velbedex.jinri.module.exportedui.SettingActivity;
import com.velbedex.jinri.module.h5.H5Launcher;
import com.velbedex.jinri.module.login.activity.FirstUserProfileModifyActivity;
import com.velbedex.jinri.module.login.activity.FirstUserProfileModifyLauncher;
import com.velbedex.jinri.module.login.activity.GeneralUserProfileModifyActivity;
import com.velbedex.jinri.module.login.activity.LoginActivity;
import com.velbedex.jinri.module.login.event.LoginActionEvent;
import com.velbedex.jinri.module.login.event.LoginResultEvent;
import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.module.login.model.UserInfo;
import com.velbedex.jinri.module.message.MessageLauncher;
import com.velbedex.jinri.module.message.monitor.UnreadEvent;
import com.velbedex.jinri.module.mypraise.MyPraiseActivity;
import com.velbedex.jinri.module.mypub.MyPubListActivity;
import com.velbedex.jinri.module.user.dialog.LogoutDialog;
import com.velbedex.jinri.utils.DisplayUtils;

import java.util.Random;

import rx.Subscription;
import rx.functions.Action1;

public class UserCenter extends RelativeLayout {
    /**
     * Avatar drawables for the placeholder; the array holds a single entry.
     */
    public static final int[] HEAD_ICON_RES = {R.drawable.comment_head_normal};

    /**
     * Always returns the first entry of HEAD_ICON_RES, which updateHeadIcon uses as the
     * placeholder for a logged-in user's remote avatar.
     */
    public static final int getDefaultHeadRes() {
        int length = HEAD_ICON_RES.length;
        int index = new Random().nextInt() % length;
        return HEAD_ICON_RES[0];
    }


    protected Context context;
    protected AsyncImageView userIconView;
    protected TextView userNameView;
    protected ImageView msgTipsView;
    protected LinearLayout myPublishView;
    protected LinearLayout myMessageView;
    private LinearLayout myPraiseView;
    protected LinearLayout mySettingView;
    protected LinearLayout mySuggestView;
    protected LinearLayout cellRootView;

    protected Subscription userInfoSubscription;
    protected Subscription loginSubscription;
    protected Subscription messageSubscription;

    /**
     * Code of the row waiting for login: 0 none, 1 publish, 2 message, 3 praise. gotoLogin sets
     * it, and onAccountChanged acts on it and resets it to 0.
     */
    protected int pendingAction;

    public UserCenter(Context context) {
        super(context);
        initView(context);
    }

    public UserCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UserCenter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    // Consume every touch so it never reaches the views underneath.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // super still delivers the event to child views, so the row and avatar click listeners
        // keep working; only the returned value is forced to true.
        super.dispatchTouchEvent(event);
        return true;
    }

    /**
     * All child views are looked up before initComponents, which reads and wires them.
     */
    protected void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.user_center_layout, this, true);
        userIconView = (AsyncImageView) findViewById(R.id.user_icon);
        userNameView = (TextView) findViewById(R.id.user_name);
        cellRootView = (LinearLayout) findViewById(R.id.cell_root);
        myPublishView = (LinearLayout) findViewById(R.id.my_publish);
        myMessageView = (LinearLayout) findViewById(R.id.my_message);
        myPraiseView = (LinearLayout) findViewById(R.id.my_praise);
        mySettingView = (LinearLayout) findViewById(R.id.my_setting);
        mySuggestView = (LinearLayout) findViewById(R.id.my_suggest);
        msgTipsView = (ImageView) findViewById(R.id.msg_tips);
        // The unread dot stays hidden until an UnreadEvent with silent false arrives.
        msgTipsView.setVisibility(GONE);
        initComponents();
    }

    /**
     * The header is filled from the current UserInfoHolder state before the subscriptions start,
     * so later events only need to refresh it.
     */
    protected void initComponents() {
        updateHeadIcon();
        updateUserName();
        subscribeAccountEvents();
        subscribeLoginEvents();
        subscribeMessageEvents();
        setClickListeners();
    }

    protected void setClickListeners() {
        userIconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onHeadClick();
            }
        });

        myPublishView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPublishClick();
            }
        });

        myPraiseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPraiseClick();
            }
        });
        myMessageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onMessageClick();
            }
        });

        mySettingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openSetting();
            }
        });
        mySuggestView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openFeedback();
            }
        });
    }


    /**
     * Logged in: loads the stored head URL with the default drawable as placeholder. Logged out:
     * an empty source with the same drawable, so only the placeholder shows.
     */
    protected void updateHeadIcon() {
        if (isLoggedIn()) {
            String headUrl = UserInfoHolder.getInstance().getUserInfo().getHeadurl();
            userIconView.setUrl(ImageRequestBuilder2.forSource(headUrl, null, null, getDefaultHeadRes()).build2());
        } else {
            userIconView.setUrl(ImageRequestBuilder2.forSource("", null, null, R.drawable.comment_head_normal).build2());
        }
    }

    protected void updateUserName() {
        // Shows the stored name whether or not the user counts as logged in.
        userNameView.setText(UserInfoHolder.getInstance().getUserInfo().getName());
    }

    /**
     * Logged in means a UserInfo object exists and reports isAvailable; a null object counts as
     * logged out.
     */
    public boolean isLoggedIn() {
        UserInfo userInfo = UserInfoHolder.getInstance().getUserInfo();
        return userInfo != null && userInfo.isAvailable();
    }


    public void subscribeAccountEvents() {
        Action1<LoginResultEvent> action = new Action1<LoginResultEvent>() {
            @Override
            public void call(LoginResultEvent event) {
                handleEvent(event);
            }

            public void handleEvent(LoginResultEvent event) {
                // Type 1 refreshes the header and runs any pending row action; type 3 only
                // refreshes the header; other types are ignored.
                switch (event.eventType) {
                    case 1:
                        UserCenter.this.onAccountChanged();
                        break;
                    case 3:
                        UserCenter.this.onLogout();
                        break;
                    default:
                        break;
                }
            }
        };
        // The subscription is kept so onDetachedFromWindow can release it.
        userInfoSubscription = RxBus.getInstance().toObservable(LoginResultEvent.class).subscribe(action);
    }

    public void subscribeLoginEvents() {
        Action1<LoginActionEvent> action = new Action1<LoginActionEvent>() {
            @Override
            public void call(LoginActionEvent event) {
                handleEvent(event);
            }

            public void handleEvent(LoginActionEvent event) {
                // Type 1 here only refreshes the header; pendingAction is acted on solely by the
                // LoginResultEvent path.
                switch (event.eventType) {
                    case 1:
                        UserCenter.this.onLoginSuccess();
                        break;
                    default:
                        break;
                }
            }
        };

        loginSubscription = RxBus.getInstance().toObservable(LoginActionEvent.class).subscribe(action);
    }

    private void subscribeMessageEvents() {
        Action1<UnreadEvent> action = new Action1<UnreadEvent>() {
            @Override
            public void call(UnreadEvent unreadEvent) {
                handleEvent(unreadEvent);
            }

            public void handleEvent(UnreadEvent msg) {
                // silent false shows the dot and silent true hides it; openMessage posts a silent
                // event to clear it.
                if (!msg.silent) {
                    showMsgTips(msg);
                } else {
                    hideMsgTips();
                }
            }

        };
        messageSubscription = RxBus.getInstance().toObservable(UnreadEvent.class).subscribe(action);
    }

    private void showMsgTips(UnreadEvent msg) {
        if (msgTipsView != null) {
            msgTipsView.setVisibility(View.VISIBLE);
        }
    }

    private void hideMsgTips() {
        if (msgTipsView != null) {
            msgTipsView.setVisibility(GONE);
        }
    }

    /**
     * A logged-out tap on the avatar passes 0, so after login no extra screen opens.
     */
    protected void onHeadClick() {
        if (isLoggedIn()) {
            openProfileEdit();
        } else {
            gotoLogin(0);
        }
    }

    protected void openProfileEdit() {
        // Nothing opens while DisplayUtils.isFastClick returns true; every open* method below uses
        // the same check.
        if (!DisplayUtils.isFastClick()) {
            Intent intent = new Intent();
            intent.setClass(this.context, GeneralUserProfileModifyActivity.class);
            this.context.startActivity(intent);
        }
    }

    /**
     * The code must be stored before login starts, because onAccountChanged reads it when the
     * result event arrives. FLAG_ACTIVITY_CLEAR_TOP reuses an existing LoginActivity in the task
     * and closes the activities above it.
     */
    protected void gotoLogin(int pendingAction) {
        this.pendingAction = pendingAction;
        Intent loginIntent = new Intent(this.context, LoginActivity.class);
        loginIntent.putExtra("com.velbedex.jinri.login_from", 0);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.context.startActivity(loginIntent);
    }

    /**
     * Logged-out taps record 1, which onAccountChanged maps back to openPublish.
     */
    public void onPublishClick() {
        if (isLoggedIn()) {
            openPublish();
        } else {
            gotoLogin(1);
        }
    }

    /**
     * Logged-out taps record 3, which onAccountChanged maps back to openPraise.
     */
    public void onPraiseClick() {
        if (isLoggedIn()) {
            openPraise();
        } else {
            gotoLogin(3);
        }
    }

    public void openPraise() {
        if (context != null && !DisplayUtils.isFastClick()) {
            Intent intent = new Intent(context, MyPraiseActivity.class);
            context.startActivity(intent);
        }
    }

    public void openPublish() {
        if (context != null && !DisplayUtils.isFastClick()) {
            Intent intent = new Intent(context, MyPubListActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Logged-out taps record 2, which onAccountChanged maps back to openMessage.
     */
    public void onMessageClick() {
        if (isLoggedIn()) {
            openMessage();
        } else {
            gotoLogin(2);
        }
    }

    public void openMessage() {
        if (context != null && !DisplayUtils.isFastClick()) {
            // Posts a silent UnreadEvent before opening the message screen, so this view's
            // subscriber and any other subscriber hide the unread dot.
            RxBus.getInstance().post(new UnreadEvent(true, null));
            MessageLauncher.create(context, "type_message").launch();
        }
    }

    public void openSetting() {
        if (context != null && !DisplayUtils.isFastClick()) {
            SettingActivity.start(context, 0);
        }
    }

    public void openFeedback() {
        if (context != null && !DisplayUtils.isFastClick()) {
            String url = "http://www.appserver.example/biz_nyg/nyg/feedback";
            H5Launcher.createWithUrl(context, url, "意见反馈").launch();
        }
    }

    protected void onLoginSuccess() {
        refreshUserInfo();
    }

    /**
     * Example: a logged-out praise tap calls gotoLogin(3). When the type 1 result arrives, this
     * refreshes the header, calls openPraise, resets the code to 0 and then checks the profile
     * tips. A code with no case, such as 0, opens nothing.
     */
    protected void onAccountChanged() {
        refreshUserInfo();
        switch (pendingAction) {
            case 0:
                break;
            case 1:
                openPublish();
                break;
            case 2:
                openMessage();
                break;
            case 3:
                openPraise();
                break;
        }
        pendingAction = 0;
        showProfileTips();
    }

    /**
     * Header fields are read again from UserInfoHolder, so they match whatever account is now
     * stored.
     */
    protected void refreshUserInfo() {
        updateHeadIcon();
        updateUserName();
    }

    protected void onLogout() {
        refreshUserInfo();
    }

    /**
     * The first-profile screen is checked first, so at most one of the screen or the dialog is
     * shown. The dialog's listener does nothing on either button.
     */
    private void showProfileTips() {
        if (context == null) {
            return;
        }
        if (FirstUserProfileModifyActivity.needsProfileModify()) {
            FirstUserProfileModifyLauncher.create(context).launch();
        } else if (FirstUserProfileModifyActivity.needsModifyForOtherLogin()) {
            MainActivity.showDialog(MainActivity.createSingleButtonDialog(
                    context,
                    "提示",
                    "账号登录后，自己的头像、昵称可以修改。修改路径，我的头像->设置->账号管理",
                    "我知道了",
                    new LogoutDialog.LogoutListener() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    }
            ));

        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (userInfoSubscription != null && !userInfoSubscription.isUnsubscribed()) {
            userInfoSubscription.unsubscribe();
        }
        if (loginSubscription != null && !loginSubscription.isUnsubscribed()) {
            loginSubscription.unsubscribe();
        }
        if (messageSubscription != null && !messageSubscription.isUnsubscribed()) {
            messageSubscription.unsubscribe();
        }
    }
}
