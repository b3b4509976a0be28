/*
 * Hosts a full-size frame inflated from animation_view_layout, exposes its content root for
 * callers to fill, and holds the image and mask views meant for a transition. setData records the
 * page's activity, position, title, image size, photo positions and callback. It then calls
 * computeSizes, which derives the height available to content from the screen and status bar. Both
 * derived heights are cached after the first call, so later setData calls reuse them.
 */
package com.velbedex.jinri.module.detail.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.exportedui.BaseActivity;
import com.velbedex.jinri.module.exportedui.view.GalleryPhotoPositon;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.utils.DisplayUtils;

import java.util.ArrayList;

public class AnimationView extends FrameLayout {
    ///////////////////////////////////////////////////////////////////////////
    // data
    ///////////////////////////////////////////////////////////////////////////
    protected BaseActivity activity;
    protected int position;
    private ArrayList<GalleryPhotoPositon> photoPositions;
    private String title;
    private int imageWidth;
    private int imageHeight;
    private int animationDuration = 250;
    private float startScale = 1.0f;
    private final float zoomScale = 1.20f;
    private int statusBarHeight;
    private AnimationCallback callback;

    public interface AnimationCallback {
    }
    ///////////////////////////////////////////////////////////////////////////
    // views
    ///////////////////////////////////////////////////////////////////////////
    private Context viewContext;
    private FrameLayout rootLayout;
    private FrameLayout contentRoot;
    private ImageView animationImage;
    private View maskView;

    ///////////////////////////////////////////////////////////////////////////
    // constructor
    ///////////////////////////////////////////////////////////////////////////
    public AnimationView(Context context) {
        super(context);
        initView(context);
    }

    public AnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Each constructor funnels here after super, so the four view fields are looked up before any
     * other method can run.
     */
    private void initView(Context context) {
        viewContext = context;
        // attachToRoot is true, so the inflated views become children of this FrameLayout and the
        // findViewById calls below search them.
        LayoutInflater.from(viewContext).inflate(R.layout.animation_view_layout, this, true);
        rootLayout = (FrameLayout) findViewById(R.id.activity_root_layout);
        contentRoot = (FrameLayout) findViewById(R.id.content_root);
        // The content root starts hidden, and nothing in this class makes it visible again.
        contentRoot.setVisibility(INVISIBLE);

        animationImage = (ImageView) findViewById(R.id.animation_image_view);

        maskView = findViewById(R.id.animation_bg_mask);
    }

    ///////////////////////////////////////////////////////////////////////////
    // function
    ///////////////////////////////////////////////////////////////////////////
    public FrameLayout getContentRoot() {
        return contentRoot;
    }

    /**
     * activity must be non-null, because computeSizes reads its status-bar flags the first time
     * sizes are computed.
     */
    public void setData(BaseActivity activity, int position, String title, int imageWidth, int imageHeight,
                 ArrayList<GalleryPhotoPositon> photoPositions, AnimationCallback callback) {
        this.activity = activity;
        this.position = position;

        this.title = title;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.photoPositions = photoPositions;
        this.callback = callback;

        computeSizes();
    }

    /**
     * Zero means not yet computed. Once set it is never recalculated, so it reflects the activity
     * passed to the first setData call.
     */
    private int contentHeight2 = 0;
    private void computeSizes() {
        if (statusBarHeight == 0) {
            statusBarHeight = DisplayUtils.getStatusBarHeight(Application.getInstance());
        }

        if (contentHeight2 == 0) {
            // Example: a 1920px screen with a 60px status bar gives 1860. If the activity's status
            // bar is enabled and overlays content, the 60 is added back, giving 1920.
            contentHeight2 = DisplayUtils.getScreenHeight() - statusBarHeight;
            if (activity.isStatusBarEnabled() && activity.isStatusBarOverlay()) {
                contentHeight2 = contentHeight2 + statusBarHeight;
            }
        }
    }
}
