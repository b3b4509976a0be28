/*
 * Image preview view that changes only how a load request is built. It passes fixed trailing
 * flags, false and true, to ImageLoader2.load.
 */
package com.velbedex.jinri.module.exportedui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.velbedex.base.network.http.model.ImageType;
import com.velbedex.jinri.job.image.ImageLoader2;

/**
 * 自动旋转
 *
 */
public class AutoRotateTouchImagePreviewView extends TouchImagePreviewView {


    public AutoRotateTouchImagePreviewView(Context context) {
        super(context);
    }

    public AutoRotateTouchImagePreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ImageLoader2.ImageResult createRequest(String url, Object source,
                                        ImageType targetImageType, boolean gif) {
        // groupTag and loadOptions come from the parent class. The target type is converted
        // through ImageLoader2.convertImageType and gif is passed through unchanged.
        return ImageLoader2.getInstance().load(url, source, groupTag,
                ImageLoader2.convertImageType(targetImageType), gif, false, this,
                loadOptions, this, true);
    }
}
