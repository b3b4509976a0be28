/*
 * Per-config launch state; lastLaunchTime starts at 0, so a first launch passes the interval
 * check.
 */
package com.velbedex.jinri.common.intent;

public class IntentRecord {

    public Class<?> targetClass;
    // 上次启动的时间
    public long lastLaunchTime;
}
