/*
 * Lets an object accept a Callback to call back later.
 */
package com.velbedex.jinri.job.image;

public interface CallbackRegistrar {
    public void setCallback(Callback callback);
}
