/*
 * Prepares the intent that opens the user-list activity, putting in the page type and user id
 * under the keys the activity reads. start returns the filled launcher to the caller.
 */
package com.velbedex.jinri.module.subscribe.subscribeuserlist;

import android.content.Context;
import android.content.Intent;

import com.velbedex.jinri.common.intent.IntentConfig;

public class SubscribeUserListLauncher extends IntentConfig {
    public SubscribeUserListLauncher(Context from, Class<?> to) {
        super(from, to);
    }

    public static SubscribeUserListLauncher start(Context from, int pageType, String userId) {
        SubscribeUserListLauncher launcher = new SubscribeUserListLauncher(from,
                SubscribeUserListActivity.class);
        Intent intent = launcher.getIntent();

        // These keys must match hasValidArguments; a page type of 0 or an empty user id makes the
        // activity finish.
        intent.putExtra("page_type_key", pageType);
        intent.putExtra("user_id", userId);
        return launcher;

    }
}
