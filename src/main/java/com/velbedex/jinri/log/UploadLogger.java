/*
 * Buffers log records from any thread and appends them to a text file per process and per day in
 * the cache log directory. On request it also packs the logs, databases, shared preferences and a
 * generated device report into one archive. Class loading runs initialize, which builds the
 * summary strings and the log directory before any logging. Asynchronous calls queue each record
 * through executor 4 and debounce a flush. Synchronous calls add the record and write the whole
 * pending batch on the caller's thread. Both paths hold the pendingRecords lock, and compressLog
 * reports its outcome to a StartupListener through Application.postTask.
 */
package com.velbedex.jinri.log;

import android.os.Build;
import android.os.Environment;

import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.prefs.ConfigPrefs;
import com.velbedex.jinri.startup.StartupListener;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.system.BlockCanaryConfig;
import com.velbedex.jinri.system.DeviceInfo;
import com.velbedex.jinri.thread.TaskScheduler;
import com.velbedex.jinri.thread.ThreadHelper;
import com.velbedex.jinri.thread.TimedRunnable;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.FileUtils;
import com.velbedex.jinri.utils.LogRecord;
import com.velbedex.jinri.utils.ObjectPool;
import com.velbedex.jinri.utils.StorageUtils;
import com.velbedex.jinri.utils.StringUtils;
import com.velbedex.jinri.utils.io.StoragePaths;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * 日志上传类
 */
