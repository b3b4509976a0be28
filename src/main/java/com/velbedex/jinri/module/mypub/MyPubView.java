/*
 * Shows feed results for the published-feed list: each FeedRespData updates the refresh result,
 * the pull-down header, the empty state and the footer, in that order. Avatar taps are ignored,
 * and the empty-state retry opens MainActivity.
 */
package com.velbedex.jinri.module.mypub;

import android.view.View;

import com.velbedex.jinri.module.feed.model.FeedRespData;
import com.velbedex.jinri.module.feed.presenter.FeedPresenter;
import com.velbedex.jinri.module.feed.view.BaseChannelView;
import com.velbedex.jinri.module.feed.view.BaseFeedListPresenter;
import com.velbedex.jinri.module.main.MainActivity;

public class MyPubView extends BaseFeedListPresenter<BaseChannelView> {
    public MyPubView(BaseChannelView view) {
        super(view);
    }

    @Override
    public void onFeedData(FeedRespData feedRespData) {
        handleRefreshResult(feedRespData);
        handleRefreshWithScroll(feedRespData);
        updateEmptyState();
        updateFootState(feedRespData);
    }

    @Override
    public void bind(FeedPresenter presenter) {
        super.bind(presenter);
    }

    @Override
    public void onAvatarClick(View avatarImg, int pos) {

    }

    @Override
    public void onEmptyRetry() {
        // Launches MainActivity with the view's context rather than retrying the load.
        MainActivity.launch(context);
    }

    /**
     * Only resets the header, passing true on success and false on failure.
     */
    @Override
    protected void handleRefreshWithScroll(FeedRespData feedRespData) {
        if (!feedRespData.isSuccess) {
            recyclerView.resetHeader(false);
            return;
        } else {
            recyclerView.resetHeader(true);
        }
    }
}
