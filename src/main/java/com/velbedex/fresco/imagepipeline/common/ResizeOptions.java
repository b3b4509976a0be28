/*
 * Immutable width and height pair for a requested image size, with equality and hashing based on
 * both dimensions.
 */
package com.velbedex.fresco.imagepipeline.common;

import com.velbedex.fresco.common.util.HashCodeUtil;

import java.util.Locale;

/**
 * Describes a desired size for an Image.
 */
public class ResizeOptions {
    public final int width;
    public final int height;
    public final boolean illegal;

    public ResizeOptions(int width, int height) {
        this.width = width;
        this.height = height;
        // True only when both sides are positive: 0x100 or -1x50 give false, 100x200 gives true.
        // equals and hashCode can ignore it because it follows from width and height.
        this.illegal = width > 0 && height > 0;
    }

    public int hashCode() {
        return HashCodeUtil.hashCode(this.width, this.height);
    }

    public boolean equals(Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof ResizeOptions)) {
            return false;
        } else {
            ResizeOptions options = (ResizeOptions)other;
            return this.width == options.width && this.height == options.height;
        }
    }

    public String toString() {
        // A null locale applies no localization, so 100 by 200 always prints as 100x200.
        return String.format((Locale)null, "%dx%d", new Object[]{Integer.valueOf(this.width), Integer.valueOf(this.height)});
    }
}
