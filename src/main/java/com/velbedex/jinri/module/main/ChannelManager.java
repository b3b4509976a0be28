/*
 * Keeps the app's channel list and its version string, loaded at startup from preferences or, when
 * nothing is stored, from a bundled JSON file. If the server-reported version differs, it fetches
 * the list again. loadLocalConfig runs once when the lazily built singleton is created: it
 * compares versions through onConfigLoaded and then registers for later config updates. syncServer
 * sends a request whose parser caches the raw reply. On a successful reply the list and version
 * are replaced, the JSON is saved under the preference key read at startup, and a RefreshEvent is
 * posted. The syncing flag drops new sync calls while one is running.
 */
package com.velbedex.jinri.module.main;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.model.Parser;
import com.velbedex.base.network.http.request.MultipartHttpRequest;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.http.request.RequestCallback;
import com.velbedex.base.network.http.util.TraceIdUtils;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.config.ConfigListener;
import com.velbedex.jinri.module.config.PreferenceStore;
import com.velbedex.jinri.module.config.ServerConfigManager;
import com.velbedex.jinri.module.main.channelbars.channels.channel.Channel;
import com.velbedex.jinri.module.main.channelbars.channels.channel.ChannelInfo;
import com.velbedex.jinri.module.main.hometab.RefreshEvent;
import com.velbedex.jinri.thread.ThreadHelper;
import com.velbedex.jinri.utils.FileUtils;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChannelManager implements ConfigListener {
    /**
     * Relative path of the bundled fallback, read only when the preference entry is empty.
     */
    public static final String CHANNEL_FILE_PATH = "config" + File.separator + "channel.json";
    private String version;
    private List<Channel> channels;
    /**
     * Raw text of the last server reply, set by the parser so onSyncSuccess can store the exact
     * JSON it received.
     */
    private String channelJson;
    private PreferenceStore config;
    /**
     * Set at the start of syncServer and cleared only by onSyncSuccess or onSyncFail; any
     * syncServer call in between returns at once.
     */
    private AtomicBoolean syncing = new AtomicBoolean(false);

    private ChannelManager() {
        loadLocalConfig();
    }

    public static ChannelManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The local version must be set before onConfigLoaded runs below, because that method compares
     * against it.
     */
    private void loadLocalConfig() {
        config = new PreferenceStore("channel_config");
        String channelString = config.getString("channel_key");
        // Saved server JSON wins over the bundled file, so after one successful sync the bundled
        // copy is no longer read.
        if (TextUtils.isEmpty(channelString)) {
            channelString = FileUtils.readFile(CHANNEL_FILE_PATH);
        }
        ChannelInfo localInfo = JSON.parseObject(channelString, ChannelInfo.class);
        setVersion(localInfo.getVersion());
        setChannels(localInfo.getChannelInfo());
        // Example: local "3" and server "4" start a sync; "3" and "3" send no request.
        String serverVersion = ServerConfigManager.getInstance().getConfigValue(getConfigKey());
        onConfigLoaded(serverVersion);
        // Registering after the first check means later server config loads call onConfigLoaded
        // again with the channelVersion value.
        ServerConfigManager.getInstance().getDispatcher().addListener(this);
    }

    public void setChannels(List<Channel> channelList) {
        this.channels = channelList;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public void onConfigLoaded(String serverVersion) {
        // A null local version, or any mismatch including a null server value, triggers a sync;
        // only an exact string match skips it.
        if (this.version == null || !this.version.equals(serverVersion)) {
            syncServer();
        }
    }

    @Override
    public String getConfigKey() {
        return "channelVersion";
    }

    public List<Channel> getChannels() {
        return channels;
    }

    /**
     * Returns the position of the first channel whose id matches. An empty id, a missing or empty
     * list, or no match all return 0, the same value as a match at the first position.
     */
    public int getChannelIndex(String channelId) {
        if (TextUtils.isEmpty(channelId) || channels == null || channels.size() <= 0) {
            return 0;
        }
        for (int i = 0; i < channels.size(); i++) {
            Channel channel = channels.get(i);
            if (channel != null && channelId.equals(channel.getChannelId())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * An out-of-range index returns null instead of throwing.
     */
    public Channel getChannel(int index) {
        List<Channel> channels = getChannels();
        int size = channels.size();
        if (index < 0 || index >= size) {
            return null;
        }
        return channels.get(index);
    }

    public synchronized void syncServer() {
        // Only the caller that flips the flag from false to true goes on; the flag stays true
        // until a callback below clears it.
        if (!syncing.compareAndSet(false, true)) {
            return;
        }
        final String traceId = TraceIdUtils.newTraceId();
        UploadLogger.logInfo("ChannelManager", traceId + "--> start syncServer");
        ObjectHttpRequest req = createChannelRequest();
        // The trace id is attached to the request and prefixed to every log line of this sync, so
        // request, reply and outcome can be matched in the logs.
        req.setExtra((Object) traceId);
        req.setEnabled(false);
        req.setParser(new Parser() {
            @Override
            public Object parse(String json) throws Exception {
                UploadLogger.logInfo("ChannelManager", traceId + "-->resp json:" + json);
                // Runs before onSuccess and also stores the raw JSON in channelJson for
                // onSyncSuccess to persist.
                return parseChannelInfo(json);
            }
        });
        ThreadHelper.sendRequest(req, new RequestCallback() {

            @Override
            public void onCancel(ObjectHttpRequest request) {
                onSyncFail(traceId);
            }

            @Override
            public void onError(ObjectHttpRequest request, HttpCode error, String msg) {
                onSyncFail(traceId);
            }

            @Override
            public void onSuccess(ObjectHttpRequest request, Object data) {
                // Only a parsed ChannelInfo that reports isSuccess is applied; anything else,
                // including null data, takes the failure path so the flag is still cleared.
                if (data instanceof ChannelInfo && ((ChannelInfo) data).isSuccess()) {
                    onSyncSuccess(traceId, (ChannelInfo) data);
                } else {
                    onSyncFail(traceId);
                }
            }
        });
    }

    /**
     * Builds an authenticated, gzip-enabled multipart POST request to the channel endpoint;
     * protected so a subclass can supply another request.
     */
    protected ObjectHttpRequest createChannelRequest() {
        MultipartHttpRequest req = new MultipartHttpRequest();
        req.setGzip(true);
        req.setNeedAuth(true);
        req.setSort("POST");
        req.setUrl("https://www.appserver.example/biz_nyg/nyg/report/getChlInfo");
        return req;
    }

    protected ChannelInfo parseChannelInfo(String json) {
        channelJson = json;
        return JSON.parseObject(json, ChannelInfo.class);
    }

    /**
     * Clears the flag, swaps in the server list and version, and saves the JSON so the next
     * startup loads it. The RefreshEvent tells subscribers to reload their tabs.
     */
    protected void onSyncSuccess(String traceId, ChannelInfo serverConfig) {
        UploadLogger.logInfo("ChannelManager", traceId + "--> success");
        syncing.set(false);
        setChannels(serverConfig.getChannelInfo());
        setVersion(serverConfig.getVersion());
        config.putString("channel_key", channelJson);
        RxBus.getInstance().post(new RefreshEvent());
    }

    /**
     * Only the flag is cleared; the current list and version stay, so a later onConfigLoaded with
     * a different version tries again.
     */
    protected void onSyncFail(String traceId) {
        UploadLogger.logInfo("ChannelManager", traceId + "--> fail");
        syncing.set(false);
    }

    /**
     * INSTANCE is created on the first getInstance call, and class initialization runs that
     * construction only once.
     */
    private static class SingletonHolder {
        private static final ChannelManager INSTANCE = new ChannelManager();
    }
}
