/*
 * A VideoView that, once setVideoSize is called, ignores the parent's measure specs and reports
 * exactly the given pixel size; until then it measures like a normal VideoView.
 */
package com.velbedex.jinri.module.detail.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FixedSizeVideoView extends VideoView {
    private int videoWidth;
    private int videoHeight;
    private boolean fixedSizeEnabled;

    public FixedSizeVideoView(Context context) {
        super(context);
    }

    public FixedSizeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedSizeVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Nothing switches back to default measuring once this has run. requestLayout makes the new
     * size take effect on the next layout pass.
     */
    public void setVideoSize(int width, int height) {
        fixedSizeEnabled = true;
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedSizeEnabled) {
            setMeasuredDimension(videoWidth, videoHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
