/*
 * Holds one BaseChannelView so ChannelHolderPool can store and reuse it.
 */
package com.velbedex.jinri.module.main.hometab.channelpool;

import com.velbedex.jinri.module.feed.view.BaseChannelView;

public class ChannelHolder {
    public BaseChannelView view;
}
