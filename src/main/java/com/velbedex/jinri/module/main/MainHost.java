/*
 * What a screen gives MainPresenter: the container for its content, its Activity and Handler, and
 * a way to close it.
 */
package com.velbedex.jinri.module.main;

import android.app.Activity;
import android.os.Handler;
import android.widget.FrameLayout;

public interface MainHost {
    FrameLayout getContainer();

    void finishHost();

    Activity getActivity();

    Handler getHandler();
}
