/*
 * Supplies the message screen's channel bar with a fixed two-entry channel list, one entry for
 * messages and one for the user's own comments, named from string resources and built on first
 * request. It starts with a zero scale and never bolds the selected tab.
 */
package com.velbedex.jinri.module.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;
import com.velbedex.jinri.module.main.hometab.ChannelBarBase;

import java.util.ArrayList;
import java.util.List;

public class MessageBar extends ChannelBarBase {
    protected List<Channel> channelList2;

    public MessageBar(Context c) {
        super(c);
    }

    public MessageBar(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public MessageBar(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
    }

    @Override
    public void load() {
        // Set before super.load() so the base loading already sees the zero scale.
        setScale(0f);
        super.load();
    }

    @Override
    public void setSelectedBold(View current, View last) {
        //not bold em.
    }

    @Override
    public List<Channel> getChannelList() {
        // The defaults are rebuilt whenever the field is null, so this never returns null, even
        // after setList(null).
        addLayoutListener();
        return channelList2;
    }

    // Lazily builds the default "my message" and "my comment" channels.
    protected void addLayoutListener() {

        if (channelList2 == null) {
            channelList2 = new ArrayList<Channel>();
            Channel channel = new Channel();
            channel.setChannelName(context.getResources().getString(
                    R.string.my_message));
            // MessagePage matches on these ids: "my_comment" selects the comment feed and any
            // other id selects the message feed.
            channel.setChannelId("my_message");
            channelList2.add(channel);
            Channel channel1 = new Channel();
            channel1.setChannelName(context.getResources().getString(
                    R.string.my_comment));
            channel1.setChannelId("my_comment");
            channelList2.add(channel1);
        }

    }

    public void setList(List<Channel> list) {
        // Kept by reference; a non-null list replaces the defaults entirely.
        this.channelList2 = list;
    }
}
