/*
 * Receives push callbacks from the Getui SDK through its GTIntentService base. For a pass-through
 * message it sends a feedback receipt, logs the message ids, then turns the payload bytes into a
 * string and hands it to openFeed, which reads a feedId from the JSON and starts an activity for a
 * router URI carrying that id. The client id, online state and command result callbacks only log.
 */
package com.velbedex.jinri.module.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.velbedex.jinri.log.AppLogger;

import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来自个推的消息
 */
public class GetuiIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    // 推送监听接口
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // 发送回执
        PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);

        AppLogger.info("GTIntentService", "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg
                + "\ncid = " + cid);

        if (payload == null) {
            AppLogger.error("GTIntentService", "receiver payload = null");
        } else {
            // The bytes are decoded with the platform default charset.
            String data = new String(payload);
            AppLogger.info("GTIntentService", "receiver payload = " + data); // 处理push消息
            openFeed(data);
        }
    }

    /**
     * 打开消息内容页
     *
     * @param data
     */
    protected void openFeed(String data) {
        try {
            // A payload that is not a JSON object throws here and is only logged; a missing feedId
            // becomes an empty string in the URI.
            JSONObject json = new JSONObject(data);
            String feedId = json.optString("feedId");
            String url = String.format("jinrizuijia://router?cgi=getFeedIdsContent&feedId=%s&channelId=%s", feedId, "push");

            Uri uri = Uri.parse(url);
            Intent intent = new Intent();
            intent.setData(uri);
            // Needed because startActivity is called from a service, which has no activity task of
            // its own.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            AppLogger.error("GTIntentService", "openFeed failed -> " + e);
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        AppLogger.error("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        AppLogger.info("GTIntentService", "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        AppLogger.info("GTIntentService", "onReceiveCommandResult -> " + cmdMessage);
    }
}
