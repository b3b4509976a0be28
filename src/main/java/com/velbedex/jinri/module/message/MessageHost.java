/*
 * Gives a message presenter the activity, handler and page request it works with.
 */
package com.velbedex.jinri.module.message;

import android.app.Activity;
import android.os.Handler;

public interface MessageHost {
    Activity getActivity();

    Handler getHandler();

    MessagePageRequest getRequest();
}
