/*
 * Static helpers for acting on another user from the UI. blockUser asks for confirmation in a
 * dialog that cannot be cancelled. On confirm with network, it sends a report_user tracking event
 * with the user id and shows a success toast, and it keeps nothing locally. reportFeed opens a web
 * page for reporting a feed item, with the base address taken from server config or a built-in
 * fallback.
 */
package com.velbedex.jinri.module.user;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.config.ServerConfigManager;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.model.RawUserInfo;
import com.velbedex.jinri.module.h5.H5Launcher;
import com.velbedex.jinri.module.main.MainActivity;
import com.velbedex.jinri.module.statistics.server.EventKv;
import com.velbedex.jinri.module.statistics.server.ReportManager;
import com.velbedex.jinri.module.user.dialog.LogoutDialog;
import com.velbedex.jinri.utils.tips.TipsToast;

/**
 * 用户举报通报工具类
 */

public class UserReporter {

    /**
     * Public and non-final, so a change here affects every later report.
     */
    public static String reportEventName = "report_user";

    /**
     * 上报给服务器
     */
    private static void reportUserToServer(String userId) {
        // The reported user id is sent as the reportedUserId key of the tracked event.
        EventKv kv = ReportManager.createEventKv();
        kv.put("reportedUserId", userId);
        ReportManager.getInstance().trackEvent(reportEventName, kv);
    }

    /**
     * 拉黑
     */
    public static void blockUser(Context context, final RawUserInfo info) {
        // A null info shows nothing.
        if (info != null) {
            Dialog dialog = MainActivity.createDialog(context, "提示",
                "拉黑后，你将不再收到用户”" + info.nick_name + "“发布的内容等",
                new LogoutDialog.LogoutListener() {
                    @Override
                    public void onConfirm() {
                        // Network is checked only at confirm time; offline, a toast is shown and
                        // nothing is sent.
                        if (NetStatusReceiver.isNetworkAvailable()) {
                            reportUserToServer(info.userId);
                            TipsToast.getInstance().showSuccess("拉黑成功");
                        } else {
                            TipsToast.getInstance().showHappy("网络异常");
                        }

                    }

                    @Override
                    public void onCancel() {

                    }
                });
            // The back button cannot dismiss it, so the user must pick confirm or cancel, and
            // cancel does nothing.
            dialog.setCancelable(false);
            MainActivity.showDialog(dialog);
        }
    }

    public static void reportFeed(Context context, RawFeedItem item) {
        if (item != null && item.user_info != null) {
            // A missing feed id becomes empty, while uid is used as is, so a null uid is formatted
            // as the text null. Example: feedId f1 and uid u2 give ?feedId=f1&uid=u2.
            String feedId = TextUtils.isEmpty(item.feedId) ? "" : item.feedId;
            String uid = item.user_info.userId;
            final String temp = "?feedId=%s&uid=%s";
            String params = String.format(temp, feedId, uid);
            String url = ServerConfigManager.getInstance().getConfigValue("reportUrl");
            // Fallback used when the server config has no reportUrl.
            if (TextUtils.isEmpty(url)) {
                url = "http://www.service.example/biz_nyg/nyg/reportH5";
            }
            // The query is appended as is, so a configured address that already has a query gets a
            // second '?'.
            url = url + params;
            UploadLogger.logInfo("report", " report url:" + url);
            H5Launcher.createWithUrl(context, url, "举报").launch();
        }
    }
}
