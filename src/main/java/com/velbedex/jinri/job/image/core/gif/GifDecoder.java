package com.velbedex.jinri.job.image.core.gif;

import com.velbedex.jinri.job.image.gif.GifFrame;

/**
 * Decodes a GIF one frame at a time.
 */
public interface GifDecoder {
    /** true: start again from the first frame after the last one. */
    void setCacheFrames(boolean cache);

    GifFrame getNextFrame();

    /** Decodes the next frame ahead of time; returns whether the end was reached. */
    boolean prefetchNext();

    void release();

    void resetEnded();
}
