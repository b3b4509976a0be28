/*
 * Empty-state panel inflated from an overridable layout. Either a text notice with its image or a
 * single substitute image is shown, and the height of the inner layout can be forced.
 */
package com.velbedex.jinri.module.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbedex.jinri.R;

public class BaseEmptyView extends RelativeLayout {

    protected LinearLayout feedEmptyContainer;
    protected ImageView emptyImage;
    protected TextView emptyText;
    protected ImageView subEmptyImage;
    protected RelativeLayout emptyLayout;

    protected Context context;

    public BaseEmptyView(Context context) {
        super(context);
        initView(context);
    }

    public BaseEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BaseEmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * This runs during construction, so an override of getResId or bindViews executes before the
     * subclass's own field initialisers.
     */
    protected void initView(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(getResId(), this);
        bindViews();
    }

    protected int getResId() {
        return R.layout.base_empty_layout;
    }

    /**
     * A subclass layout must keep these ids with matching widget types, or the casts and later
     * setters fail.
     */
    protected void bindViews() {
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        feedEmptyContainer = (LinearLayout) findViewById(R.id.feed_empty);
        emptyImage = (ImageView) findViewById(R.id.empty_img);
        emptyText = (TextView) findViewById(R.id.empty_text_notice);
        subEmptyImage = (ImageView) findViewById(R.id.sub_empty);
    }

    /**
     * Shows the text container and hides the substitute image. setSubEmptyImg does the reverse, so
     * only one is visible at a time.
     */
    public void setEmptyTips(String tips) {
        feedEmptyContainer.setVisibility(VISIBLE);
        subEmptyImage.setVisibility(GONE);
        emptyText.setText(tips);
    }

    public void setSubEmptyImg(int resId) {
        feedEmptyContainer.setVisibility(GONE);
        subEmptyImage.setVisibility(VISIBLE);
        subEmptyImage.setImageResource(resId);
    }

    public void setShowHeight(int height) {
        // Edits the existing layout params in place, so emptyLayout must already have params from
        // the inflated layout.
        ViewGroup.LayoutParams param = emptyLayout.getLayoutParams();
        param.height = height;
        emptyLayout.setLayoutParams(param);
    }

}
