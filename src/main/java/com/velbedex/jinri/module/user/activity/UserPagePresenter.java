/*
 * Drives a user page with two swipeable tabs, one for published feeds and one for praised feeds,
 * for a given user. The constructor fixes the channel list. The pager adapter calls createPage to
 * build one presenter per position, stored in a map, and onPageDestroyed to remove and destroy it.
 * Selecting a page sets the current presenter, and app bar offset changes turn pull-to-refresh on
 * that page's list on only while the bar's vertical offset is zero. Pager scroll and scroll-state
 * callbacks are republished as Rx events for other listeners.
 */
package com.velbedex.jinri.module.user.activity;

import android.app.Activity;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.feed.model.RawUserInfo;
import com.velbedex.jinri.module.feed.view.BaseChannelView;
import com.velbedex.jinri.module.feed.view.cell.PageType;
import com.velbedex.jinri.module.main.RefreshableTab;
import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;
import com.velbedex.jinri.module.main.hometab.TabHostContext;
import com.velbedex.jinri.module.message.MessageHost;
import com.velbedex.jinri.module.message.MessagePageRequest;
import com.velbedex.jinri.module.message.view.BaseMessageView;
import com.velbedex.jinri.module.mypub.MyPubPresenter;
import com.velbedex.jinri.module.user.adapter.UserChannelAdapter;
import com.velbedex.jinri.module.user.model.PraiseChannelView;
import com.velbedex.jinri.module.user.model.PraiseFeedDataSource;
import com.velbedex.jinri.module.user.model.PubChannelView;
import com.velbedex.jinri.module.user.model.PubFeedModel;
import com.velbedex.jinri.module.user.model.UserPraisePresenter;
import com.velbedex.jinri.widget.ViewProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

class UserPagePresenter extends UserCenterPresenter implements ViewPager.OnPageChangeListener
        , TabHostContext, MessageHost, UserChannelAdapter.ChannelPageCallback {

    /**
     * Live tab presenters keyed by pager position; entries are added in createPage and removed in
     * onPageDestroyed, so a missing position means that page is not currently built.
     */
    private HashMap<Integer, RefreshableTab> presenters = new HashMap<>();
    private PublishSubject<PageScrollEvent> scrollSubject = PublishSubject.create();
    private PublishSubject<PageStateEvent> stateSubject = PublishSubject.create();
    private int currentPosition;
    /**
     * Null until the first onPageShown; updateRefreshEnabled dereferences it, so that method must
     * only run after a page has been shown.
     */
    private RefreshableTab currentPresenter;
    /**
     * True while the app bar is moved from its resting offset; list refresh is enabled only when
     * this is false.
     */
    private boolean appBarOffsetNonZero = false;
    /**
     * Holds the request built by the most recent createPage call, which is what getRequest
     * returns.
     */
    private MessagePageRequest pageRequest;

    private List<Channel> channels;
    private RawUserInfo userInfo;

    UserPagePresenter(Activity activity, RawUserInfo userInfo) {
        super(activity);
        this.userInfo = userInfo;
        // Order matters: position 0 is the published channel and position 1 the praised channel,
        // and createPage looks channels up by that index.
        channels = new ArrayList<>();

        Channel mypubChannel = new Channel();
        mypubChannel.setChannelName(activity.getResources().getString(R.string.user_pub));
        mypubChannel.setChannelId("server_type_pub");

        channels.add(mypubChannel);

        Channel userPraiseChannel = new Channel();
        userPraiseChannel.setChannelName(activity.getResources().getString(R.string.user_praise));
        userPraiseChannel.setChannelId("server_type_praise");

        channels.add(userPraiseChannel);
    }

    @Override
    public void onPageShown(int position) {

        currentPosition = position;
        // May be null if the page at this position has not been created yet.
        currentPresenter = presenters.get(position);
        updateRefreshEnabled();
    }

    @Override
    public ViewProvider createPage(int position) {
        Channel channel = channels.get(position);
        pageRequest = new MessagePageRequest();
        pageRequest.userInfo = userInfo;

        RefreshableTab presenter;
        // The channel id picks the presenter type: any id other than the pub id gets the praise
        // presenter.
        if (channel.getChannelId().equals("server_type_pub")) {
            PubFeedModel model = new PubFeedModel(channel, userInfo);
            PubChannelView listView = new PubChannelView(new BaseChannelView(activity));
            presenter = new MyPubPresenter(this, model, listView);
        } else {
            PraiseFeedDataSource model = new PraiseFeedDataSource(userInfo, channel);
            PraiseChannelView listView = new PraiseChannelView(new BaseChannelView(activity));
            presenter = new UserPraisePresenter(this, model, listView);
        }
        // Each new page starts with the same setRefreshing(false) call that refreshCurrentPage
        // uses.
        presenter.setRefreshing(false);
        presenters.put(position, presenter);
        return presenter.getView();
    }

    @Override
    public void onPageDestroyed(int position) {
        // Removing here keeps the map in step with the pager's live pages.
        RefreshableTab presenter = presenters.remove(position);
        presenter.onDestroy();
    }

    public List<Channel> getChannels() {
        return channels;
    }

    @Override
    public void onPageSelected(int position) {
        onPageShown(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Forwards every pager scroll tick to subscribers of getScrollObservable.
        scrollSubject.onNext(new PageScrollEvent(position, positionOffset, positionOffsetPixels));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Tags the state change with the last shown position, not the one being scrolled toward.
        stateSubject.onNext(new PageStateEvent(state, currentPosition));
    }

    public Observable<PageScrollEvent> getScrollObservable() {
        return scrollSubject;
    }

    public Observable<PageStateEvent> getStateObservable() {
        return stateSubject;
    }

    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Example: an offset of -50 while the bar collapses sets this true and disables refresh;
        // returning to 0 re-enables it.
        appBarOffsetNonZero = verticalOffset != 0;
        if (currentPresenter != null) {
            updateRefreshEnabled();
        }
    }

    private void updateRefreshEnabled() {
        View view = currentPresenter.getView().getView();
        // Pages are either message views or channel views; any other view type leaves refresh as
        // it is.
        if (view instanceof BaseMessageView) {
            ((BaseMessageView) view).getListView().setEnableRefresh(!appBarOffsetNonZero);
        } else if (view instanceof BaseChannelView) {
            ((BaseChannelView) view).getListView().setEnableRefresh(!appBarOffsetNonZero);
        }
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
        return PageType.FEED_LIST_CELL;
    }

    public void refreshCurrentPage() {
        currentPresenter.setRefreshing(false);
    }

    @Override
    public MessagePageRequest getRequest() {
        return pageRequest;
    }

    @Override
    protected String getUserId() {
        // Falls back to the parent's id when no user info was passed in.
        return userInfo != null ? userInfo.userId : super.getUserId();
    }

    /**
     * Carries the three arguments of onPageScrolled unchanged.
     */
    public static class PageScrollEvent {
        public int position;
        public float positionOffset;
        public int positionOffsetPixels;

        public PageScrollEvent(int position, float positionOffset, int positionOffsetPixels) {
            this.position = position;
            this.positionOffset = positionOffset;
            this.positionOffsetPixels = positionOffsetPixels;
        }
    }

    /**
     * Pairs a pager scroll state with the position that was current when it changed.
     */
    public static class PageStateEvent {

        public int state;
        public int position;

        public PageStateEvent(int state, int position) {
            this.state = state;
            this.position = position;
        }
    }
}
