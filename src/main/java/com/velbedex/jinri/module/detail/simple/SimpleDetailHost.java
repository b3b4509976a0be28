/*
 * What a simple detail page needs from its host: the Activity, a way to close it, and a
 * main-thread Handler.
 */
package com.velbedex.jinri.module.detail.simple;

import android.app.Activity;
import android.os.Handler;

public interface SimpleDetailHost {

    Activity getActivity();

    void exitPreview();

    Handler getHandler();
}
