/*
 * Slides an ImageView's content sideways by post-translating a Matrix on every frame and setting
 * it back on the view. Each step moves by the change in interpolated time since the last frame, so
 * a full run shifts the content by toX - fromX on top of what the matrix already holds. setRange
 * points the animation at a new matrix and range for the next run.
 */
package com.velbedex.jinri.animation;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

public class ImageTranslateAnimation extends Animation {
    private ImageView imageView;
    private Matrix matrix;
    private float delta;
    private float lastInterpolated;
    private int fromX, toX;
    private float distance;

    public ImageTranslateAnimation(ImageView imageView, Matrix matrix,
                                   int fromX, int toX) {
        this.imageView = imageView;
        this.matrix = matrix;
        this.fromX = fromX;
        this.toX = toX;
        this.distance = toX - fromX;
        this.lastInterpolated = 0;
    }

    @Override
    protected void applyTransformation(float interpolatedTime,
                                       Transformation t) {
        // The step is incremental: with distance 100, going from time 0.3 to 0.5 adds 100 * 0.2 =
        // 20 pixels, and postTranslate changes the matrix in place.
        delta = distance * (interpolatedTime - lastInterpolated);
        matrix.postTranslate(delta, 0);
        imageView.setImageMatrix(matrix);
        lastInterpolated = interpolatedTime;
    }

    /**
     * Resets lastInterpolated to 0 so that the first step of the next run counts from the start.
     * Call it before restarting, or the first step is measured from the old run's last time.
     */
    public void setRange(Matrix matrix, int fromX, int toX) {
        this.matrix = matrix;
        this.fromX = fromX;
        this.toX = toX;
        this.distance = toX - fromX;
        this.lastInterpolated = 0;
    }

    @Override
    public void initialize(int width, int height, int parentWidth,
                           int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
