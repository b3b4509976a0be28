/*
 * Feeds a ViewPager with one page per channel, asking a PageProvider to build each page's view and
 * reporting page selection and removal back to it. The channel list sets only the page count, and
 * page contents come entirely from the provider, so setPageProvider must be called before the
 * pager instantiates pages.
 */
package com.velbedex.jinri.module.main.hometab;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.velbedex.jinri.module.feed.view.BaseChannelView;
import com.velbedex.jinri.module.feed.view.FeedChannelView;
import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;

import java.util.List;

/**
 * 频道pagerAdapter
 */

public class ChannelPagerAdapter extends PagerAdapter {
    private List<Channel> channels;
    private PageProvider pageProvider;
    /**
     * Starts at -1 so that the first setPrimaryItem call always counts as a change.
     */
    private int currentPosition = -1;

    public interface PageProvider {
        FeedChannelView createPage(int position);

        void onPageSelected2(int position);

        void onPageRemoved(int position);
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
        notifyDataSetChanged();
    }

    public void setPageProvider(PageProvider pageProvider) {
        this.pageProvider = pageProvider;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseChannelView channelView = null;
        // Without a provider, nothing is added to the container and null is returned as the page
        // key.
        if (this.pageProvider != null) {
            channelView = this.pageProvider.createPage(position).getChannelView();
            container.addView(channelView);
        }
        return channelView;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls setPrimaryItem repeatedly for the same page, but the provider is told
        // only when the position actually changes.
        if (this.currentPosition != position) {
            this.currentPosition = position;
            if (this.pageProvider != null) {
                this.pageProvider.onPageSelected2(this.currentPosition);
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View v = (View) object;
        container.removeView(v);
        if (this.pageProvider != null) {
            this.pageProvider.onPageRemoved(position);
        }
    }


    @Override
    public int getCount() {
        if (channels != null) {
            return channels.size();
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the view itself, so equality with the view
        // identifies the page.
        return view.equals(object);
    }
}
