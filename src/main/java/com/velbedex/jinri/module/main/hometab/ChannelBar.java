/*
 * Supplies ChannelBarBase with its channel list, read from
 * ChannelManager.getInstance().getChannels() each time the base class fetches channels on load and
 * on refresh.
 */
package com.velbedex.jinri.module.main.hometab;

import android.content.Context;
import android.util.AttributeSet;

import com.velbedex.jinri.module.main.ChannelManager;
import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;

import java.util.List;

/**
 * 頻道列表
 * 
 */
public class ChannelBar extends ChannelBarBase {
	public ChannelBar(Context context) {
		super(context);
	}

	public ChannelBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChannelBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public List<Channel> getChannelList() {
		// Read again on every fetch, so a refresh picks up whatever list the manager holds at that
		// moment.
		return ChannelManager.getInstance().getChannels();
	}
}
