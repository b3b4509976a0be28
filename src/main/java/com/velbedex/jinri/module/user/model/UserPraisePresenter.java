/*
 * Presenter for the praise tab. It adds nothing to BaseFeedPresenter and only passes the tab
 * context, data provider and list view through, so that UserPagePresenter can hold it as a
 * RefreshableTab.
 */
package com.velbedex.jinri.module.user.model;

import com.velbedex.jinri.module.feed.data.FeedDataProvider;
import com.velbedex.jinri.module.feed.presenter.BaseFeedPresenter;
import com.velbedex.jinri.module.feed.view.BaseChannelView;
import com.velbedex.jinri.module.feed.view.FeedChannelView;
import com.velbedex.jinri.module.main.hometab.TabHostContext;

public class UserPraisePresenter extends BaseFeedPresenter {

    public UserPraisePresenter(TabHostContext tabContext, FeedDataProvider dataModel, FeedChannelView<BaseChannelView> listView) {
        super(tabContext, dataModel, listView);
    }

}
