// Stand-in for the vendor log SDK's LogWriter (com.vendor.sdk.log, not served): the app's own log
// files come from log/UploadLogger, so flushing the vendor buffer does nothing.
package com.vendor.sdk.log;

public class LogWriter {
    private static final LogWriter INSTANCE = new LogWriter();

    public static LogWriter getInstance() {
        return INSTANCE;
    }

    public void flush() {
    }
}
