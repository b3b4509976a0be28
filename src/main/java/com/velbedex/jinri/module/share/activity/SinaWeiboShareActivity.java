/*
 * Shares a news item to Sina Weibo. onCreate reads the share type, the item and an optional
 * ShareData from the launching intent, then starts a ShareTask. The task builds a
 * WeiboMultiMessage on a background executor while a cancelable progress dialog is shown, and then
 * hands it to WbShareHandler. The Weibo client's answer comes back through onNewIntent, which
 * passes the result intent to the handler with this activity as callback. Each outcome shows a
 * toast, posts a share event and finishes the activity. The imageOnly flag, set in onCreate and
 * read inside the task, picks the message shape, and the destroyed flag silences the cancel
 * outcome during teardown.
 */
package com.velbedex.jinri.module.share.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.velbedex.base.network.b.LogHelper;
import com.velbedex.jinri.R;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.exportedui.BaseActivity;
import com.velbedex.jinri.module.pojo.Item;
import com.velbedex.jinri.module.share.helper.ShareHelper;
import com.velbedex.jinri.module.share.helper.WeiboMessageBuilder;
import com.velbedex.jinri.module.share.model.ShareData;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.thread.ThreadHelper;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

public class SinaWeiboShareActivity extends BaseActivity implements WbShareCallback {
    /**
     * Created and registered in onCreate; sendMessage and onNewIntent both use it, so they depend
     * on onCreate having run first.
     */
    private WbShareHandler shareHandler;

    private Item newsItem;
    private ShareTask shareTask;

    private ShareData shareData;
    /**
     * When true, the next onResume clears it and finishes the activity.
     */
    private boolean pendingFinish;
    /**
     * Set in onDestroy before the task is cancelled, so handleCancelled neither dismisses the
     * dialog nor reports a cancel.
     */
    private boolean destroyed;
    /**
     * Set only for share type 2, before the task starts; buildMessage reads it on the background
     * thread to choose withImageOnly over withTextAndImages.
     */
    private boolean imageOnly;    // 是否仅分享图片 用来判断是否为iconshare

    /**
     * Type "share_type".
     */
    private int shareType = -1;

    /**
     * Lazy holder singleton: InstanceHolder is initialized on the first getInstance call, so the
     * constructor and its WbSdk.install run once per process however often init is called.
     */
    public static class WeiboSdkManager {

        public static WeiboSdkManager getInstance() {
            return InstanceHolder.INSTANCE;
        }

        public static void init() {
            WeiboSdkManager.getInstance();
        }

        private static class InstanceHolder {
            public static final WeiboSdkManager INSTANCE = new WeiboSdkManager();
        }

