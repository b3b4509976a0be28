package com.velbedex.lib.skin.attr;

import com.velbedex.lib.skin.attr.custom.CustomAttrApply;

/**
 * One skinnable attribute of a view, with the code that re-applies it on a skin change.
 */
public class DynamicAttr {

    public final String attrName;
    public final CustomAttrApply apply;

    public DynamicAttr(String attrName, CustomAttrApply apply) {
        this.attrName = attrName;
        this.apply = apply;
    }
}
