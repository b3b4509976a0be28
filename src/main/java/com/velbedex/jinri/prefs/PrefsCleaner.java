/*
 * Clears the draft files and the stored upload image paths together; touch does nothing.
 */
package com.velbedex.jinri.prefs;

public class PrefsCleaner {


    public static void clearAllPrefs() {
        DraftStore.clearAllDrafts();
        UploadImagePrefs.clearUploadImagePaths();
    }

    public static void touch() {

    }


}
