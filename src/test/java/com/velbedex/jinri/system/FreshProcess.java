package com.velbedex.jinri.system;

import com.velbedex.jinri.lifecycle.LifecycleRegistrar;
import com.velbedex.jinri.utils.DisplayUtils;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static state from earlier test classes while it makes a new Application for
 * each test; this puts back what a new process starts with, for the start-up hooks tests rely on.
 */
public final class FreshProcess {
    private FreshProcess() {
    }

    public static void reset() throws Exception {
        set(LifecycleRegistrar.class, "callbacksRegistered", false);
        set(DisplayUtils.class, "lastDoubleClick", 0L);
        LifecycleRegistrar.registerCallbacks(Application.getInstance());
    }

    private static void set(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
