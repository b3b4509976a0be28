/*
 * Callbacks a controller makes for one load, keyed by controller id: submit first, then
 * intermediate image, progress, and final image or failure, and release when the load is dropped.
 */
package com.velbedex.fresco.drawee.controller;

import android.graphics.drawable.Animatable;

public interface ControllerListener<INFO> {
    void onSubmit(String id, Object callerContext);

    void onFinalImageSet(String id, INFO imageInfo, Animatable animatable);

    void onIntermediateImageSet(String id, INFO imageInfo);

    void onIntermediateImageFailed(String id, Throwable throwable);

    void onFailure(String id, Throwable throwable);

    void onRelease(String id);

    /** progress 0..1, bytes loaded, bytes in all. */
    void onProgressUpdate(String id, float progress, int progressSize, int dataSize);
}
