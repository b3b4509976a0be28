package com.velbedex.jinri.utils;

import android.app.Application;

import com.velbedex.jinri.log.UploadLogger;

/**
 * Sets up the app's own libraries at start-up: the upload logger reads the device and build
 * information and its log directory.
 */
public class LibraryBootstrap {
    public static void init(Application application) {
        UploadLogger.initialize();
    }
}
