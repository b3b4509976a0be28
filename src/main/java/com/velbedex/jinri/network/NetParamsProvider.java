/*
 * Feeds the network layer through NetworkApi with device, user, config and logging data, and
 * listens for server config as a ConfigListener. On construction it registers with the config
 * dispatcher; onConfigLoaded hands the config payload and the current server token to
 * HttpDnsManager, and getConfigKey names the dnsInfo entry. getHeaders and getParams assemble
 * fresh maps of device, build and network details on each call, while the other overrides forward
 * to UploadLogger, ConfigPrefs, DeviceInfo, UserInfoHolder, KeywordMatcher or ImageRequest.
 */
package com.velbedex.jinri.network;

import android.text.TextUtils;

import com.velbedex.base.network.NetworkApi;
import com.velbedex.base.network.http.common.NetStatusReceiver;
import com.velbedex.base.network.http.dns.HttpDnsManager;
import com.velbedex.fresco.imagepipeline.request.ImageRequest;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.config.ConfigListener;
import com.velbedex.jinri.module.config.ServerConfigManager;
import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.prefs.ConfigPrefs;
import com.velbedex.jinri.system.DeviceInfo;
import com.velbedex.jinri.system.event.NetworkEvent;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetParamsProvider implements NetworkApi, ConfigListener {
    private AtomicBoolean initialized = new AtomicBoolean(false);

    public NetParamsProvider() {
        // Registration happens in the constructor, so each instance receives config callbacks from
        // the moment it is built.
        ServerConfigManager.getInstance().getDispatcher().addListener(this);
    }

    @Override
    public void onBoundsChanged(int left, int top, int right, int bottom) {
        // Ignores the four bounds and posts a NetworkEvent tagged with this class and -1 in every
        // slot.
        RxBus.getInstance().post(new NetworkEvent(NetParamsProvider.class, -1, -1, -1, -1));
    }

    @Override
    public void onConfigLoaded(String data) {
        HttpDnsManager.getInstance().updateFromJson(ServerConfigManager.getInstance().getServerToken(), data);
    }

    @Override
    public String getConfigKey() {
        return "dnsInfo";
    }

    @Override
    public boolean isConnected() {
        // True when the isUserIp config value is missing or exactly "1"; e.g. "0" or "true" gives
        // false.
        return ServerConfigManager.getInstance().getConfigValue("isUserIp") == null || "1".equals(ServerConfigManager.getInstance().getConfigValue("isUserIp"));
    }

    @Override
    public Map<String, String> getHeaders() {
        // A new map is built on every call, so callers may change it without affecting later
        // calls; android_id below reuses the same uuid value.
        final Map<String, String> params = new HashMap<>();

        params.put("product_id", "jinrizuijia");
        params.put("apptype", "android");
        params.put("version_code", "" + DeviceInfo.getBuildCode());
        params.put("version_name", DeviceInfo.getVersionName());
        params.put("build_type", DisplayUtils.isDebug() ? "debug" : "release");
        params.put("uuid", DeviceInfo.getUuid());
        params.put("imei", DeviceInfo.getDeviceId2());
        params.put("android_id", DeviceInfo.getUuid());
        params.put("mac", DisplayUtils.getMacAddress());
        params.put("channel", DisplayUtils.getChannel());
        params.put("os_version", DisplayUtils.getOsVersion());
        params.put("os_api", String.valueOf(DisplayUtils.getOsApiLevel()));
        params.put("device_type", "android");
        params.put("device_brand", DisplayUtils.getDeviceBrand());
        params.put("device_model", DisplayUtils.getDeviceModel());
        params.put("screen_width", "" + DisplayUtils.getScreenWidth());
        params.put("screen_height", "" + DisplayUtils.getScreenHeight());

        return params;
    }

    /**
     * Wifi wins over mobile; mobile generations 2, 3 and 4 map to their own labels and any other
     * generation, e.g. 5 or 0, reports 3G; with neither connection the result is UNKNOWN.
     */
    public static String getNetworkType() {
        String strNetworkType = "UNKNOWN";
        if (NetStatusReceiver.isWifi()) {
            strNetworkType = "wifi";
        } else if (NetStatusReceiver.isMobile()) {
            int m = NetStatusReceiver.mobileGeneration;
            switch (m) {
                case 2:
                    strNetworkType = "2G";
                    break;
                case 3:
                    strNetworkType = "3G";
                    break;
                case 4:
                    strNetworkType = "4G";
                    break;
                default:
                    strNetworkType = "3G";
                    break;
            }
        }
        return strNetworkType;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access", getNetworkType());
        String ssid = NetStatusReceiver.getWifiSsid();
        if (NetStatusReceiver.isWifi() && !StringUtils.isEmpty(ssid)) {
            // The regex matches a literal double quote, so every quote is stripped, e.g. a value
            // "Home" written with surrounding quotes becomes Home.
            params.put("ssid", ssid.replaceAll("\\\"", ""));
        }
        params.put("imsi", DeviceInfo.getSubscriberId2());
        String unionid = UserInfoHolder.getInstance().getWxUnionId();
        // Null and empty ids are both left out of the map.
        if (!TextUtils.isEmpty(unionid)) {
            params.put("unionid", unionid);
        }
        return params;
    }

    @Override
    public void logDebugWithFlag(String tag, String msg, Throwable error, boolean printNet) {
        UploadLogger.logError(tag, msg, error, printNet);
    }

    @Override
    public void logError(String tag, String msg, Throwable error) {
        // The stack-trace text follows msg directly, with no separator.
        UploadLogger.logDebug(tag, msg + UploadLogger.stackTraceToString(error));
    }

    @Override
    public void logDebug(String tag, String msg, Throwable error) {
        // Here msg and the stack-trace text are joined by one space.
        UploadLogger.logInfo(tag, msg + " " + UploadLogger.stackTraceToString(error));
    }

    @Override
    public boolean isEnabled() {
        return ImageRequest.isIsSupportContinuelast();
    }

    @Override
    public boolean isAllowed(String url) {
        // KeywordMatcher.isExcluded returns false for every url, so this does too.
        return KeywordMatcher.isExcluded(url);
    }

    @Override
    public boolean isBlocked(String url) {
        return KeywordMatcher.containsKeyword(url);
    }

    @Override
    public boolean isSwitchOn() {
        return false;
    }

    @Override
    public boolean isSyncEnabled() {
        return ConfigPrefs.isChuckState();
    }

    @Override
    public boolean isCacheEnabled() {
        return ConfigPrefs.isHookCgiEnabled();
    }

    @Override
    public String getUserToken() {
        return ConfigPrefs.getHookCgi();
    }

    @Override
    public String getDeviceId() {
        return UserInfoHolder.getInstance().getUserInfo().createCookieStr();
    }

    @Override
    public String getAppId() {
        return DeviceInfo.getImei();
    }

    @Override
    public String getAppVersion() {
        return DeviceInfo.getSubscriberId2();
    }

    @Override
    public String getChannel() {
        return DeviceInfo.getUserAgent();
    }
}
