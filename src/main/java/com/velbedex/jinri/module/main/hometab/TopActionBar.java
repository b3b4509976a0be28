/*
 * Home top bar that inflates its layout into itself and exposes the child views for presenters to
 * drive. These are the left title area with logged-in and logged-out user icons, a message tip
 * badge, the right title area and the channel bar. Every constructor runs the same setup, so the
 * children exist as soon as the view is built.
 */
package com.velbedex.jinri.module.main.hometab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velbedex.jinri.R;
import com.velbedex.jinri.job.image.AsyncImageView;
import com.velbedex.jinri.module.common.iconfont.IconFont;

/**
 * 主页顶部Bar
 */

public class TopActionBar extends FrameLayout {

    protected ImageView msgTips;
    private Context context;
    private View titleRightView;
    //展示频道的控件
    private ChannelBar channelBarRss;
    private AsyncImageView userIcon;
    private IconFont titleRightIcon;
    private LinearLayout titleLeft;
    private IconFont unLoginUserIcon;

    public TopActionBar(Context context) {
        super(context);
        initViews(context);
    }

    public TopActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TopActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // Inflating with this view as the parent attaches the layout's contents directly to the
        // frame, which is why findViewById below can find them.
        LayoutInflater.from(this.context).inflate(R.layout.view_top_action_bar_layout, this);

        titleLeft = (LinearLayout) findViewById(R.id.title_left);
        unLoginUserIcon = (IconFont) findViewById(R.id.default_icon);
        userIcon = (AsyncImageView) findViewById(R.id.user_icon);

        msgTips = (ImageView) findViewById(R.id.msg_tips);
        // The message badge starts hidden; callers can show it through getMsgTips.
        msgTips.setVisibility(GONE);

        titleRightView = findViewById(R.id.title_right);
        titleRightIcon = (IconFont) findViewById(R.id.title_right_icon);
        channelBarRss = (ChannelBar) findViewById(R.id.channel_bar);
    }

    public View getTitleRight() {
        return titleRightView;
    }

    public LinearLayout getTitleLeft() {
        return titleLeft;
    }

    public ChannelBar getChannelBarRss() {
        return channelBarRss;
    }

    public AsyncImageView getUserIcon() {
        return userIcon;
    }

    public IconFont getUnLoginUserIcon() {
        return unLoginUserIcon;
    }

    public ImageView getMsgTips() {
        return msgTips;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Defers entirely to FrameLayout's own layout.
        super.onLayout(changed, left, top, right, bottom);
    }
}
