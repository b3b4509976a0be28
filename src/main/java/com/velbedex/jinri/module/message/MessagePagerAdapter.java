/*
 * Makes one page per channel and hands all page work to a PagerCallback: creating a message list
 * view for a position, reporting when the primary page changes, and reporting when a page is
 * removed. The view itself serves as the page object, so isViewFromObject compares the two
 * directly.
 */
package com.velbedex.jinri.module.message;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;
import com.velbedex.jinri.module.message.view.BaseMessageView;
import com.velbedex.jinri.module.message.view.MessageListView;

import java.util.List;

public class MessagePagerAdapter extends PagerAdapter {

    /**
     * Starting at -1 ensures that the first setPrimaryItem call, for any position, counts as a
     * change and reaches the callback.
     */
    private int currentPosition = -1;
    private List<Channel> channels;
    private PagerCallback callback;

    public interface PagerCallback {

        void onPageSelected3(int index);

        MessageListView createView(int index);

        void onPageDestroyed(int index);
    }


    public void setChannels(List<Channel> channels) {
        this.channels = channels;
        notifyDataSetChanged();
    }


    public void setCallback(PagerCallback callback) {
        this.callback = callback;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseMessageView itemView = null;
        // Without a callback nothing is added and null is returned as the page object.
        if (null != callback) {
            itemView = callback.createView(position).getView();
            container.addView(itemView);
        }

        return itemView;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position,
                               Object object) {
        super.setPrimaryItem(container, position, object);

        // The pager calls setPrimaryItem repeatedly for the same page, so the callback fires only
        // on a real change, for example -1 to 0 on first layout and then 0 to 1 after a swipe.
        if (currentPosition != position) {

            currentPosition = position;

            if (null != callback) {
                callback.onPageSelected3(position);
            }

        }

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

        if (null != callback) {
            callback.onPageDestroyed(position);
        }
    }

    @Override
    public int getCount() {
        return null != channels ? channels.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

}