@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public class UploadLogger {

    // Set by initLogDir. Both writeLogsToFile and cleanOldLogs read it, so it must be set before
    // the first write, which the static block ensures.
    private static String logDir;
    // Appended directly to the cache path; no separator is added here.
    private static String logDirName = "corelog";
    // Holds "versionName|buildCode|debug-or-release" and is written into the header of each new
    // day file.
    private static String buildInfo;
    // Holds "manufacturer|model|sdkInt|release" and is written into the same header as buildInfo.
    private static String sysInfo;
    // Shared writer that writeLogsToFile reopens on every write and closes in its finally block.
    // Callers in this class use it only while holding the pendingRecords lock.
    private static FileWriter writer = null;
    private static boolean debugMode = false;
    // Both formatters are created lazily and reused. SimpleDateFormat keeps internal state, so
    // callers here format while holding the pendingRecords lock.
    private static SimpleDateFormat dayFormat;
    private static SimpleDateFormat timeFormat;

    // Supplies reusable LogRecord objects. obtainRecord takes records from it, and writeLogsToFile
    // hands the whole written batch back.
    private static final ObjectPool<LogRecord> recordPool = new ObjectPool<>(10);

    /**
     * 外部日志目录
     */
    private static String externalLogDir = "";

    static {
        // Runs once when the class loads, so logDir, buildInfo and sysInfo are ready before any
        // log call.
        initialize();
    }

    // Reuses a pooled record when acquire returns one, or allocates a new record when it returns
    // null. Every field is overwritten, so nothing from an earlier use of a recycled record leaks
    // into the new entry.
    private static LogRecord obtainRecord(String tag, String message, String level, long time, Throwable throwable, long threadId) {
        LogRecord record = recordPool.acquire();

        if (null == record) {
            record = new LogRecord();
        }

        record.tag = tag;
        record.message = message;
        record.level = level;
        record.time = time;
        record.throwable = throwable;
        record.threadId = threadId;

        return record;
    }

    /**
     * Initialize utility.
     */
    public static void initialize() {
        debugMode = DisplayUtils.isDebugBuild();

        // Joins four device values with "|"; sysInfo then appears after "-sysver:" in each file
        // header.
        sysInfo = DisplayUtils.getManufacturer() + "|" + DisplayUtils.getModel() + "|"
                + DisplayUtils.getSdkInt() + "|" + DisplayUtils.getOsRelease();
        // Builds a string such as "versionName|buildCode|release", with the last part depending on
        // debugMode.
        buildInfo = DeviceInfo.getVersionName() + "|" + DeviceInfo.getBuildCode() + "|"
                + (debugMode ? "debug" : "release");

        initLogDir();
    }

    /**
     * 设置日志目录
     */
    public static void initLogDir() {
        // Recomputes the directory from the current cache path, so calling this again picks up a
        // changed storage location.
        logDir = StorageUtils.getCachePath() + logDirName;
    }

    /**
     * log error message.
     *
     * @param tag     tag
     * @param message message
     */
    @SuppressWarnings("UnusedDeclaration")
    public static void logError(String tag, String message) {
        // Passes a null throwable, so no stack trace is appended to the line.
        logError(tag, message, null);
    }

    /**
     * log error message.
     *
     * @param tag       tag
     * @param message   message
     * @param throwable throwable
     */
    public static void logError(String tag, String message, Throwable throwable) {
        if (debugMode && throwable == null) {
        }
        // The timestamp is taken here on the calling thread, before the asynchronous hand-off. The
        // level letter appears in the file as "level:E".
        addLog(tag, message, "E", System.currentTimeMillis(), throwable);
    }

    /**
     * log error message.
     *
     * @param tag       tag
     * @param message   message
     * @param throwable throwable
     * @param sync      sync
     */
    public static void logError(String tag, String message, Throwable throwable, boolean sync) {
        if (debugMode && throwable == null) {
        }
        // With sync true, the record and any queued records are written before this call returns.
        addLog(tag, message, "E", System.currentTimeMillis(), throwable, Thread.currentThread().getId(), sync);
    }

    /**
     * log info message.
     *
     * @param tag       tag
     * @param message   message
     * @param throwable throwable
     */
    public static void logInfo(String tag, String message, Throwable throwable) {
        if (debugMode && throwable == null) {
        }
        // Info records carry the level letter "I".
        addLog(tag, message, "I", System.currentTimeMillis(), throwable);
    }

    /**
     * log info message.
     *
     * @param tag     tag
     * @param message message
     */
    public static void logInfo(String tag, String message) {
        logInfo(tag, message, null);
    }

    /**
     * log debug message.
     *
     * @param tag       tag
     * @param message   message
     * @param throwable throwable
     */
    public static void logDebug(String tag, String message, Throwable throwable) {
        if (debugMode && throwable == null) {
        }
        // Debug and verbose use lowercase letters, "d" and "v", which are written as they stand.
        addLog(tag, message, "d", System.currentTimeMillis(), throwable);
    }

    /**
     * log debug message.
     *
     * @param tag     tag
     * @param message message
     */
    public static void logDebug(String tag, String message) {
        logDebug(tag, message, null);
    }

    // Same as logInfo(tag, message).
    public static void log(String tag, String message) {
        logInfo(tag, message);
    }

    // Also just calls logInfo, so the record is queued and written like any other info record.
    public static void prependLog(String tag, String message) {
        logInfo(tag, message);
    }

    // Only builds the archive through compressLog; the listener receives the result code.
    public static void uploadLogs(StartupListener listener) {
        compressLog(listener);
    }

    /**
     * log verbose message.
     *
     * @param tag       tag
     * @param message   message
     * @param throwable throwable
     */
    public static void logVerbose(String tag, String message, Throwable throwable) {
        if (debugMode && throwable == null) {
        }
        addLog(tag, message, "v", System.currentTimeMillis(), throwable);
    }

    /**
     * log verbose message.
     *
     * @param tag     tag
     * @param message message
     */
    public static void logVerbose(String tag, String message) {
        logVerbose(tag, message, null);
    }

    /**
     * 清理旧的日志文件
     */
    public static void cleanOldLogs() {
        // Debug builds keep the 10 newest matching files; other builds keep 3.
        if (DisplayUtils.isDebugBuild()) {
            deleteOldLogFiles(10, logDir);
        } else {
            deleteOldLogFiles(3, logDir);
        }
    }

    /**
     * 只保留最新的keepCount个日志文件，其余的删除
     */
    public static void deleteOldLogFiles(final int keepCount, final String dirPath) {
        // Pruning runs on a background task, so the writing thread is not blocked by directory
        // listing and deletion.
        ThreadHelper.executeTask(new TimedRunnable("UploadLog_deleteOldLogFile") {
            @Override
            public void run() {
                try {
                    File fileDir = new File(dirPath);
                    // Returns quietly when the directory is missing or is a plain file.
                    if (fileDir == null || !fileDir.exists() || fileDir.isFile()) {
                        return;
                    }

                    // Only this process's day files are candidates, so logs from other processes
                    // in the same directory are left alone.
                    File[] files = fileDir.listFiles(new LogFileFilter());
                    // Nothing is deleted while the count is at or below keepCount.
                    if (files == null || files.length <= keepCount) {
                        return;
                    }

                    // Sorts ascending by lastModified, so the oldest files come first and are the
                    // ones deleted.
                    Arrays.sort(files, new Comparator() {

                        @Override
                        public int compare(Object object1, Object object2) {
                            return compareByModified((File) object1, (File) object2);
                        }

                        /***
                         * 按照最后一次修改时间进行排序
                         *
                         * @param f1
                         *            文件1
                         * @param f2
                         *            文件2
                         * @return 0或者-1或者1
                         */
                        public int compareByModified(File f1, File f2) {
                            // Compares by the sign of the difference rather than casting it to
                            // int, which could overflow for large gaps.
                            long diff = f1.lastModified() - f2.lastModified();
                            if (diff > 0) {
                                return 1;
                            } else if (diff == 0) {
                                return 0;
                            } else {
                                return -1;
                            }
                        }

                        public boolean equals(Object obj) {
                            return true;
                        }
                    });

                    // For example, 5 files with keepCount 3 give deleteCount 2, so the two oldest
                    // files are removed and the loop then stops.
                    int deleteCount = files.length - keepCount;
                    for (File item : files) {
                        if (deleteCount > 0) {
                            --deleteCount;

                            try {
                                // The result of delete is ignored, so a file that fails to delete
                                // still counts against deleteCount.
                                item.delete();
                            } catch (Exception ignore) {
                            }
                        } else {
                            break;
                        }
                    }
                } catch (Exception ignore) {
                }
            }
        }, 1);
    }

    /**
     * 按当前进程名过滤日志文件
     */
    public static class LogFileFilter implements FileFilter {

        @Override
        public boolean accept(File file) {
            // The process name is matched literally. Only files named for this process and a day,
            // as writeLogsToFile names them, match.
            return Pattern.matches(Pattern.quote(Application.getInstance().getProcName())
                    + "_\\d{4}\\.\\d{2}\\.\\d{2}\\.txt", file.getName());
        }
    }

    /**
     * @param throwable 异常堆栈
     * @return 返回堆栈的字符串形式
     */
    public static String stackTraceToString(Throwable throwable) {
        // Returns an empty string for null, so callers can append the result without a check.
        if (null == throwable) {
            return "";
        } else {
            StringWriter sw = new StringWriter();
            // printStackTrace includes the cause chain, so the whole chain ends up in the returned
            // string.
            throwable.printStackTrace(new PrintWriter(sw));
            return sw.toString();
        }
    }

    public static SimpleDateFormat getDayFormat() {
        if (null == dayFormat) {
            // Locale.US keeps the digits ASCII, so the day part of file names matches the \d
            // pattern in LogFileFilter.
            dayFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.US);
        }

        return dayFormat;
    }

    public static SimpleDateFormat getTimeFormat() {
        if (null == timeFormat) {
            // The milliseconds field lets entries written within the same second be ordered.
            timeFormat = new SimpleDateFormat("HH:mm:ss:SSS", Locale.US);
        }

        return timeFormat;
    }

    /**
     * 解析外部日志路径
     */
    private static void resolveExternalLogDir() {
        // The configured relative path is placed under external storage when it is mounted and
        // writable, and under the data directory otherwise.
        String path = BlockCanaryConfig.logDirectory;
        String logSdPath = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(logSdPath) && Environment.getExternalStorageDirectory().canWrite()) {
            path = Environment.getExternalStorageDirectory().getPath() + path;
        } else {
            path = Environment.getDataDirectory().getAbsolutePath() + path;
        }

        File externalDir = new File(path);
        // externalLogDir changes only when the resolved directory already exists; otherwise it
        // keeps its earlier value.
        if (externalDir.exists() && externalDir.isDirectory()) {
            externalLogDir = path;
        }
    }

    /**
     * 压缩日志文件
     *
     * @param listener
     */
    public static void compressLog(final StartupListener listener) {
        ThreadHelper.executeTask(new TimedRunnable("UploadLog_compressLog") {
            @Override
            public void run() {
                // Starts as an error, so any path that does not reach success reports a failure.
                int errorCode = LOGC_ERROR;

                try {
                    // Collects three sources: the log directory, the app's database directory (the
                    // parent of a database path) and shared_prefs under the data directory.
                    String[] path = new String[]{logDir,
                            Application.getInstance().getDatabasePath("dumy").getParentFile().toString(),
                            Application.getInstance().getApplicationInfo().dataDir + "/shared_prefs"};
                    List<File> files = new ArrayList<>();
                    for (String path1 : path) {
                        File file = new File(path1);
                        // Paths that do not exist are skipped, unless they begin with
                        // file:/asset/.
                        if (file.exists() || file.getPath().startsWith("file:/asset/")) {
                            files.add(file);
                        }
                    }

                    // 外部日志路径，需要压缩进去
                    resolveExternalLogDir();
                    File file1 = new File(externalLogDir);
                    if (file1.exists()) {
                        files.add(file1);
                    }
                    // When no source was found, no archive is made and the listener gets media
                    // error code 2.
                    if (files.size() > 0) {
                        // The device report is added only if it was written; a failed write still
                        // lets the archive be built.
                        File device = buildDeviceInfoFile();
                        if (device != null) {
                            files.add(device);
                        }

                        // 将文件添加到压缩包中
                        FileUtils.compressFiles(files.toArray(new File[files.size()]),
                                new File(StoragePaths.COMPRESS_LOG_FILE), false);
                        // Success is set only after compressFiles returns without throwing.
                        errorCode = LOGC_SUCCESS;
                    } else {
                        // 没有可压缩的日志
                        errorCode = LOGC_MEDIAERROR;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    errorCode = LOGC_ERROR;
                } finally {
                    // Runs on success and on failure, so the temporary device.txt and the external
                    // log directory are removed either way.
                    deleteDeviceInfoFile();
                    deleteExternalLogDir();

                    // Copied to a final local so the posted Runnable can capture it.
                    final int finalErrorCode = errorCode;
                    // Result codes map as follows: ERROR gives onError(0), MEDIAERROR gives
                    // onError(2), and SUCCESS gives onEvent(0). A null listener gets nothing.
                    Application.getInstance().postTask(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                switch (finalErrorCode) {
                                    case LOGC_ERROR:
                                        listener.onError(0, null);
                                        break;
                                    case LOGC_MEDIAERROR:
                                        listener.onError(2,
                                                null);
                                        break;
                                    case LOGC_SUCCESS:
                                        listener.onEvent(0, null);
                                        break;
                                    default:
                                        listener.onError(-1, null);
                                        break;
                                }
                            }
                        }
                    });
                }
            }
        }, 1);
    }

    // Internal result codes of compressLog, which are translated into listener calls in its
    // finally block.
    private final static int LOGC_ERROR = 0;
    private final static int LOGC_SUCCESS = 1;
    private final static int LOGC_MEDIAERROR = 2;

    /**
     * 构建版本信息文件
     *
     * @return
     */
    private static File buildDeviceInfoFile() {
        // Written to a fixed path that compressLog adds to the archive and deleteDeviceInfoFile
        // later removes.
        String path = StoragePaths.ROOT_DIR + "device.txt";
        int screenWidth = DisplayUtils.getScreenWidth();
        int screenHeight = DisplayUtils.getScreenHeight();
        float density = Application.getInstance().getResources().getDisplayMetrics().density;
        int densityDpi = Application.getInstance().getResources().getDisplayMetrics().densityDpi;
        // The dp sizes are px divided by density and then rounded. For example, 1080 px at density
        // 3.0 gives 360.5, which truncates to 360.
        String info = "屏幕宽度(px)：" + screenWidth + "\n"
                + "屏幕高度(px)：" + screenHeight + "\n"
                + "屏幕density：" + density + "\n"
                + "屏幕dpi：" + densityDpi + "\n"
                + "屏幕宽度(dp)：" + (int) (screenWidth / density + 0.5F) + "\n"
                + "屏幕高度(dp)：" + (int) (screenHeight / density + 0.5F) + "\n"
                + "屏幕英寸：：" + DisplayUtils.getScreenInches(Application.getInstance()) + "\n"

                + "手机型号：" + Build.MODEL + "\n"
                + "手机品牌：" + Build.BRAND + "\n"
                + "系统版本(VERSION.SDK_INT)：" + Build.VERSION.SDK_INT + "\n"
                + "系统版本(VERSION.RELEASE)：" + DisplayUtils.getOsRelease() + "\n"
                + "ROM信息：" + DisplayUtils.getRomInfo() + "\n"
                + "CPU架构：" + DisplayUtils.getCpuArch() + "\n"
                + "CPU型号：" + DisplayUtils.cpuModel + "\n"
                + "CPU特性：" + DisplayUtils.cpuFeatures + "\n"
                + "CPU硬件支持：" + DisplayUtils.cpuHardware + "\n"
                + "基带：" + DisplayUtils.getBaseband() + "\n"
                + "CPU核心数：" + DisplayUtils.getCpuCoreCount() + "\n"
                + "RAM内存大小：" + DeviceInfo.getTotalMemory() + "\n"
                + "IMEI：" + DeviceInfo.getDeviceId2() + "\n"
                + "VARIABLEIMSI：" + DeviceInfo.getImsi() + "\n"
                + "IMSI：" + DeviceInfo.getSubscriberId2() + "\n"
                + "MAC：" + DisplayUtils.getMacAddress() + "\n"
                + "UUID：" + StringUtils.nullToZero(ConfigPrefs.getGlobalUuid()) + "\n"
                + "ANDROID_ID：" + DeviceInfo.getUuid() + "\n"
                + "loginType:" + (UserInfoHolder.getInstance().getUserInfo().isAvailable() ? UserInfoHolder.getInstance().getUserInfo().getLoginType() : "not login") + "\n"
                + "openid:" + (UserInfoHolder.getInstance().getUserInfo().isAvailable() ? UserInfoHolder.getInstance().getUserInfo().getUin() : "") + "\n"
                + "BuildType：" + DeviceInfo.getBuildType() + "\n"
                + "BuildTime：" + DisplayUtils.formatTime("yyyy/MM/dd HH:mm:ss", DeviceInfo.getBuildTime()) + "\n"
                + "InstallTime：" + DisplayUtils.formatTime("yyyy/MM/dd HH:mm:ss", DisplayUtils.getInstallTime()) + "\n"
                + "TargetApi：" + DisplayUtils.getTargetApi() + "\n"
                + "VersionCode：" + DeviceInfo.getBuildCode() + "\n"
                + "VersionName：" + DeviceInfo.getVersionName() + "\n"
                + readBuildProp();
        // Overwrites any earlier report (append is false). Returns null if the write fails, and
        // compressLog then leaves the report out.
        boolean isSuccess = FileUtils.writeTextFile(path, info, false);
        return (isSuccess ? new File(path) : null);
    }

    /**
     * 当前构建设备信息
     *
     * @return
     */
    private static String readBuildProp() {
        // Starts with the build fingerprint and then adds every build.prop entry whose key starts
        // with "ro".
        StringBuilder builder = new StringBuilder();
        try {
            builder.append("\nfingerprint:");
            builder.append(Build.FINGERPRINT);

            File file = new File(Environment.getRootDirectory(), "build.prop");
            Properties props = new Properties();
            FileInputStream inputStream = new FileInputStream(file);
            props.load(inputStream);
            inputStream.close();

            // Counts only the matching "ro" keys, so the line breaks depend on matched entries
            // rather than on all properties.
            int length = 0;
            for (Map.Entry<Object, Object> entry : props.entrySet()) {
                String key = (String) entry.getKey();
                if (key.startsWith("ro")) {
                    ++length;
                    String value = (String) entry.getValue();
                    // A line break follows every fifth matched entry. For example, entries 5 and
                    // 10 end with " , \n", and the others end with " , ".
                    if (length % 5 == 0) {
                        builder.append(key + " -> " + value + " , \n");
                    } else {
                        builder.append(key + " -> " + value + " , ");
                    }
                }
            }
        } catch (Exception e) {
        }

        // Any exception is swallowed, so the method returns whatever had been appended before the
        // failure, at least the fingerprint.
        return builder.toString();
    }

    /**
     * 删除临时的设备信息文件
     */
    private static void deleteDeviceInfoFile() {
        String path = StoragePaths.ROOT_DIR + "device.txt";
        File file = new File(path);
        if (file.exists()) {
            // Removes the report that buildDeviceInfoFile wrote, using the same path.
            FileUtils.deleteFile(file, true);
        }
    }

    /**
     * 删除外部日志路径
     */
    private static void deleteExternalLogDir() {
        File file = new File(externalLogDir);
        if (file.exists()) {
            // Removes the external log directory after archiving, so those logs are gathered only
            // once.
            FileUtils.deleteFile(file, false);
        }
    }

    // Queue of records not yet written. It also serves as the lock that guards the queue,
    // logBuffer, writer and flushTask.
    private static final List<LogRecord> pendingRecords = new LinkedList<>();
    // Reused for each batch and cleared before and after every write.
    private static final StringBuilder logBuffer = new StringBuilder();
    // Holds the handle of the pending delayed flush, so the next record can cancel it.
    private static String flushTask;

    // TaskScheduler fires this after the delay, and it moves the flush onto executor 4, which is
    // the same executor that queues records.
    private static Runnable flushRunnable = new Runnable() {
        @Override
        public void run() {
            ThreadHelper.getExecutor(4).execute(new TimedRunnable("UploadLog_task") {
                @Override
                public void run() {
                    flushLogs();
                }
            });
        }
    };

    /**
     * 添加日志
     *
     * @param tag
     * @param message
     * @param level
     * @param time
     * @param throwable
     */
    public static void addLog(String tag, String message, String level, long time, Throwable throwable) {
        // Uses the calling thread's id, read here because the record is added later on another
        // thread.
        addLog(tag, message, level, time, throwable, Thread.currentThread().getId(), false);
    }

    // With more than this many pending records, the batch is written at once instead of waiting.
    private static final int LOGFLUSH_COUNT = 10;
    private static final int LOGFLUSH_INTERVAL = 10000;     // 10s

    /**
     * 添加日志到刷新队列
     *
     * @param tag
     * @param message
     * @param level
     * @param time
     * @param throwable
     * @param threadId
     * @param sync
     */
    public static void addLog(final String tag, final String message, final String level,
                              final long time, final Throwable throwable,
                              final long threadId, boolean sync) {
        // The sync path adds and writes on the caller's thread while holding the lock, so all
        // earlier queued records are written together with this one.
        if (sync) {
            synchronized (pendingRecords) {
                pendingRecords.add(obtainRecord(tag, message, level, System.currentTimeMillis(), throwable, threadId));
                writeLogsToFile();
            }
        } else {
            ThreadHelper.getExecutor(4).execute(new TimedRunnable("UploadLog_addLog") {
                @Override
                public void run() {
                    synchronized (pendingRecords) {
                        pendingRecords.add(obtainRecord(tag, message, level, time, throwable, threadId));

                        // Cancels the pending flush on every new record, so a quiet period of ten
                        // seconds after the last record is needed before a timed flush.
                        if (flushTask != null) {
                            TaskScheduler.getInstance().cancel(flushTask);
                        }

                        // For example, the 11th pending record triggers an immediate write, while
                        // with 10 or fewer a flush is scheduled for ten seconds later.
                        if (pendingRecords.size() > LOGFLUSH_COUNT) {
                            flushLogs();
                        } else {
                            flushTask = TaskScheduler.getInstance().schedule(flushRunnable, LOGFLUSH_INTERVAL);
                        }
                    }
                }
            });
        }
    }

    /**
     * 满10条、超过10s，刷新日志到文件
     */
    public static void flushLogs() {
        synchronized (pendingRecords) {
            // Returns when the queue is empty, so a timed flush after a sync write opens no file.
            if (pendingRecords.size() == 0) {
                return;
            }

            writeLogsToFile();
        }
    }

    /**
     * 写日志到文件中
     */
    public static void writeLogsToFile() {
        try {
            // Clears any leftover text before the new batch is built.
            logBuffer.setLength(0);

            Date dateNow = new Date(System.currentTimeMillis());
            String day = getDayFormat().format(dateNow);
            // Builds the file name as procName_yyyy.MM.dd.txt in logDir, the form that
            // LogFileFilter matches.
            String fileNameFormat = logDir + File.separator + Application.getInstance().getProcName() + "_" + day + ".txt";

            File file = new File(fileNameFormat);
            // A new day file gets a one-line header with buildInfo and sysInfo, and its creation
            // starts pruning old files.
            if (!file.exists()) {
                writer = null;
                File file2 = FileUtils.createFile(fileNameFormat);
                writer = new FileWriter(file2);
                logBuffer.append("abstract:");
                logBuffer.append("-appver:" + buildInfo);
                logBuffer.append("-sysver:" + sysInfo);
                logBuffer.append("\r\n\r\n");

                // Pruning runs in the background after the new file has been created. As the most
                // recently modified file, it is among those kept.
                cleanOldLogs();
            } else {
                // An existing file is opened in append mode, so earlier entries for the day are
                // kept.
                writer = new FileWriter(file, true);
            }

            // Each record becomes one line of the form "time [tid:N|level:X|tag] message",
            // followed by its stack trace when a throwable is present.
            for (LogRecord record : pendingRecords) {
                String curTime = getTimeFormat().format(record.time);
                logBuffer.append(curTime);
                logBuffer.append(" [tid:");
                logBuffer.append(record.threadId);
                logBuffer.append("|level:");
                logBuffer.append(record.level);
                logBuffer.append("|");
                logBuffer.append(record.tag);
                logBuffer.append("] ");
                logBuffer.append(record.message);
                logBuffer.append("\r\n");

                if (null != record.throwable) {
                    logBuffer.append(stackTraceToString(record.throwable));
                    logBuffer.append("\r\n");
                }
            }

            writer.write(logBuffer.toString());
        } catch (Exception e) {
        } finally {
            logBuffer.setLength(0);
            // Records go back to the pool and the queue is emptied even when the write fails, so a
            // failed batch is dropped rather than retried.
            recordPool.release(pendingRecords);

            pendingRecords.clear();

            // Flushes and then closes the writer, with each step guarded separately so a failure
            // in one does not skip the other.
            try {
                if (writer != null) {
                    writer.flush();
                }
            } catch (Exception ignore) {
            }

            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (Exception ignore) {
            }
        }
    }
}
