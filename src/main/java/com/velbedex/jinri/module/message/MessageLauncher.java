/*
 * Builds an intent config that opens MessageListActivity with the given type stored under the
 * "key_type" extra, which the activity reads when it is created.
 */
package com.velbedex.jinri.module.message;

import android.content.Context;

import com.velbedex.jinri.common.intent.IntentConfig;

public class MessageLauncher extends IntentConfig {

    public MessageLauncher(Context context, Class<?> cls) {
        super(context, cls);
    }


    public static MessageLauncher create(Context context, String type) {
        MessageLauncher launcher = new MessageLauncher(context, MessageListActivity.class);
        launcher.getIntent().putExtra("key_type", type);
        return launcher;
    }
}
