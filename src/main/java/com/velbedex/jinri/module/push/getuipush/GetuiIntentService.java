/*
 * Receives Getui SDK callbacks. For each pass-through message it sends a receipt and logs the ids.
 * When a payload is present, it decodes the payload and opens the feed it names. The other
 * callbacks only log. The client id callback does not reach PushController, which reads the id
 * through GetuiPushProvider.
 */
package com.velbedex.jinri.module.push.getuipush;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.velbedex.jinri.log.UploadLogger;

import org.json.JSONObject;

/**
 * push事件回调类.
 */
public class GetuiIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    /**
     * 收到发送过来的透传数据
     */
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

        UploadLogger.logDebug("GTIntentService", "onReceiveMessageData -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg
                + "\ncid = " + cid);

        if (payload == null) {
            UploadLogger.logError("GTIntentService", "receiver payload = null");
        } else {
            // Decoded with the platform default charset.
            String data = new String(payload);
            openFeed(data);
            UploadLogger.logDebug("GTIntentService", "receiver payload = " + data);
        }
    }

    /**
     * 打开指定的feed
     */
    protected void openFeed(String text) {
        try {
            JSONObject root = new JSONObject(text);
            // Same deep link as PushRouter.openFeed; a missing feedId becomes an empty string, and
            // any failure is logged, not rethrown.
            Uri uri = Uri.parse(String.format("jinrizuijia://router?cgi=getFeedIdsContent&feedId=%s&channelId=%s", root.optString("feedId"), "push"));
            Intent intent = new Intent();
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Started from this service context, which has no activity task, so NEW_TASK is
            // required.
            startActivity(intent);
        } catch (Exception e) {
            UploadLogger.logError("GTIntentService", "openFeed failed -> " + e);
        }
    }

    /**
     * 收到ClientId
     */
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        UploadLogger.logError("GTIntentService", "onReceiveClientId -> " + "clientid = " + clientid);
    }

    /**
     * 在线状态变化
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean isOnline) {
        UploadLogger.logDebug("GTIntentService", "onReceiveOnlineState -> " + (isOnline ? "online" : "offline"));
    }

    /**
     * 收到命令执行结果
     */
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage msg) {
        UploadLogger.logDebug("GTIntentService", "onReceiveCommandResult -> " + msg);
    }
}
