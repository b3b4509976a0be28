/*
 * ImageView subclass that ties a hierarchy and a controller together. The hierarchy's top-level
 * drawable becomes the shown image and the controller is given the same hierarchy. Window attach
 * and detach are forwarded to the controller as onAttach and onDetach. mAttached records the
 * window state, so a controller or hierarchy set later while the view is attached is told to
 * attach at once.
 */
package com.velbedex.fresco.drawee.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velbedex.fresco.drawee.interfaces.DraweeController;
import com.velbedex.fresco.drawee.interfaces.DraweeHierarchy;

/** ImageView showing its hierarchy's top-level drawable; the controller loads while attached. */
public class DraweeView<DH extends DraweeHierarchy> extends ImageView {
    private DH mHierarchy;
    private DraweeController mController;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow.
     */
    private boolean mAttached;

    public DraweeView(Context context) {
        super(context);
    }

    public DraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * hierarchy must be non-null, because its drawable is read before any check; an attached
     * controller gets onAttach again after the swap.
     */
    public void setHierarchy(DH hierarchy) {
        mHierarchy = hierarchy;
        setImageDrawable(hierarchy.getTopLevelDrawable());
        if (mController != null) {
            mController.setHierarchy(hierarchy);
            if (mAttached) mController.onAttach();
        }
    }

    public DH getHierarchy() {
        return mHierarchy;
    }

    public boolean hasHierarchy() {
        return mHierarchy != null;
    }

    public Drawable getTopLevelDrawable() {
        return mHierarchy == null ? null : mHierarchy.getTopLevelDrawable();
    }

    public void setController(DraweeController controller) {
        // The same controller returns early, so it is not detached and reattached.
        if (controller == mController) return;
        // The old controller is detached and loses the hierarchy before the new one is stored.
        if (mController != null) {
            mController.onDetach();
            mController.setHierarchy(null);
        }
        mController = controller;
        // Passing null only clears the old controller; the shown image is left as it was.
        if (controller == null) return;
        if (mHierarchy != null) {
            setImageDrawable(mHierarchy.getTopLevelDrawable());
            controller.setHierarchy(mHierarchy);
        }
        if (mAttached) controller.onAttach();
    }

    public DraweeController getController() {
        return mController;
    }

    /** Subclasses may stop layout requests while the image changes. */
    public void setDisableRequestLayout(boolean disableRequestLayout) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        if (mController != null) mController.onAttach();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
        if (mController != null) mController.onDetach();
    }
}
