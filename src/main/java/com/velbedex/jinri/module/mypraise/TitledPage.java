/*
 * Builds a screen with a title bar and a content area filled by a subclass-supplied
 * RefreshableTab. The constructor inflates the layout, sets up the bar with a back button that
 * calls host.exitPreview, then asks createContent for the content, turns its refreshing state off
 * and adds its view to content_root. getRootView returns the finished layout for the host to show.
 */
package com.velbedex.jinri.module.mypraise;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.simple.SimpleDetailHost;
import com.velbedex.jinri.module.main.RefreshableTab;
import com.velbedex.jinri.utils.c.StatusBarUtils;
import com.velbedex.jinri.widget.TitleBar;

public abstract class TitledPage<T extends RefreshableTab> {
    private final SimpleDetailHost host;
    private final Activity activity;
    private final Handler handler;
    private final RelativeLayout rootLayout;
    private final TitleBar titleBar;
    private final FrameLayout contentRoot;

    private final T content;
    private final View contentView;

    public TitledPage(SimpleDetailHost host) {
        this.host = host;
        this.activity = host.getActivity();
        handler = host.getHandler();

        rootLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.my_pub_page_layout, null, false);
        titleBar = (TitleBar) rootLayout.findViewById(R.id.title_bar);
        titleBar.showLeftBtn();
        titleBar.hideRightBtn();
        // getTitleRes and createContent are both called from this constructor, before subclass
        // fields are initialized, so neither may rely on them.
        titleBar.setTitleText(getTitleRes());
        titleBar.showTitleText();
        titleBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TitledPage.this.host.exitPreview();
            }
        });

        StatusBarUtils.adjustViewPadding(titleBar, activity, 0);

        contentRoot = (FrameLayout) rootLayout.findViewById(R.id.content_root);
        content = createContent(host);
        content.setRefreshing(false);
        // The content's getView() returns a wrapper; its own getView() is the Android view that
        // gets attached.
        contentView = content.getView().getView();
        contentRoot.addView(contentView);

    }

    public final SimpleDetailHost getHost() {
        return host;
    }

    public View getRootView() {
        return rootLayout;
    }

    public abstract int getTitleRes();

    protected abstract T createContent(SimpleDetailHost host);
}
