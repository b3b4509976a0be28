/*
 * Installs itself as the process-wide handler for uncaught exceptions and keeps whatever handler
 * was set before it. On a crash it builds a text report from the stack trace, device and user
 * details, a hash signature and the contents of svn.ini. It logs the report through UploadLogger,
 * closes activities and hands a cache folder to SystemUtils.renameForDeletion. It pads the
 * handling to at least 500 ms and then passes the crash to the earlier handler or kills the
 * process. A failure while reporting skips straight to that last step.
 */
package com.velbedex.jinri.system;

import android.os.Process;
import android.os.SystemClock;

import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.module.login.model.UserInfo;
import com.velbedex.jinri.startup.SystemUtils;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.FileUtils;
import com.velbedex.jinri.utils.StringUtils;
import com.velbedex.jinri.utils.activitystack.ActivityStack;
import com.velbedex.jinri.utils.io.StoragePaths;
import com.velbedex.jinri.utils.startup.StartupManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 *
 * @ClassName: CrashHandler
 * @Description: 捕获未捕获的异常
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * This is created eagerly, so the first reference to the class runs the constructor and
     * installs the handler.
     */
    private static CrashHandler instance = new CrashHandler();
    /**
     * 时间格式化
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * This is null when no handler was set before; in that case the process is killed directly
     * instead of forwarding the crash.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = null;
    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US);

    private CrashHandler() {
        if (StartupManager.getInstance().isBootStartup()) {

        }
        // This must be read before the next line replaces it, or the chain to the earlier handler
        // is lost.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        if (StartupManager.getInstance().isBootStartup()) {

        }
    }

    static public CrashHandler getInstance() {
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            final String svnIni = FileUtils.readFileContent("svn.ini");
            long now = SystemClock.elapsedRealtime();

            final StringBuffer sb = new StringBuffer();
            sb.append("------------------------------------------------------------------------" + '\n');
            sb.append(UploadLogger.stackTraceToString(ex) + "\n");
            sb.append(getDeviceInfo());
            sb.append("------------------------------------------------------------------------" + '\n');
            // The MD5 covers everything appended so far, including the Time line from
            // getDeviceInfo; the svn.ini text added below is outside it.
            sb.append("signature:" + StringUtils.md5(sb.toString()));
            sb.append('\n');
            sb.append(svnIni);
            UploadLogger.logError("CrashHandler", sb.toString(), null, true);
            if (DisplayUtils.isDebugBuild()) {
                // In debug builds a copy is written under the log directory, named log plus the
                // crash time in fileNameFormat, with a .txt suffix.
                String logPath = StoragePaths.LOG_DIR + "log" + fileNameFormat.format(new Date()) + ".txt";
                FileUtils.writeFile(logPath, sb.toString(), false);
            }


            // With more than one activity on the stack, this calls finishExcept naming
            // MainActivity; with one or none, it finishes all of them.
            if(ActivityStack.getInstance().getActivities().size()>1){
                ActivityStack.getInstance().finishExcept(null,"MainActivity");
            }else{
                ActivityStack.getInstance().finishAll();
            }
            deleteCacheFiles();
            long end = SystemClock.elapsedRealtime();
            // This pads the handling to at least 500 ms. If the work above took 120 ms it sleeps
            // 380 ms; if it took 700 ms, max clamps the sleep to 0.
            Thread.sleep(Math.max(0L, 500 - (end - now)));

        } catch (Throwable e) {
            // The original crash is forwarded, not the failure caught here, and the return keeps
            // the final steps below from running twice.
            if (defaultHandler != null) {
                try {
                    defaultHandler.uncaughtException(thread, ex);
                } catch (Throwable t) {
                    // ignore
                }
            } else {
                try {
                    Process.killProcess(Process.myPid());
                } catch (Throwable t) {
                    // ignore
                }
                try {
                    System.exit(0);
                } catch (Throwable t) {
                    // ignore
                }
            }
            return;
        }
        // Forwarding lets the earlier handler end the crash as usual. Without one, the process is
        // killed and exit is called, and each attempt is guarded so nothing escapes.
        if (defaultHandler != null) {
            try {
                defaultHandler.uncaughtException(thread, ex);
            } catch (Throwable t) {
                // ignore
            }
        } else {
            try {
                Process.killProcess(Process.myPid());
            } catch (Throwable t) {
                // ignore
            }
            try {
                System.exit(0);
            } catch (Throwable t) {
                // ignore
            }
        }
    }

    /**
     * 返回设备信息：厂商、型号、UUID、渠道、SDK版本、客户端版本、用户和时间，每项一行
     *
     * @return
     */
    public String getDeviceInfo() {
        // Each field goes on its own newline-terminated line. A null user is shown as fixed
        // not-logged-in text instead of failing.
        StringBuffer deviceInfo = new StringBuffer();
        deviceInfo.append("MANUFACTURER:" + DisplayUtils.getManufacturer()).append("\n");
        deviceInfo.append("MODEL:" + DisplayUtils.getModel()).append("\n");
        deviceInfo.append("UUID:" + DeviceInfo.getUuid()).append("\n");
        deviceInfo.append("channel:" + DisplayUtils.getChannel()).append("\n");
        deviceInfo.append("AndroidSDK:" + DisplayUtils.getAndroidSdk()).append("\n");
        deviceInfo.append("ClientVer:" + DeviceInfo.getVersionName()).append("\n");
        UserInfo uinfo = UserInfoHolder.getInstance().getUserInfo();
        deviceInfo.append("User:" + (uinfo != null ? uinfo.getAccount() : "not login >_<..")).append("\n");
        deviceInfo.append("Time:" + timeFormat.format(new Date())).append("\n");
        return deviceInfo.toString();
    }

    /**
     * delete files
     */
    private void deleteCacheFiles() {
        try {
            // The target is files/data beside the external cache folder. When there is no external
            // cache dir, the path is built from a fixed sdcard root and the package name. Errors
            // are ignored so crash handling continues.
            File cacheRoot = Application.getInstance().getExternalCacheDir();
            final File cache = null != cacheRoot ? new File(cacheRoot.getParentFile(),
                    "files/data") : new File("/sdcard/Android/data/"
                    + Application.getInstance().getPackageName() + "/files/data");
            SystemUtils.renameForDeletion(cache);
        } catch (Throwable t) {
            //ignore
        }
    }
}
