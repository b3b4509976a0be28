package com.velbedex.lib.skin.base;

import android.view.View;

import com.velbedex.lib.skin.attr.DynamicAttr;

import java.util.List;

/**
 * A context that keeps views whose look must be re-applied when the skin changes.
 */
public interface SkinDynamicHost {

    void dynamicAddView(View view, List<DynamicAttr> attrs);
}
