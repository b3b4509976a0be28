/*
 * Pools reusable channel holders, grouped by an integer view type. put appends a holder to its
 * type's list and creates that list the first time the type is seen. take returns the earliest
 * holder stored for that type, or null when none is pooled. wrap boxes an existing view into a new
 * holder.
 */
package com.velbedex.jinri.module.main.hometab.channelpool;

import com.velbedex.jinri.module.feed.view.BaseChannelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChannelHolderPool {
    private HashMap<Integer, List<ChannelHolder>> holders;

    public ChannelHolderPool() {
        holders = new HashMap<>();
    }

    public static ChannelHolder wrap(BaseChannelView view) {
        ChannelHolder holder = new ChannelHolder();
        holder.view = view;
        return holder;
    }

    public void put(int viewType, ChannelHolder holder) {
        List<ChannelHolder> holderList = holders.get(viewType);
        if (holderList == null) {
            holderList = new ArrayList<>();
            holders.put(viewType, holderList);
        }
        holderList.add(holder);
    }

    public ChannelHolder take(int viewType) {
        List<ChannelHolder> holderList = holders.get(viewType);

        if (holderList != null && holderList.size() > 0) {
            // Taking index 0 hands holders out in the order they were put.
            return holderList.remove(0);
        }
        return null;
    }
}
