/*
 * Pager adapter that takes its page count from a channel list and hands page building and
 * lifecycle to a ChannelPageCallback. instantiateItem adds the callback's view to the container
 * and returns that view as the page key, which isViewFromObject matches by equals. setPrimaryItem
 * reports a page as shown only when the primary position changes, and destroyItem removes the view
 * and reports it. setCallback must be called before the pager instantiates pages, or pages stay
 * empty.
 */
package com.velbedex.jinri.module.user.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;
import com.velbedex.jinri.widget.ViewProvider;

import java.util.List;

public class UserChannelAdapter extends PagerAdapter {
    private List<Channel> channels;
    /**
     * -1 differs from every real position, so the first primary page, including position 0, is
     * reported.
     */
    private int currentPosition = -1;
    private ChannelPageCallback callback;

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
        notifyDataSetChanged();
    }

    public void setCallback(ChannelPageCallback callback) {
        this.callback = callback;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        // Without a callback no view is added and null is returned as the key.
        if (callback != null) {
            ViewProvider provider = callback.createPage(position);
            view = provider.getView();
            container.addView(view);
        }

        return view;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (currentPosition != position) {
            currentPosition = position;
            if (callback != null) {
                callback.onPageShown(position);
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        if (callback != null) {
            callback.onPageDestroyed(position);
        }
    }

    @Override
    public int getCount() {
        // A null channel list yields an empty pager.
        return channels != null ? channels.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    public interface ChannelPageCallback {
        ViewProvider createPage(int index);

        void onPageShown(int position);

        void onPageDestroyed(int position);
    }
}
