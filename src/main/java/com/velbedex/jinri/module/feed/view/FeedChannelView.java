/*
 * Contract for one channel's content as seen by the feed presenter. It exposes the channel view
 * and the adapter, receives feed data and delete events, binds to a FeedPresenter, toggles loading
 * and is torn down by onDestroy. It also carries every item callback for RawFeedItem cells.
 */
package com.velbedex.jinri.module.feed.view;

import com.velbedex.jinri.module.feed.event.DeleteFeedSucEvent;
import com.velbedex.jinri.module.feed.model.FeedRespData;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.presenter.FeedPresenter;
import com.velbedex.jinri.widget.ViewProvider;

public interface FeedChannelView<T extends BaseChannelView> extends FeedItemCallback<RawFeedItem>, ViewProvider<T> {

    T getChannelView();

    FeedRecyclerAdapter getAdapter();

    void onDeleteFeed(DeleteFeedSucEvent event);

    void onFeedData(FeedRespData feedData);

    void bind(FeedPresenter feedPresenter);

    void setLoading(boolean loading);

    void onDestroy();
}
