/*
 * Builds the two-tab message screen: a title bar whose back button exits through the host, a
 * MessageBar of channels, and a ViewPagerEx fed by MessagePagerAdapter. The adapter calls back
 * into this class to create a list view and a presenter for each tab, to report the settled page
 * and to report destroyed pages. Presenters are kept in a map keyed by channel id, so that
 * selection, refresh on reselect and teardown can find them. Tapping a channel jumps the pager
 * without animation, and pager scrolling is passed back to the channel bar.
 */
package com.velbedex.jinri.module.message;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.simple.SimpleDetailHost;
import com.velbedex.jinri.module.exportedui.view.ViewPagerEx;
import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;
import com.velbedex.jinri.module.main.hometab.ChannelBarBase;
import com.velbedex.jinri.module.message.presenter.DefaultMessagePageController;
import com.velbedex.jinri.module.message.presenter.MessagePresenter;
import com.velbedex.jinri.module.message.fetch.MessageDataProvider;
import com.velbedex.jinri.module.message.view.BaseMessageView;
import com.velbedex.jinri.module.message.view.MessageListView;
import com.velbedex.jinri.module.message.view.MessageListViewImpl;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.jinri.utils.c.StatusBarUtils;
import com.velbedex.jinri.widget.TitleBar;

import java.util.concurrent.ConcurrentHashMap;

public class MessagePage implements MessagePagerAdapter.PagerCallback {
    protected Activity activity;
    protected Handler handler;
    protected SimpleDetailHost host;
    protected RelativeLayout rootView;
    protected MessageBar channelBar;
    protected ViewPagerEx viewPager;
    protected MessagePagerAdapter adapter;
    protected int currentIndex;
    protected MessagePageRequest request;
    protected RelativeLayout titleGroup;
    protected TitleBar titleBar;
    protected ConcurrentHashMap<String, MessagePresenter> controllers;
    private ViewPager.OnPageChangeListener pageChangeListener;
    protected Channel currentChannel;
    protected MessagePresenter currentController;

    public MessagePage(SimpleDetailHost host, MessagePageRequest pageRequest) {
        this.host = host;
        this.request = pageRequest;
        this.activity = host.getActivity();
        this.handler = host.getHandler();
        // Inflated without a parent; the host attaches it later through getView and
        // setContentView.
        rootView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.my_message_page_layout, null, false);
        titleGroup = (RelativeLayout) rootView.findViewById(R.id.title_group);
        titleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
        titleBar.showLeftBtn();
        titleBar.hideRightBtn();
        titleBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessagePage.this.host.exitPreview();
            }
        });
        StatusBarUtils.adjustViewPadding(titleGroup,activity,0);
        channelBar = (MessageBar) rootView.findViewById(R.id.channel_bar);
        channelBar.load();
        channelBar.setOnChannelBarClickListener(new ChannelBarBase.ClickListener() {

            @Override
            public void onChannelSelected(int position) {
                selectPage(position);
            }

            @Override
            public void onSelectedClick() {
                onChannelReselected();
            }
        });

        // initViewPager must run first, because it creates viewPager, the adapter and the
        // controllers map that the next two calls and the adapter callbacks rely on.
        initViewPager();
        initPageListener();
        populateAdapter();
    }

    protected void initViewPager() {
        viewPager = (ViewPagerEx) rootView.findViewById(R.id.channel_view_pager);
        // Keyed by channel id with at most one presenter per id, so a second createView for the
        // same tab replaces the earlier entry.
        controllers = new ConcurrentHashMap<String, MessagePresenter>();
        adapter = new MessagePagerAdapter();
        adapter.setCallback(this);
        viewPager.setAdapter(adapter);
    }


    private void initPageListener() {
        pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The adapter's setPrimaryItem also ends up in onPageSelected3, so selection is
                // tracked by both routes.
                onPageSelected3(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                channelBar.onPageScrolled(position, positionOffset,
                        positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Passes the scroll state together with the last settled index, which
                // onPageSelected3 keeps up to date.
                channelBar.onPageSelected(state, currentIndex);
            }

        };
            viewPager.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onPageSelected3(int position) {
        // Caches the index, its channel and that channel's presenter; the presenter is null if the
        // tab's view has not been created yet.
        currentIndex = position;
        currentChannel = channelBar.getChannelList().get(currentIndex);
        currentController = controllers.get(currentChannel.getChannelId());

    }

    private void populateAdapter() {
        // The adapter holds the bar's list by reference, so the page count equals the channel
        // count, which is two by default.
        adapter.setChannels(channelBar.getChannelList());
    }

    public void selectPage(int position) {
        // Passing false skips the smooth-scroll animation and jumps straight to the tapped tab.
        viewPager.setCurrentItem(position, false);
    }

    public void onChannelReselected() {
        refreshCurrentPage();
    }

    @Override
    public MessageListView createView(int index) {
        // Each tab gets its own request, provider, view and presenter. The type follows the
        // channel id: "my_comment" gives "type_my_comment", and every other id, including
        // "my_message", gives "type_message".
        Channel channel = channelBar.getChannelList().get(index);
        MessagePageRequest pageRequest = new MessagePageRequest();
        pageRequest.userInfo = UserCenterManager.getInstance().getRawUserInfo();
        if(channel.getChannelId().equals("my_comment")){
            pageRequest.type = "type_my_comment";

        } else {
            pageRequest.type = "type_message";
        }
        MessageDataProvider provider = new MessageDataProvider(pageRequest);
        BaseMessageView messageView = new BaseMessageView(activity);
        MessageListViewImpl listView = new MessageListViewImpl(messageView);
        MessagePresenter controller = new DefaultMessagePageController(new MessageHost() {
            @Override
            public Activity getActivity() {
                return MessagePage.this.activity;
            }

            @Override
            public Handler getHandler() {
                return MessagePage.this.handler;
            }

            @Override
            public MessagePageRequest getRequest() {
                // Returns this tab's own request, not the page-level request that was passed to
                // the constructor.
                return pageRequest;
            }
        }, provider, listView);
        // refreshCurrentPage repeats this same setRefreshing(false) call when the tab is
        // reselected.
        controller.setRefreshing(false);
        // Stored before the view is returned, so that a later onPageSelected3 for this index finds
        // the presenter.
        controllers.put(channel.getChannelId(), controller);
        return listView;
    }


    @Override
    public void onPageDestroyed(int index) {
        // The index maps back to a channel id as in createView, and the presenter leaves the map
        // before destroy, so later lookups cannot return it.
        Channel channel = channelBar.getChannelList().get(index);
        MessagePresenter controller = controllers.remove(channel.getChannelId());
        controller.destroy();
    }

    public void refreshCurrentPage(){
        // Does nothing until a page has been selected, and also does nothing while that tab has no
        // presenter.
        if(currentChannel != null){
            MessagePresenter controller = controllers.get(currentChannel.getChannelId());
            if(controller != null){
                controller.setRefreshing(false);
            }
        }
    }
    public View getView() {
        return rootView;
    }
}
