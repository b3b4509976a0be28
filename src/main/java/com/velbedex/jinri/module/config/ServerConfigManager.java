/*
 * Fetches a JSON config from the server, keeps it in preferences, and fans its values out to
 * listeners. syncServer allows at most one request in flight by using the syncing flag. The parser
 * turns the response body into a SyncServerInfo, and the callback routes it to onSyncSuccess or
 * onSyncFailure. On success, a background task saves the data string, re-parses it into
 * configJson, notifies listeners through the dispatcher, and only then clears the flag. A failure
 * just logs and clears the flag.
 */
package com.velbedex.jinri.module.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.model.Parser;
import com.velbedex.base.network.http.request.MultipartHttpRequest;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.http.request.RequestCallback;
import com.velbedex.base.network.http.utils.RequestTagGenerator;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.thread.ThreadHelper;
import com.velbedex.jinri.thread.TimedRunnable;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class ServerConfigManager {
    private static ServerConfigManager instance;

    private String serverToken;
    private JSONObject configJson;
    /**
     * Set while a sync is in flight. It is cleared on failure and once a success is handled.
     */
    private AtomicBoolean syncing = new AtomicBoolean(false);
    private PreferenceStore preferenceStore = new PreferenceStore("server_config");
    private ConfigDispatcher dispatcher = new ConfigDispatcher();

    /**
     * The constructor reads any config persisted by an earlier run, so getConfigValue works before
     * the first sync.
     */
    public ServerConfigManager() {
        loadConfig();
    }

    /**
     * The lazy singleton is synchronized, so concurrent callers share one instance.
     */
    public static synchronized ServerConfigManager getInstance() {
        if (instance == null) {
            instance = new ServerConfigManager();
        }
        return instance;
    }

    public ConfigDispatcher getDispatcher() {
        return dispatcher;
    }


    private void loadConfig() {
        String config = preferenceStore.getString("config");
        // An empty or missing stored string leaves configJson as it was. A parse failure is logged
        // and also keeps the previous JSON.
        if (!TextUtils.isEmpty(config)) {
            try {
                configJson = new JSONObject(config);
            } catch (Exception e) {
                e.printStackTrace();
                UploadLogger.logError("ServerConfigManager", e.getMessage(), e);
            }
        }
    }

    private void saveConfig(String configJson) {
        preferenceStore.putString("config", configJson);
        // Re-parses from preferences rather than from the argument. SharedPreferences returns the
        // new value from memory even while apply() is still writing.
        loadConfig();
    }


    public String getConfigValue(String key) {
        if(configJson != null) {
            // optString gives "" for a missing key.
            return configJson.optString(key);
        } else {
            return "";
        }
    }

    public String getServerToken() {
        return serverToken;
    }

    public void syncServer() {
        // If another sync already holds the flag, this call returns at once. The callbacks reset
        // the flag.
        if (!syncing.compareAndSet(false, true)) {
            return;
        }
        final String tag = RequestTagGenerator.generate();
        UploadLogger.logInfo("ServerConfigManager", tag + "--> start syncServer");
        ObjectHttpRequest request = createSyncRequest();
        request.setExtra(tag);
        request.setEnabled(false);
        request.setParser(new Parser() {
            @Override
            public Object parse(String json) throws Exception {
                UploadLogger.logInfo("ServerConfigManager", tag + "-->resp json:" + json);
                return parseSyncResponse(json);
            }
        });

        ThreadHelper.sendRequest(request, new RequestCallback() {

            @Override
            public void onSuccess(ObjectHttpRequest request, Object response) {
                if ((response instanceof SyncServerInfo) && ((SyncServerInfo) response).isSuccess()) {
                    // serverToken is taken from request.tag only when ret is "0".
                    serverToken = request.tag;
                    onSyncSuccess(tag, (SyncServerInfo) response);
                } else {
                    onSyncFailure(tag);
                }
            }

            @Override
            public void onCancel(ObjectHttpRequest request) {
                onSyncFailure(tag);
            }

            @Override
            public void onError(ObjectHttpRequest request, HttpCode code, String msg) {
                onSyncFailure(tag);
            }
        });
    }

    protected ObjectHttpRequest createSyncRequest() {
        MultipartHttpRequest request = new MultipartHttpRequest();
        request.setGzip(true);
        request.setNeedAuth(true);
        request.setSort("POST");
        request.setUrl("http://server.example/report/getConfig");
        return request;
    }

    protected SyncServerInfo parseSyncResponse(String json) {
        return JSON.parseObject(json, SyncServerInfo.class);
    }

    protected void onSyncSuccess(String tag,final SyncServerInfo info) {
        UploadLogger.logInfo("ServerConfigManager", tag + "--> report success");
        // The save and the listener callbacks run on a background task. Any exception there is
        // dropped, but the flag is still cleared afterwards.
        ThreadHelper.executeTask(new TimedRunnable("ServerConfigManager_suc") {
            @Override
            public void run() {

                String configJson = info.data;
                if (!TextUtils.isEmpty(configJson)) {
                    try {
                        saveConfig(configJson);
                        dispatcher.notifyListeners(ServerConfigManager.this);
                    } catch (Exception e) {
                    }
                }
                // Cleared only after the save and the notification, so a new sync cannot overlap
                // them. It is also cleared when data is empty.
                syncing.set(false);
            }
        }, 3);

    }

    protected void onSyncFailure(String tag) {
        UploadLogger.logInfo("ServerConfigManager", tag + "--> fail");
        syncing.set(false);
    }

}
