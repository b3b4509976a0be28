/*
 * Defines a single hook, onDone, for completion notice.
 */
package com.velbedex.jinri.job.image;

public interface Callback {
    void onDone();
}
