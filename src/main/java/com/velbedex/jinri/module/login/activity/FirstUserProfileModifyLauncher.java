package com.velbedex.jinri.module.login.activity;

import android.content.Context;

import com.velbedex.jinri.common.intent.IntentConfig;

/**
 * Intent config class for startup "FirstUserProfileModifyActivity"
 */
public class FirstUserProfileModifyLauncher extends IntentConfig {
    public FirstUserProfileModifyLauncher(Context context, Class<?> cls) {
        super(context, cls);
    }

    /**
     * Factory method to create this class
     *
     * @param context context
     */
    public static FirstUserProfileModifyLauncher create(Context context) {
        // Binds this launcher to FirstUserProfileModifyActivity. The context is passed unchanged
        // to IntentConfig.
        return new FirstUserProfileModifyLauncher(context,
                FirstUserProfileModifyActivity.class);
    }

}
