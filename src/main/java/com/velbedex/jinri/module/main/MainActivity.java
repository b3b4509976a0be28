/*
 * The main screen. onCreate reads a deep link from the launch intent, builds a SuperRoot with the
 * user centre in its left drawer and installs it as the content view. It also subscribes to RxBus
 * login and tab-bounds events and to server config loads. A router link asking for
 * getFeedIdsContent fetches that feed and opens its first item on the UI handler. Login events
 * relock or unlock the drawer, a config load may offer an upgrade dialog, and onDestroy releases
 * both subscriptions and the config listener.
 */
package com.velbedex.jinri.module.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.model.Parser;
import com.velbedex.base.network.http.request.MultipartHttpRequest;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.http.request.RequestCallback;
import com.velbedex.jinri.R;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.config.ConfigListener;
import com.velbedex.jinri.module.config.ServerConfigManager;
import com.velbedex.jinri.module.detail.simple.SimpleDetailIntent;
import com.velbedex.jinri.module.detail.simple.model.RawDetailData;
import com.velbedex.jinri.module.exportedui.BaseActivity;
import com.velbedex.jinri.module.feed.data.BaseFeedDataProvider;
import com.velbedex.jinri.module.feed.data.cache.FeedCacheManager;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.login.event.LoginResultEvent;
import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.module.login.model.UserInfo;
import com.velbedex.jinri.module.main.channelbars.channels.ChannelPlaceholder;
import com.velbedex.jinri.module.main.channelbars.channels.view.TipView;
import com.velbedex.jinri.module.main.hometab.HomeTabController;
import com.velbedex.jinri.module.main.hometab.TabBoundsEvent;
import com.velbedex.jinri.module.pojo.NewVersion;
import com.velbedex.jinri.module.user.dialog.LogoutDialog;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.system.DeviceInfo;
import com.velbedex.jinri.thread.ThreadHelper;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.UpgradeHelper;
import com.velbedex.jinri.utils.VersionUtils;
import com.velbedex.jinri.utils.tips.TipsToast;

import java.lang.reflect.Field;

import rx.Subscription;
import rx.functions.Action1;
import rx.Subscriber;

public class MainActivity extends BaseActivity implements ConfigListener, MainHost {
    /**
     * Root view built in initLayout. The drawer, the content frame and any tip overlay all hang
     * off it.
     */
    protected SuperRoot superRoot;
    protected DrawerLayout drawerLayout;
    private UserCenter userCenter;
    /**
     * Created in initLayout on the thread running onCreate. Network callbacks post through it to
     * reach the UI thread.
     */
    private Handler handler;
    /**
     * Attached in initLayout, then given onResume, onPause and onDestroy from the matching
     * lifecycle methods.
     */
    protected MainPresenter lifecycleHelper;
    private FrameLayout leftDrawer;
    protected DownloadInstaller appUpdater;
    /**
     * Set by subscribeLoginEvents and unsubscribed in onDestroy.
     */
    protected Subscription loginSubscription;
    private Subscription tabBoundsSubscription;


    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        handleIntent(getIntent());
        setSlidingDisabled(true);
        // initLayout must come before setupWindow, which installs superRoot as the content view.
        // It must also come before subscribeLoginEvents, whose handlers change drawerLayout.
        initLayout(savedInstance);
        setupWindow();
        subscribeLoginEvents();
        appUpdater = new DownloadInstaller();
        registerConfigListener();
        // On delivery, the TabBoundsEvent is cleared from the bus's sticky store before the tip
        // overlay is built from it.
        tabBoundsSubscription = RxBus.getInstance().toObservable(TabBoundsEvent.class).subscribe(new Subscriber<Object>() {

            @Override
            public void onNext(Object event) {
                handleBounds((TabBoundsEvent) event);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            public void handleBounds(TabBoundsEvent event) {
                RxBus.getInstance().removeSticky(TabBoundsEvent.class);
                showTipView(event);
            }
        });
    }

