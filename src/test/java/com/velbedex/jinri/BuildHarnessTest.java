/*
 * Checks that the app runs under Robolectric: its package name, a string resource and a
 * SharedPrefUtils write and read.
 */
package com.velbedex.jinri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.velbedex.jinri.utils.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildHarnessTest {

    @Test
    public void appResourcesAndPrefsWorkUnderRobolectric() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.velbedex.jinri", app.getPackageName());
        assertEquals("Jinri", app.getString(R.string.app_name));
        SharedPrefUtils.putBoolean(app, "flag", true);
        assertTrue(SharedPrefUtils.getBoolean(app, "flag", false));
        // A put with a null context must not throw and must leave the stored true in place, as the
        // read that follows shows.
        SharedPrefUtils.putBoolean(null, "flag", false);
        assertTrue(SharedPrefUtils.getBoolean(app, "flag", false));
    }
}
