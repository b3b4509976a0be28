/*
 * Animates an ImageView's position and size inside a FrameLayout by rewriting its layout params on
 * every frame, moving left, top, width and height linearly from the start values to the end
 * values. When the source image's pixel size is known, each frame also rebuilds the image matrix
 * through BitmapUtils.computeScaleMatrix for the new frame size, using a center-crop scale type.
 */
package com.velbedex.jinri.animation;

import android.graphics.Matrix;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velbedex.jinri.utils.BitmapUtils;

public class ImageBoundsAnimation extends Animation {
    private ImageView imageView;
    private ImageView.ScaleType scaleType;
    private int imageWidth, imageHeight;
    private int startLeft, startTop, endLeft, endTop;
    private int startWidth, startHeight, endWidth, endHeight;

    public ImageBoundsAnimation(ImageView imageView, int imageWidth,
                                int imageHeight, int startLeft, int endLeft, int startTop,
                                int endTop, int startWidth, int endWidth, int startHeight,
                                int endHeight) {
        this.imageView = imageView;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.startLeft = startLeft;
        this.startTop = startTop;
        this.endLeft = endLeft;
        this.endTop = endTop;
        this.startWidth = startWidth;
        this.startHeight = startHeight;
        this.endWidth = endWidth;
        this.endHeight = endHeight;
        // The scale type is fixed to center crop, and this class has no setter for it.
        this.scaleType = ImageView.ScaleType.CENTER_CROP;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Adding 0.5 before the int cast rounds to the nearest pixel when the result is not
        // negative. For example, startLeft 10, endLeft 20 at time 0.25 gives 10 + 0.5 + 2.5 =
        // 13.0, so left is 13.
        int left = (int) (startLeft + 0.5 + (endLeft - startLeft) * interpolatedTime);
        int top = (int) (startTop + 0.5 + (endTop - startTop) * interpolatedTime);
        int width = (int) (startWidth + 0.5 + (endWidth - startWidth)
                * interpolatedTime);
        int height = (int) (startHeight + 0.5 + (endHeight - startHeight)
                * interpolatedTime);
        // The params are cast to FrameLayout.LayoutParams below, so the view's parent must be a
        // FrameLayout or the cast throws ClassCastException. With gravity LEFT | TOP, the margins
        // place the view from the parent's top-left corner.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = width;
        params.height = height;
        ((FrameLayout.LayoutParams) params).setMargins(left, top, 0, 0);
        ((FrameLayout.LayoutParams) params).gravity = Gravity.LEFT | Gravity.TOP;
        imageView.setLayoutParams(params);
        // Skipped when the image size is unknown (zero or less). Uses the width and height set
        // above for this frame, since getWidth and getHeight only change after the next layout
        // pass.
        if (imageWidth > 0 && imageHeight > 0) {
            Matrix matrix = BitmapUtils.computeScaleMatrix(
                    imageView.getImageMatrix(), scaleType,
                    width, height, imageWidth,
                    imageHeight);
            imageView.setImageMatrix(matrix);
        }
    }

    /**
     * Returning true tells the framework that this animation changes the view's bounds.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
