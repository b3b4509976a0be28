/*
 * Contract shared by the channel presenters. It combines data-listener callbacks, tab refresh and
 * lifecycle hooks with accessors for the bound view, handler, channel and page type. It also
 * covers loading and exposure tracking.
 */
package com.velbedex.jinri.module.feed.presenter;

import android.os.Handler;

import com.velbedex.jinri.module.feed.data.FeedDataListener;
import com.velbedex.jinri.module.feed.view.FeedChannelView;
import com.velbedex.jinri.module.feed.view.cell.PageType;
import com.velbedex.jinri.module.main.LifecycleCallbacks;
import com.velbedex.jinri.module.main.RefreshableTab;
import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;

public interface FeedPresenter extends FeedDataListener, RefreshableTab, LifecycleCallbacks {

    FeedChannelView getView();

    Handler getHandler();

    PageType getPageType();

    Channel getChannel();

    String getChannelId2();

    @Override
    void setRefresh(Refresh refresh);

    void refreshData(boolean visible, boolean isRefresh);

    void trackExposure();

}
