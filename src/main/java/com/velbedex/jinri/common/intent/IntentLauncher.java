/*
 * Static gate in front of IntentConfig.start(): it compares the clock with the config record's
 * last launch time and starts only when the gap exceeds 500 ms.
 */
package com.velbedex.jinri.common.intent;

import com.velbedex.jinri.utils.DisplayUtils;

/**
 * 集中管理Activity的启动，500毫秒内的重复启动会被忽略
 *
 */
public class IntentLauncher {
    public static final String TAG = IntentLauncher.class.getSimpleName();

    public static void launch(IntentConfig config) {
        tryStart(config);
    }

    private static boolean tryStart(IntentConfig config) {
        boolean result = false;
        IntentRecord record = config.getRecord();
        // Without a record or target it throws when DisplayUtils.isDebugMode() is true and
        // silently does nothing otherwise.
        if (null == record || record.targetClass == null) {
            if (DisplayUtils.isDebugMode()) {
                throw new NullPointerException(
                        config.toString() + " " + ": Unbinding Intent Config to any Activity");
            }
        } else {
            long currentTime = System.currentTimeMillis();
            if (currentTime - record.lastLaunchTime > 500) {
                config.start();
                result = true;
            }
            // The time is stored even for a skipped call, so calls at t, t+400 and t+800 start
            // only the first, and t+1400 starts again.
            record.lastLaunchTime = currentTime;
        }
        return result;
    }
}
