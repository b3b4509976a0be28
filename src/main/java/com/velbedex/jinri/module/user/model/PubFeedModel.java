/*
 * Reuses the parent channel data provider's request for published feeds and adds the viewed user's
 * id as the user URL parameter.
 */
package com.velbedex.jinri.module.user.model;

import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.jinri.module.feed.data.FeedRequest;
import com.velbedex.jinri.module.feed.model.RawUserInfo;
import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;
import com.velbedex.jinri.module.mypub.ChannelDataProvider;

public class PubFeedModel extends ChannelDataProvider {
    private RawUserInfo userInfo;

    public PubFeedModel(Channel channel, RawUserInfo userInfo) {
        super(channel);
        this.userInfo = userInfo;
    }

    @Override
    protected ObjectHttpRequest buildRequest(FeedRequest feedRequest) {
        ObjectHttpRequest objectHttpRequest = super.buildRequest(feedRequest);
        // userInfo must be non-null here; the constructor does not check it.
        objectHttpRequest.addUrlParam("user", userInfo.userId);
        return objectHttpRequest;
    }
}
