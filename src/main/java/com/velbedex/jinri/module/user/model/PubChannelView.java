/*
 * Published-feed list view for the user page. It sizes the empty view the same way as the praise
 * view and makes the empty view's retry do a full refresh.
 */
package com.velbedex.jinri.module.user.model;

import com.velbedex.jinri.module.feed.presenter.Refresh;
import com.velbedex.jinri.module.feed.view.BaseChannelView;
import com.velbedex.jinri.module.mypub.MyPubView;
import com.velbedex.jinri.utils.DisplayUtils;

public class PubChannelView extends MyPubView{
    public PubChannelView(BaseChannelView channelView) {
        super(channelView);
    }

    @Override
    public void showEmptyView() {
        super.showEmptyView();
        // The height is the refresh layout's measured height minus 180dp converted to pixels.
        view.getBaseEmptyView().setShowHeight(refreshLayout.getMeasuredHeight()- DisplayUtils.dp2px(180));
    }

    @Override
    public void onEmptyRetry() {
        requestRefresh(Refresh.REFRESH_ALL);
    }
}
