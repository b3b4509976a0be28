/*
 * Supplies the single drawable a view shows for a hierarchy.
 */
package com.velbedex.fresco.drawee.interfaces;

import android.graphics.drawable.Drawable;

public interface DraweeHierarchy {
    Drawable getTopLevelDrawable();
}
