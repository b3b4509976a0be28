/*
 * Callback through which the share dialog passes its own dismissal on to an outside listener.
 */
package com.velbedex.jinri.module.share;

import android.content.DialogInterface;

public interface DismissListener {
    public void onDismiss(DialogInterface dialog);
}
