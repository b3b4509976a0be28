/*
 * What a child presenter may ask of its parent: the Activity, its Handler, and closing the screen.
 */
package com.velbedex.jinri.module.main;

import android.app.Activity;
import android.os.Handler;

public interface PresenterHost {
    Activity getActivity();
    Handler getHandler();
    void finish();
}