        private WeiboSdkManager() {
            // The last argument is a single comma-separated string of permission scope names.
            AuthInfo authInfo = new AuthInfo(Application.getInstance(), "YOUR_WEIBO_APP_KEY",
                    "http://www.share-redirect.example/",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            WbSdk.install(Application.getInstance(), authInfo);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before WbShareHandler is constructed, so WbSdk.install has already happened when
        // the handler is created.
        WeiboSdkManager.init();

        // 创建微博分享接口实例
        shareHandler = new WbShareHandler(this);

        // 注册微博应用
        shareHandler.registerApp();

        // If the intent is missing or parsing throws, shareType can stay -1 and newsItem null,
        // which sends control to the finish() branch below.
        readShareIntent();
        // Only type 0 with an item and type 2 with an item start a task; for example share_type 1,
        // or type 0 without news_item, finishes at once.
        if (shareType == 0 && newsItem != null) {
            // 分享文字和图片
            startShare(newsItem);
        } else if (shareType == 2 && newsItem != null) {
            // icon分享，仅分享图片
            imageOnly = true;
            startImageShare(newsItem);
        } else {
            // 错误类型，该及时关闭该项目
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (pendingFinish) {
            pendingFinish = false;
            finish();
        }
    }

    @Override
    protected void applyEnterTransition() {
        // 无切换动画
        overridePendingTransition(R.anim.none, R.anim.none);
    }

    @Override
    protected void applyExitTransition() {
        // 无切换动画
        overridePendingTransition(R.anim.none, R.anim.none);
    }

    private void readShareIntent() {
        // 取出激活该页面的intent
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        try {
            // Defaults to -1 when the extra is absent.
            shareType = intent.getIntExtra("share_type", -1);

            // shareData stays null when its extra is absent and is passed to the message builders
            // as is.
            if (shareType == 0 || shareType == 2) {
                newsItem = intent.getParcelableExtra("news_item");
                if (intent.hasExtra("share_data")) {
                    shareData = (ShareData) intent.getSerializableExtra("share_data");
                }
            }
        } catch (Exception e) {
            // Any exception while reading extras, such as a failed ShareData cast, is logged and
            // swallowed; fields assigned before it keep their values.
            UploadLogger.logError("sinaweibo", "error when parsing intent.", e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // The handler dispatches the Weibo client's result to one of the onWbShare callbacks;
            // if it throws, the activity closes with no toast or event.
            shareHandler.doResultIntent(intent, this);
        } catch (Exception e) {
            LogHelper.logDebug("sinaweibo", "error in onNewIntent().", e);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // A cancelled task still reaches onCancelled, but the activity is marked destroyed by
        // then, so no cancel toast or event is produced.
        destroyed = true;
        if (null != shareTask) {
            shareTask.cancel(true);
        }

        super.onDestroy();
    }

    private void startShare(Item newsItem) {
        if (newsItem != null) {
            // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so only the newest
            // task's message can reach sendMessage.
            if (shareTask != null) {
                shareTask.cancel(true);
            }
            shareTask = new ShareTask();
            // Item and shareData go as varargs; buildMessage reads them back by position, 0 then
            // 1.
            shareTask.executeOnExecutor(ThreadHelper.getExecutor(1), newsItem, shareData);
        }
    }

    private void startImageShare(Item newsItem) {
        if (newsItem != null) {
            if (shareTask != null) {
                shareTask.cancel(true);
            }
            // Image-only behaviour comes from imageOnly being set before this call, since the task
            // is started the same way as in startShare.
            shareTask = new ShareTask();
            shareTask.executeOnExecutor(ThreadHelper.getExecutor(1), newsItem, shareData);
        }
    }

    private void sendMessage(WeiboMultiMessage message) {
        shareHandler.shareMessage(message, false);
    }

    /**
     * 微博客户端会调用此方法
     */
    @Override
    public void onWbShareSuccess() {
        onShareSuccess();
    }

    /**
     * 微博客户端会调用此方法
     */
    @Override
    public void onWbShareCancel() {
        onShareCancel();
    }

    /**
     * 微博客户端会调用此方法
     */
    @Override
    public void onWbShareFail() {
        onShareError();
    }

    private void onShareSuccess() {
        ShareHelper.showSuccessToast();
        // Source 3 is used for every Weibo outcome; result 1 marks success, 3 cancel and 2 error.
        ShareHelper.postShareEvent(3, 1);
        finish();
    }

    private void onShareCancel() {
        ShareHelper.showCancelToast();
        ShareHelper.postShareEvent(3, 3);
        finish();
    }

    private void onShareError() {
        ShareHelper.showErrorToast();
        ShareHelper.postShareEvent(3, 2);
        finish();
    }

    /**
     * onPreExecute shows the dialog on the main thread, and doInBackground builds the message off
     * it. That is required because loadImageBytes throws on the main looper. onPostExecute or
     * onCancelled then finishes the flow on the main thread.
     */
    private final class ShareTask extends AsyncTask<Object, Void, WeiboMultiMessage> {
        private ProgressDialog progressDialog;

        @Override
        protected WeiboMultiMessage doInBackground(Object... params) {
            return buildMessage(params);
        }

        @Override
        protected void onCancelled(WeiboMultiMessage weiboMultiMessage) {
            handleCancelled(weiboMultiMessage);
        }

        @Override
        protected void onPostExecute(WeiboMultiMessage message) {
            shareMessage(message);
        }

        protected WeiboMultiMessage buildMessage(Object... params) {
            // Order fixed by the executeOnExecutor call: index 0 is the Item, index 1 the
            // ShareData, which may be null.
            Item feedItem = (Item) params[0];
            ShareData shareData = (ShareData) params[1];
            WeiboMultiMessage message;
            WeiboMessageBuilder builder;
            if (imageOnly) {
                builder = new WeiboMessageBuilder().withImageOnly(feedItem, shareData);
            } else {
                builder = new WeiboMessageBuilder().withTextAndImages(feedItem, shareData);
            }

            message = builder.getMessage();
            return message;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(SinaWeiboShareActivity.this,
                    R.style.ProgressBarDialog);
            progressDialog.setMessage("分享准备中...");
            // Cancelling the dialog cancels the task, which leads to onCancelled, then
            // handleCancelled, then the cancel toast and event.
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
            progressDialog.show();
        }

        protected void shareMessage(WeiboMultiMessage message) {
            // If the activity is already finishing, the dialog is left as is and nothing is sent.
            if (!isFinishing()) {
                progressDialog.dismiss();
                sendMessage(message);
            }
        }

        protected void handleCancelled(WeiboMultiMessage message) {
            // The destroyed check keeps cancellations caused by onDestroy silent, while a user
            // cancel from the dialog still reaches onShareCancel.
            if (!isFinishing() && !destroyed) {
                progressDialog.dismiss();
                onShareCancel();
            }
        }
    }
}
