/*
 * Receives Xiaomi push SDK callbacks and relays the ones other code needs to MiPushManager. A
 * successful register result emits the registration id. Register and unregister command results
 * emit the registration state. A notification click emits the message extras as a JSON string. The
 * other callbacks only record the latest topic, alias, user account, accept-time window or content
 * in this instance's fields. Command arguments are read so that missing entries become null
 * instead of throwing.
 */
package com.velbedex.jinri.mipush.oem;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 小米推送的回调
 * <p/>
 * receive all the message from xiaomi
 *
 */
public class MiPushMessageReceiver extends PushMessageReceiver {
    private String registrationId;
    private long lastMessageTime = -1;
    private String content;
    private String userAccount;
    private String acceptTimeStart;
    private String acceptTimeEnd;
    private String topic;
    private String alias;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        // Only the first non-empty value among topic, alias and user account is recorded. Message
        // arrivals and clicks use the same precedence.
        this.content = miPushMessage.getContent();
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            topic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            alias = miPushMessage.getAlias();
        } else if (!TextUtils.isEmpty(miPushMessage.getUserAccount())) {
            userAccount = miPushMessage.getUserAccount();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        // The payload is forwarded before the fields are updated, so subscribers to
        // MiPushManager.messageObservable receive it even when topic, alias and account are all
        // empty.
        MiPushManager.getInstance().onAlias(extrasToJson(miPushMessage.getExtra()));
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            topic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            alias = miPushMessage.getAlias();
        } else if (!TextUtils.isEmpty(miPushMessage.getUserAccount())) {
            userAccount = miPushMessage.getUserAccount();
        }
    }


    /**
     * Copies each entry into a JSONObject, so {type=news} becomes {"type":"news"}. If building
     * throws, the exception message is logged and the empty string the method started with is
     * returned.
     */
    public static String extrasToJson(Map<String, String> extras) {
        String json = "";
        try {
            JSONObject object = new JSONObject();
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                object.put(entry.getKey(), entry.getValue());
            }
            json = object.toString();
        } catch (Exception e) {
            Log.e("MiPushMessageReceiver",e.getMessage());
        }
        return json;
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            topic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            alias = miPushMessage.getAlias();
        } else if (!TextUtils.isEmpty(miPushMessage.getUserAccount())) {
            userAccount = miPushMessage.getUserAccount();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // A result code of 0 is treated as success in every branch below. Missing arguments become
        // null: with one argument, cmdArg1 holds it and cmdArg2 is null.
        String cmdArg1 = (arguments != null && arguments.size() > 0 ? arguments.get(0) : null);
        String cmdArg2 = (arguments != null && arguments.size() > 1 ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                // The id is only stored here. It reaches token subscribers through
                // onReceiveRegisterResult.
                registrationId = cmdArg1;
                MiPushManager.getInstance().onRegistrationState(true);
            }
        } else if ("set-alias".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                alias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                alias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                topic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                topic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                // The first and second arguments are stored as the start and end of the accepted
                // time window.
                acceptTimeStart = cmdArg1;
                acceptTimeEnd = cmdArg2;
            }
        } else if ("unregister".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                alias = cmdArg1;
                MiPushManager.getInstance().onRegistrationState(false);
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        String cmdArg1 = (arguments != null && arguments.size() > 0 ? arguments.get(0) : null);
        String cmdArg2 = (arguments != null && arguments.size() > 1 ? arguments.get(1) : null);
        if ("register".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                // This is the path in this class that pushes the registration id into
                // MiPushManager, where it reaches tokenObservable subscribers.
                this.registrationId = cmdArg1;
                MiPushManager.getInstance().onRegId(registrationId);
            }else {
                MiPushManager.getInstance().observeMessages();
            }
        }
    }
}
