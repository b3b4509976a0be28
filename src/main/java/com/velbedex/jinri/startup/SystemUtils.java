package com.velbedex.jinri.startup;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.io.File;
import java.util.List;

/** Process and file helpers of the start-up run. */
public class SystemUtils {

    /**
     * The short name callers compare: "main" for the app's own process, the part after ':' for its
     * other processes (":push" gives "push").
     */
    public static String getProcessName(Context context) {
        String name = context.getPackageName();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    name = info.processName;
                    break;
                }
            }
        }
        int i = name.indexOf(':');
        return i >= 0 ? name.substring(i + 1) : (name.equals(context.getPackageName()) ? "main" : name);
    }

    /** Renames the file or folder out of the way at once, then deletes it on a thread of its own. */
    public static void renameForDeletion(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File renamed = new File(file.getPath() + ".del" + System.currentTimeMillis());
        final File target = file.renameTo(renamed) ? renamed : file;
        new Thread("renameForDeletion") {
            @Override
            public void run() {
                delete(target);
            }
        }.start();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
