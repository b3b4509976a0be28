/*
 * Pixel width and height, implemented by every CloseableImage.
 */
package com.velbedex.fresco.imagepipeline.image;

public interface ImageInfo {
    int getWidth();

    int getHeight();
}
