/*
 * Builds the published-feed screen in code. It inflates the shared page layout, configures a title
 * bar whose back button calls host.exitPreview, then wires a ChannelDataProvider on channel
 * "mypub", a MyPubView and a MyPubPresenter together and adds the channel view to content_root.
 * The last step of the constructor starts the first load. The page also serves as the presenter's
 * TabHostContext, handing out the host's activity and handler.
 */
package com.velbedex.jinri.module.mypub;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.simple.SimpleDetailHost;
import com.velbedex.jinri.module.exportedui.BaseActivity;
import com.velbedex.jinri.module.feed.ShareHelper;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.presenter.FeedPresenter;
import com.velbedex.jinri.module.feed.view.BaseChannelView;
import com.velbedex.jinri.module.feed.view.FeedChannelView;
import com.velbedex.jinri.module.feed.view.cell.PageType;
import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;
import com.velbedex.jinri.module.main.hometab.TabHostContext;
import com.velbedex.jinri.module.pojo.Item;
import com.velbedex.jinri.module.share.ShareManager;
import com.velbedex.jinri.utils.c.StatusBarUtils;
import com.velbedex.jinri.widget.TitleBar;

public class MyPubPage implements TabHostContext {
    protected SimpleDetailHost host;
    protected MyPubPageRequest request;
    protected Activity activity;
    protected Handler handler;
    protected RelativeLayout rootLayout;
    protected TitleBar titleBar;
    protected FrameLayout contentRoot;
    protected FeedPresenter presenter;
    protected BaseChannelView channelView;

    /**
     * Read by the share button's listener at click time, together with shareTitle.
     */
    protected RawFeedItem feedItem;
    protected String shareTitle;


    public MyPubPage(SimpleDetailHost host, MyPubPageRequest request) {
        this.host = host;
        this.request = request;
        this.activity = host.getActivity();
        this.handler = host.getHandler();

        rootLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.my_pub_page_layout, null, false);
        titleBar = (TitleBar) rootLayout.findViewById(R.id.title_bar);
        titleBar.showLeftBtn();
        // The right button is hidden here, though it still gets the share listener below.
        titleBar.hideRightBtn();
        titleBar.setTitleText(activity.getResources().getText(R.string.my_pub));
        titleBar.showTitleText();
        titleBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyPubPage.this.host.exitPreview();
            }
        });
        titleBar.getRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the host activity to BaseActivity, which supplies the ShareManager; the
                // share item is built from feedItem.share_info.
                ShareManager shareManager = ((BaseActivity) activity).getShareManager();
                final Item shareItem = ShareHelper.buildShareItem(feedItem.share_info);
                ShareHelper.shareFeed(shareManager, feedItem, shareItem, shareTitle);
                shareManager.showShareList(activity, 118);
            }
        });

        StatusBarUtils.adjustViewPadding(titleBar, activity, 0);

        contentRoot = (FrameLayout) rootLayout.findViewById(R.id.content_root);
        Channel channel = new Channel();
        channel.setChannelId("mypub");
        channel.setChannelName("mypub");
        // The provider's loader is a MyPubDataSource, so this screen never reads a cached page and
        // every load goes to the network.
        ChannelDataProvider dataProvider = new ChannelDataProvider(channel);
        // getChannelView below returns the wrapped BaseChannelView, which is what gets attached to
        // content_root.
        FeedChannelView<BaseChannelView> view = new MyPubView(new BaseChannelView(activity));
        // Passing this as the TabHostContext exposes the activity, handler and MY_PUB_FEED_LIST
        // page type to the presenter.
        presenter = new MyPubPresenter(this, dataProvider, view);
        channelView = view.getChannelView();
        contentRoot.addView(channelView);
        // Runs after the view is attached; MyPubPresenter ignores both flags and always calls
        // requestRefresh.
        presenter.refreshData(false, true);
    }

    public View getRootView() {
        return rootLayout;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public PageType getPageType() {
        return PageType.MY_PUB_FEED_LIST;
    }
}
