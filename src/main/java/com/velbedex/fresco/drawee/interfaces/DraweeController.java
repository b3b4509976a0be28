package com.velbedex.fresco.drawee.interfaces;

public interface DraweeController {
    DraweeHierarchy getHierarchy();

    void setHierarchy(DraweeHierarchy hierarchy);

    /** The view is attached: load the image if not loaded yet. */
    void onAttach();

    /** The view is detached: stop a load in progress. */
    void onDetach();
}
