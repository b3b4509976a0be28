package com.velbedex.lib.skin.attr.custom;

import android.view.View;

/**
 * Code that re-applies a custom skin attribute to a view.
 */
public abstract class CustomAttrApply {

    public final String tag;

    public CustomAttrApply(String tag) {
        this.tag = tag;
    }

    protected abstract void apply(View view);
}
