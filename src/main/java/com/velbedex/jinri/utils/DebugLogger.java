package com.velbedex.jinri.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects debug messages (debug builds only) and writes them to logcat on flush.
 */
public class DebugLogger {
    private static final DebugLogger INSTANCE = new DebugLogger();
    private final List<String> lines = new ArrayList<>();

    public static DebugLogger getInstance() {
        return INSTANCE;
    }

    public synchronized void log(String msg) {
        lines.add(msg);
    }

    public synchronized void flush() {
        for (String l : lines) Log.d("DebugLogger", l);
        lines.clear();
    }
}
