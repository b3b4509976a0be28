/*
 * DraweeView bound to GenericDraweeHierarchy; every constructor builds a default hierarchy from
 * the view's resources right after the superclass constructor, so hasHierarchy is true as soon as
 * the view exists.
 */
package com.velbedex.fresco.drawee.view;

import android.content.Context;
import android.util.AttributeSet;

import com.velbedex.fresco.drawee.generic.GenericDraweeHierarchy;
import com.velbedex.fresco.drawee.generic.GenericDraweeHierarchyBuilder;

public class GenericDraweeView extends DraweeView<GenericDraweeHierarchy> {
    public GenericDraweeView(Context context) {
        super(context);
        setHierarchy(new GenericDraweeHierarchyBuilder(getResources()).build());
    }

    public GenericDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHierarchy(new GenericDraweeHierarchyBuilder(getResources()).build());
    }

    public GenericDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHierarchy(new GenericDraweeHierarchyBuilder(getResources()).build());
    }
}
