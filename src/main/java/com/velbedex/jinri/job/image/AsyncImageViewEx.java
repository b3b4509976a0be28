/*
 * Image view that resizes its own layout to the aspect ratio of the loaded image, holding one side
 * at a fixed size. Its attachListener replaces the parent's listener with one that calls
 * adjustLayoutSize for a final static image with positive width and height. adjustLayoutSize keeps
 * the width or the height at fixedSize, depending on fixWidth, and scales the other side. fixWidth
 * defaults to false, so the height is fixed unless a subclass sets it. The ImageLoadListener
 * passed to attachListener is not called by this listener.
 */
package com.velbedex.jinri.job.image;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.velbedex.fresco.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.velbedex.fresco.drawee.controller.BaseControllerListener;
import com.velbedex.fresco.imagepipeline.image.ImageInfo;

public class AsyncImageViewEx extends AsyncImageView
{
    /** 标识图片是否是以宽度填充 */
    protected boolean fixWidth;
    
    /** 固定尺寸，根据fixWidth决定是高度or宽度 */
    private int fixedSize;
    
    public AsyncImageViewEx(Context context)
    {
        super(context);
    }
    
    public AsyncImageViewEx(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public AsyncImageViewEx(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setFixedSize(int fixedSize)
    {
        this.fixedSize = fixedSize;
    }

    protected void adjustLayoutSize(int width, int height)
    {
        // Returns only when both sizes are non-positive; the listener below passes only positive
        // sizes.
        if (width <= 0 && height <= 0)
            return;
        
        int newWidth, newHeight;
        if(fixWidth)
        {
            newWidth = fixedSize;
            // With fixedSize 300 and a 600x400 image, the layout becomes 300x200. Integer division
            // truncates the result.
            newHeight = fixedSize * height / width;
        }
        else
        {
            newHeight = fixedSize;
            // With fixedSize 300 and a 600x400 image, the width becomes 450.
            newWidth = fixedSize * width / height;
        }
        
        // This assumes the view already has layout params, so it must be attached to a parent
        // layout before the image arrives.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = newWidth;
        lp.height = newHeight;
        
        setLayoutParams(lp);
    }

    @Override
    protected void attachListener(PipelineDraweeControllerBuilder controllerBuilder,
            ImageLoadListener callback, String url)
    {
        if (controllerBuilder != null)
        {
            controllerBuilder.setControllerListener(new BaseControllerListener()
            {
                @Override
                public void onFinalImageSet(String s, Object o, Animatable animatable)
                {
                    handleFinalImage( s, (ImageInfo) o, animatable);
                }

                public void handleFinalImage(String id, ImageInfo info, Animatable animatable)
                {
                    super.onFinalImageSet(id, info, animatable);
                    // A null animatable marks a static image; animated images keep their current
                    // layout size.
                    if (animatable == null && info != null)
                    {
                        int width = info.getWidth();
                        int height = info.getHeight();
                        if (width > 0 && height > 0)
                            adjustLayoutSize(width, height);
                    }
                }
            });
        }
    }
}