    /**
     * Disables HomeTabController tips, then lays a full-screen TipView over superRoot, positioned
     * from the event's bounds. A tap anywhere on the overlay removes it. The task button first
     * posts a ChannelPlaceholder on RxBus and then removes it.
     */
    void showTipView(TabBoundsEvent event) {
        // Repeats the sticky removal done by the subscriber, so a direct call also clears the
        // stored event.
        RxBus.getInstance().removeSticky(TabBoundsEvent.class);
        HomeTabController.disableTips();
        final TipView tipView = new TipView(this);
        tipView.setRectTop(event);
        // MATCH_PARENT in both directions makes the overlay cover superRoot and catch taps
        // anywhere.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                superRoot.removeView(tipView);
            }
        });
        superRoot.addView(tipView, layoutParams);
        Button button = (Button) tipView.findViewById(R.id.btn_task);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelPlaceholder placeholder = new ChannelPlaceholder();
                RxBus.getInstance().post(placeholder);
                superRoot.removeView(tipView);
            }
        });
    }

    protected void handleIntent(Intent intent) {
        if (intent != null) {
            Uri data = intent.getData();
            // Only a URI whose host is router, in any letter case, is handled. For example, host
            // router with cgi=getFeedIdsContent and feedId=42 calls fetchFeedById("42",
            // channelId), where channelId may be null. Other cgi values or an empty feedId do
            // nothing.
            if (data != null && !TextUtils.isEmpty(data.getHost()) && "router".equalsIgnoreCase(data.getHost())) {
                String cgi = data.getQueryParameter("cgi");
                String channelId = data.getQueryParameter("channelId");
                String feedId = data.getQueryParameter("feedId");
                if ("getFeedIdsContent".equalsIgnoreCase(cgi) && !TextUtils.isEmpty(feedId)) {
                    fetchFeedById(feedId, channelId);

                }
            }
        }
    }

    protected void fetchFeedById(String feedId, String channelId) {
        // Builds the request, attaches a parser that turns the body into RawDetailData, and sends
        // it. A success with at least one item opens the detail screen, and every other outcome
        // goes to showErrorToast.
        ObjectHttpRequest request = buildFeedRequest(feedId, channelId);
        request.setEnabled(false);
        request.setParser(new Parser() {
            @Override
            public Object parse(String data) throws Exception {
                // Logs the raw response with its channel before parsing. An exception from
                // parseDetailData is thrown out of parse.
                UploadLogger.logInfo("router", "channel:" + channelId + " resp json:" + data);
                return BaseFeedDataProvider.parseDetailData(data);
            }
        });
        ThreadHelper.sendRequest(request, new RequestCallback() {
            @Override
            public void onSuccess(ObjectHttpRequest request, Object response) {
                // A response of any other type, including null, falls through to the error toast.
                if (response instanceof RawDetailData) {
                    RawDetailData detailData = (RawDetailData) response;
                    // Needs both the success flag and a non-empty list, because openDetail reads
                    // item 0.
                    if (detailData.isSuccess() && detailData.data != null && detailData.data.size() > 0) {
                        openDetail(detailData, channelId);
                    } else {
                        showErrorToast(detailData.errmsg);
                    }
                } else {
                    showErrorToast("response is null");
                }
            }

            @Override
            public void onError2(ObjectHttpRequest request, HttpCode code, String error) {
                showErrorToast(error);
            }

            @Override
            public void onStart2(ObjectHttpRequest request) {
                showErrorToast(" request cancel");
            }
        });
    }

    protected ObjectHttpRequest buildFeedRequest(String feedId, String channelId) {
        // Sends a GET to the content endpoint with gzip and authentication enabled, passing the
        // feed id as the feed_id query parameter. channelId is only logged, never sent.
        MultipartHttpRequest request = new MultipartHttpRequest();
        request.setGzip(true);
        request.setNeedAuth(true);
        request.setSort("GET");
        request.setUrl("https://www.news.example/api/getFeedIdsContent");
        request.addUrlParam("feed_id", feedId);
        UploadLogger.logInfo("router", "channel:" + channelId + " req url params:" + request.getUrlParams());
        return request;
    }

    public void openDetail(RawDetailData data, String channelId) {
        // Every returned item is prepared through FeedCacheManager, but only the first one is
        // opened.
        for (RawFeedItem item : data.data) {
            FeedCacheManager.prepareItem(item);
        }
        final RawFeedItem item = data.data.get(0);
        // The launch is posted to handler so it runs on the UI thread even when openDetail is
        // called from the network callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                SimpleDetailIntent.createIntent(MainActivity.this, channelId, item, false).launch();
            }
        });
    }

    public void showErrorToast(final String errorInfo) {
        // Posted to handler so a call from a network thread still shows the toast on the UI
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                TipsToast.getInstance().showError("网络错误");
            }
        });
    }

    private void initLayout(Bundle savedInstance) {
        // The order matters here. superRoot and handler must exist before initDrawer reads the
        // drawer views, and the presenter is attached last with the saved state.
        superRoot = new SuperRoot(this);
        handler = new Handler();
        initDrawer();
        lifecycleHelper = new MainPresenter();
        lifecycleHelper.attach(this, savedInstance);
    }

    protected void initDrawer() {
        drawerLayout = superRoot.getDrawerLayout();
        leftDrawer = superRoot.getLeftDrawer();
        // The user centre lives inside the left drawer, and the initial lock mode comes from the
        // current login state.
        userCenter = new UserCenter(this);
        leftDrawer.addView(userCenter);
        updateDrawerLockMode();
    }

    private void setupWindow() {
        setContentView(superRoot);
        if (VersionUtils.isHoneycombOrLater()) {
            // The flag value is read by reflection. Any lookup or access failure is printed and
            // ignored, and the rest of the window setup still runs.
            try {
                Field menuField = WindowManager.LayoutParams.class
                        .getField("FLAG_NEEDS_MENU_KEY"); //$NON-NLS-1$
                getWindow().addFlags(menuField.getInt(null));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // With no window background, nothing is drawn behind superRoot.
        getWindow().setBackgroundDrawable(null);
        DisplayUtils.setFullScreen(this, false);
    }

    private boolean isDrawerOpen() {
        // The null check keeps the drawer helpers harmless if drawerLayout was never set.
        return this.drawerLayout != null && this.drawerLayout.isDrawerOpen(leftDrawer);
    }

    private void openDrawer() {
        if (!isDrawerOpen() && this.drawerLayout != null) {
            this.drawerLayout.openDrawer(leftDrawer);
        }
    }

    private void closeDrawer() {
        if (isDrawerOpen() && this.drawerLayout != null) {
            this.drawerLayout.closeDrawer(leftDrawer);
        }
    }

    private void toggleDrawer() {
        if (isDrawerOpen()) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleHelper.onResume();
    }

    protected void registerConfigListener() {
        ServerConfigManager.getInstance().getDispatcher().addListener(this);
    }

    @Override
    public void onConfigLoaded(String key) {
        // checkUpgrade is deferred to the application's task queue instead of running inside the
        // dispatcher callback.
        Application.getInstance().postTask(new Runnable() {
            @Override
            public void run() {
                checkUpgrade();
            }
        });
    }

    @Override
    public String getConfigKey() {
        return null;
    }

    protected boolean hasNewVersion() {
        try {
            NewVersion newVersion = Application.getInstance().getNewVersion();
            // Compares the build code with the server version parsed as an integer. For example,
            // build 120 against version "121" gives true. A missing or non-numeric version throws,
            // and the method returns false.
            if (newVersion != null && DeviceInfo.getBuildCode() < Integer.valueOf(newVersion.getVersion())) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    protected int getTipsCount() {
        // Defaults to 2. A positive integer in the config key versionTipsCount replaces it, while
        // zero, negatives, a missing value or a non-numeric value all keep 2.
        int tips = 2;
        try {
            int temp = Integer.valueOf(ServerConfigManager
                    .getInstance().getConfigValue("versionTipsCount"));
            if (temp > 0) {
                tips = temp;
            }
        } catch (Exception e) {
        }
        return tips;
    }

    protected void checkUpgrade() {
        // Acts only when a newer version exists. UpgradeHelper decides whether to call back, and
        // its onConfirm opens the dialog.
        if (hasNewVersion()) {
            UpgradeHelper.upgrade("app_upgrade", getTipsCount(),
                    2, new UpgradeHelper.UpgradeCallback() {
                        @Override
                        public void onConfirm() {
                            showUpgradeDialog();
                        }
                    });
        }
    }

    protected void showUpgradeDialog() {
        // Checked again so that newVersion below is non-null when the dialog is built.
        if (hasNewVersion()) {
            final NewVersion newVersion = Application.getInstance().getNewVersion();
            Dialog dialog = createDialog(this, "版本升级",
                    newVersion.getMsg(), new LogoutDialog.LogoutListener() {
                @Override
                public void onConfirm() {
                    // Downloads from the version's URL, passing the app's package name.
                    appUpdater.download(newVersion.getUrl(),
                            "com.velbedex.jinri");
                }

                @Override
                public void onCancel() {
                }
            });
            // Not cancelable, so Back and outside taps cannot dismiss it; only the buttons close
            // it.
            dialog.setCancelable(false);
            showDialog(dialog);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        lifecycleHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs before super.onDestroy. The login and tab bounds subscriptions and config
        // listener are released so RxBus and the config singleton stop reaching this activity.
        lifecycleHelper.onDestroy();
        if (loginSubscription != null && !loginSubscription.isUnsubscribed()) {
            loginSubscription.unsubscribe();
        }
        if (tabBoundsSubscription != null && !tabBoundsSubscription.isUnsubscribed()) {
            tabBoundsSubscription.unsubscribe();
        }
        ServerConfigManager.getInstance().getDispatcher().removeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every BACK event returns true, so the default back handling never runs. Only the first
        // ACTION_DOWN, with repeat count 0, acts: it closes an open drawer or else sends the app
        // to the background. All other keys go to the superclass.
        boolean handled = true;
        int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getRepeatCount() == 0) {
                if (isDrawerOpen()) {
                    closeDrawer();
                } else {
                    exitApp(false);
                }
            }
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    /**
     * 退出程序
     */
    public void exitApp(boolean force) {
        UploadLogger.logInfo("MainActivity", "mainExit 退出");
        if (force) {
            finish();
        } else {
            // moveTaskToBack(false) succeeds only when this activity is the root of its task. When
            // it returns false, the activity is finished instead.
            boolean handled = moveTaskToBack(false);
            if (!handled) {
                finish();
            }
        }
    }


    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public FrameLayout getContainer() {
        return superRoot.getContentLayout();
    }

    @Override
    public void finishHost() {
        // Toggles the drawer instead of finishing anything.
        toggleDrawer();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Closes the drawer before the new intent's deep link is handled.
        closeDrawer();
        if (drawerLayout != null && drawerLayout.isDrawerOpen(leftDrawer)) {
            drawerLayout.closeDrawer(leftDrawer);
        }
        handleIntent(intent);
    }

    public static void launch(Context context) {
        if (context != null) {
            launch(context, new Intent());
        }
    }

    /**
     * 启动MainActivity
     */
    public static void launch(Context fromContext, Intent data) {
        if (fromContext != null) {
            if (data == null) {
                data = new Intent();
            }
            data.setClass(fromContext, MainActivity.class);
            // CLEAR_TOP removes activities above an existing MainActivity. NEW_TASK is added when
            // the context is not an Activity, because Android needs that flag to start an activity
            // from such a context.
            data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (!(fromContext instanceof Activity)) {
                data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            fromContext.startActivity(data);
        }
    }

    public void subscribeLoginEvents() {
        // Login event type 1 counts as login success and type 3 as logout; other types are
        // ignored. Both handlers use drawerLayout, so this must be subscribed after initLayout.
        Action1<Object> callback = new Action1<Object>() {

            @Override
            public void call(Object eventObj) {
                handleEvent((LoginResultEvent) eventObj);

            }

            public void handleEvent(LoginResultEvent event) {
                switch (event.eventType) {
                    case 1:
                        onLoginSuccess();
                        break;
                    case 3:
                        onLogout();
                        break;
                }
            }
        };
        loginSubscription = RxBus.getInstance().toObservable(LoginResultEvent.class).subscribe(callback);
    }

    /**
     * Login and logout both close the drawer and recompute its lock mode from the stored user.
     */
    protected void onLoginSuccess() {
        closeDrawer();
        updateDrawerLockMode();
    }

    protected void onLogout() {
        closeDrawer();
        updateDrawerLockMode();
    }

    protected void updateDrawerLockMode() {
        UserInfo userInfo = UserInfoHolder.getInstance().getUserInfo();
        // Unlocked when the stored user is available, otherwise LOCK_MODE_LOCKED_CLOSED, so the
        // drawer cannot be swiped open.
        if (userInfo.isAvailable()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }


    public static AlertDialog createDialog(Context context, String title, String message, final LogoutDialog.LogoutListener listener) {
        // Builds the dialog without showing it. Both buttons forward to the listener, and
        // showDialog applies the width after show.
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.Common_Dialog).setTitle(title).setMessage(message).setPositiveButton(context.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirm();

            }
        }).setNegativeButton(context.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel();
            }
        })
                .create();
        return dialog;
    }

    public static AlertDialog createSingleButtonDialog(Context context, String title, String message, String buttonName, final LogoutDialog.LogoutListener listener) {
        // Same as createDialog but with a single positive button labelled buttonName, so onCancel
        // is never called.
        return new AlertDialog.Builder(context, R.style.Common_Dialog).setTitle(title).setMessage(message).setPositiveButton(buttonName, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirm();

            }
        }).create();
    }

    public static void showDialog(Dialog dialog) {
        if (dialog != null) {
            // The layout is set after show(), which gives a full-width dialog sized to its content
            // height. A null window is skipped.
            dialog.show();
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }
}
