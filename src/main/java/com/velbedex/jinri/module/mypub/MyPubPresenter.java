/*
 * A BaseFeedPresenter for the published feed that skips the cache: loadFromCache does nothing, and
 * refreshData ignores its useCache and isAutoRefresh flags.
 */
package com.velbedex.jinri.module.mypub;

import com.velbedex.jinri.module.feed.data.FeedDataProvider;
import com.velbedex.jinri.module.feed.presenter.BaseFeedPresenter;
import com.velbedex.jinri.module.feed.presenter.Refresh;
import com.velbedex.jinri.module.feed.view.BaseChannelView;
import com.velbedex.jinri.module.feed.view.FeedChannelView;
import com.velbedex.jinri.module.main.hometab.TabHostContext;

public class MyPubPresenter extends BaseFeedPresenter {
    public MyPubPresenter(TabHostContext context, FeedDataProvider dataProvider, FeedChannelView<BaseChannelView> view) {
        super(context, dataProvider, view);
    }

    @Override
    protected void loadFromCache() {

    }

    @Override
    public void refreshData(boolean useCache, boolean isAutoRefresh) {
        // Always a network refresh, even when called with useCache true.
        requestRefresh();
    }
}
