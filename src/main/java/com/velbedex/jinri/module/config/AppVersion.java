/*
 * Exposes a "v"-prefixed version name, and refreshes storage paths before that name is read.
 */
package com.velbedex.jinri.module.config;

import com.velbedex.jinri.system.DeviceInfo;
import com.velbedex.jinri.utils.io.StoragePaths;

public class AppVersion {

    public static final String VERSION_NAME;

    static {
        // The static block runs once, when the class initializes, so StoragePaths.refresh() runs
        // before DeviceInfo is queried.
        initDependencies();
        VERSION_NAME = "v" + DeviceInfo.getVersionName();
    }

    public static void initDependencies() {
        StoragePaths.refresh();
    }
}
