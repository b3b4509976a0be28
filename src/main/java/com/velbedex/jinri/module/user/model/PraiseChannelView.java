/*
 * Feed list view for the praise tab that shrinks the empty view whenever it is shown.
 */
package com.velbedex.jinri.module.user.model;

import com.velbedex.jinri.module.feed.view.BaseChannelView;
import com.velbedex.jinri.module.feed.view.BaseFeedListPresenter;
import com.velbedex.jinri.utils.DisplayUtils;

public class PraiseChannelView  extends BaseFeedListPresenter {

    public PraiseChannelView(BaseChannelView view) {
        super(view);
    }

    @Override
    public void showEmptyView() {
        super.showEmptyView();
        // Example: a refresh layout measured at 1000px, with dp2px(180) giving 540px, yields an
        // empty view height of 460px; the measured height is only meaningful after layout.
        view.getBaseEmptyView().setShowHeight(refreshLayout.getMeasuredHeight()- DisplayUtils.dp2px(180));
    }
}
