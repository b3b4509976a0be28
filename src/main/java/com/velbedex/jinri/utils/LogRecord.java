package com.velbedex.jinri.utils;

/** One log entry waiting to be written; pooled and reused. */
public class LogRecord {
    public String tag;
    public String message;
    public String level;
    public long time;
    public Throwable throwable;
    public long threadId;
}
