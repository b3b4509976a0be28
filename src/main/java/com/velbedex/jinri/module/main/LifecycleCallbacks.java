/*
 * Resume, pause and destroy hooks that an owner forwards to a component, as MainPresenter does to
 * its home tab.
 */
package com.velbedex.jinri.module.main;

public interface LifecycleCallbacks {
    void onResume();

    void onPause();

    void onDestroy();
}
