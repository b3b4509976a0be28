package com.velbedex.jinri.module.statistics.server;

import android.os.SystemClock;

import com.umeng.analytics.MobclickAgent;
import com.velbedex.jinri.system.Application;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Sends tracked events, and durations measured between a begin and an end, to the analytics SDK. */
public class ReportManager {
    private static final ReportManager instance = new ReportManager();
    private final Map<String, Long> durations = new ConcurrentHashMap<>();

    public static ReportManager getInstance() {
        return instance;
    }

    public static EventKv createEventKv() {
        return new EventKv();
    }

    public void trackEvent(String event) {
        trackEvent(event, createEventKv());
    }

    public void trackEvent(String event, EventKv kv) {
        MobclickAgent.onEvent(Application.getInstance(), event, kv);
    }

    public void trackDurationBegin(String id) {
        durations.put(id, SystemClock.elapsedRealtime());
    }

    /** Reports the milliseconds since trackDurationBegin(id) as event; without a begin nothing is sent. */
    public void trackDurationEnd(String id, String event, EventKv kv) {
        Long begin = durations.remove(id);
        if (begin != null) {
            MobclickAgent.onEventValue(Application.getInstance(), event, kv == null ? createEventKv() : kv,
                    (int) (SystemClock.elapsedRealtime() - begin));
        }
    }
}
