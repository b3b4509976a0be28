/*
 * Fades an ImageView's alpha in two phases. Before the turning point the alpha moves from
 * fromAlpha to toAlpha, and after it the alpha moves back, reaching fromAlpha at time 1. Only mode
 * 0 is handled: configureMode puts the turning point at 0.4, and for any other mode
 * applyTransformation leaves the transformation untouched. A non-null imageMatrix is swapped onto
 * the view at the turning point.
 */
package com.velbedex.jinri.animation;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

public class ImageFadeAnimation extends Animation {
    // 透明的锚点
    private float fadePoint = 0.0F;
    private ImageView imageView;
    private float fromAlpha, toAlpha;
    private Matrix imageMatrix;
    private int mode;
    /**
     * No method in this class resets this flag, so running the same instance again skips the
     * matrix swap.
     */
    private boolean matrixApplied = false;

    public ImageFadeAnimation(ImageView imageView, float fromAlpha, float toAlpha, int index) {
        this.imageView = imageView;
        this.mode = index;
        configureMode(index);
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
    }

    private void configureMode(int index) {
        switch (index) {
            case 0:
                fadePoint = 0.4F;
                break;

            default:
                break;
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime,
                                       Transformation transformation) {
        float alpha = fromAlpha;
        switch (mode) {
            case 0:
                // Example with fromAlpha 0, toAlpha 1 and fadePoint 0.4: at time 0.2 alpha is 0.2
                // * 1 / 0.4 = 0.5, and at time 0.7 it is 1 - 0.3 * 1 / 0.6 = 0.5.
                if (interpolatedTime < fadePoint) {
                    alpha = (interpolatedTime - 0) * (toAlpha - fromAlpha)
                            / (fadePoint - 0) + fromAlpha;
                    transformation.setAlpha(alpha);
                } else {
                    // A set imageMatrix is applied once, on the first frame past fadePoint.
                    if (imageMatrix != null && !matrixApplied) {
                        imageView.setImageMatrix(imageMatrix);
                        matrixApplied = true;
                    }
                    alpha = toAlpha
                            - (interpolatedTime - fadePoint)
                            * (toAlpha - fromAlpha) / (1.0f - fadePoint);
                    transformation.setAlpha(alpha);
                }
                break;
        }
    }

    /**
     * Only alpha changes, so this method and willChangeTransformationMatrix both return false.
     */
    @Override
    public boolean willChangeBounds() {
        return false;
    }

    @Override
    public boolean willChangeTransformationMatrix() {
        return false;
    }
}
