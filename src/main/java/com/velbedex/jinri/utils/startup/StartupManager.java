/*
 * A lazily created singleton whose tag embeds the process id, so each process gets a distinct tag.
 * isBootStartup returns false in every case.
 */
package com.velbedex.jinri.utils.startup;

import android.os.Process;

public class StartupManager {

    public static final String BOOT_STARTUP_TAG = "bootstartup" + Process.myPid();

    public static StartupManager getInstance() {
        return InstanceHolder.instance;
    }

    private static long startupTime = 0;
    private static long lastStartupTime = 0;

    private static final class InstanceHolder {
        private static final StartupManager instance = new StartupManager();
    }

    public boolean isBootStartup() {
        return false;
    }
}
