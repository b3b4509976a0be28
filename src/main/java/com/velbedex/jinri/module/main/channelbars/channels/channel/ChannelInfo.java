/*
 * Holds the channel list response and treats the request as successful only when ret is the string
 * "0".
 */
package com.velbedex.jinri.module.main.channelbars.channels.channel;

import java.util.List;

/**
 * Channel list as served by getChlInfo and stored in config/channel.json: {ret, version, channelInfo}.
 */
public class ChannelInfo {
    private String ret;
    private String version;
    private List<Channel> channelInfo;

    public String getRet() {
        return ret;
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<Channel> getChannelInfo() {
        return channelInfo;
    }

    public void setChannelInfo(List<Channel> channelInfo) {
        this.channelInfo = channelInfo;
    }

    public boolean isSuccess() {
        // Comparing from the literal side means a null or missing ret counts as failure instead of
        // throwing.
        return "0".equals(ret);
    }
}
