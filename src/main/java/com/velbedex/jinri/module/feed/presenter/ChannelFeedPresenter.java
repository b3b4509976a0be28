/*
 * Plain feed-channel presenter that adds nothing to BaseFeedPresenter: construction alone binds
 * the view, registers with the provider, subscribes to deletes and requests cached data.
 */
package com.velbedex.jinri.module.feed.presenter;

import com.velbedex.jinri.module.feed.data.FeedDataProvider;
import com.velbedex.jinri.module.feed.view.BaseChannelView;
import com.velbedex.jinri.module.feed.view.FeedChannelView;
import com.velbedex.jinri.module.main.hometab.TabHostContext;

public class ChannelFeedPresenter extends BaseFeedPresenter {


    public ChannelFeedPresenter(TabHostContext homeTab, FeedDataProvider dataSource, FeedChannelView<BaseChannelView> view) {
        super(homeTab, dataSource, view);
    }




}
