/*
 * Turns each received broadcast into a Handler message. The message's what code is looked up from
 * the intent's action in a supplied map, so the handler can dispatch on the code on its own
 * thread.
 */
package com.velbedex.jinri.module.main.channelbars.channels.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.Map;

public class MessageFilterBroadcastReceiver extends BroadcastReceiver{

    private Handler mHandler;
    private Map<String, Integer> mActionToWhat;

    public MessageFilterBroadcastReceiver(Handler handler, Map<String, Integer> actionToWhat) {
        mHandler = handler;
        mActionToWhat = actionToWhat;
    }

    @Override
    public void onReceive(final Context context,final Intent intent) {
        // No message is sent for a null intent or when no handler was supplied.
        if(intent != null && mHandler != null){
            String action = intent.getAction();
            Message msg = new Message();
            msg.what = whatOf(action);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Null or empty actions and actions missing from the map all give 0, just as an action
     * explicitly mapped to 0 does.
     */
    private int whatOf(final String action){
        int ret = 0;
        if(TextUtils.isEmpty(action)){
            ret = 0;
        }else{
            final Integer v = mActionToWhat.get(action);
            ret = (v == null ? 0 : v.intValue());
        }
        return ret;
    }
}
