/*
 * Tracks the device's connection kind, mobile generation, network name and proxy in static fields,
 * refreshed by a singleton broadcast receiver. A broadcast or refreshNetwork queues a background
 * task, while refreshAndCheckNetwork refreshes on the calling thread; both reach
 * updateNetworkState. That method runs detectConnectivity, updateNetworkName and updateProxy in
 * that order, because the name depends on the type and generation just set. After each refresh,
 * changed or not, listeners are notified through NetworkContext.post and the host LayoutListener
 * is called directly. The static getters answer from the last refresh without querying the system.
 */
package com.velbedex.base.network.http.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.velbedex.base.network.NetworkConfig;
import com.velbedex.base.network.NetworkContext;
import com.velbedex.base.network.a.LayoutListener;
import com.velbedex.base.network.b.AppInfo2;
import com.velbedex.base.network.b.CodecUtils;
import com.velbedex.base.network.b.LogHelper;
import com.velbedex.base.network.b.SettingsHelper;
import com.velbedex.base.network.http.util.ProxyUtils;
import com.velbedex.base.network.http.engine.HttpEngine;
import com.velbedex.base.network.http.task.NamedTask;
import com.velbedex.base.network.http.task.TaskSubmitter;

import java.lang.ref.WeakReference;
import java.net.Proxy;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetStatusReceiver extends BroadcastReceiver {
    // 0: no network, 1: wifi, 2: mobile
    public volatile static int networkType = 0;
    // 0: unknown, 2: 2G, 3: 3G or other, 4: 4G
    public volatile static int mobileGeneration = 0;
    /**
     * "unkown" is the placeholder used whenever no better name is found; updateNetworkName tests
     * for this exact string.
     */
    public static String networkName = "unkown";
    public static String networkInfo = "";
    /**
     * The three proxy fields are replaced together by updateProxy on each refresh.
     */
    private static boolean proxyOn;
    private static String proxyHost;
    private static Proxy proxy;

    private static String detailText = "";
    private static String bssid = "";
    private static String ssid = "";

    /**
     * Listeners are held weakly, so one no longer referenced elsewhere is skipped rather than kept
     * alive; the copy-on-write list lets the posted loop iterate while entries change.
     */
    private CopyOnWriteArrayList<WeakReference<StatusListener>> listeners = new CopyOnWriteArrayList<WeakReference<StatusListener>>();

    private NetStatusReceiver() {
    }

    public static NetStatusReceiver getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        refreshAsync();
    }

    public void refreshAsync() {
        // Runs the refresh off the receiving thread, then clears HttpEngine's cancel flags once
        // the new state is in place.
        NamedTask task = new NamedTask("NetStatusReceiver_onNetStatusChanedAsync") {
            @Override
            public void run() {
                updateNetworkState();
                HttpEngine.clearCancelFlags();
            }
        };
        TaskSubmitter.submitTask(task, 3);
    }

    private void notifyHost(int oldType, int newType, int oldMobileGeneration, int newMobileGeneration) {

        try {

            // Called directly on the refreshing thread rather than through NetworkContext.post;
            // anything it throws is discarded.
            LayoutListener l = NetworkContext.getLayoutListener();
            if (l != null) {
                l.onBoundsChanged(oldType, newType, oldMobileGeneration, newMobileGeneration);
            }

        } catch (Throwable e) {
        }
    }

    public synchronized void updateNetworkState() {

        try {
            // The previous values are kept so listeners get both old and new state, and so the log
            // line fires only when the name or proxy host differs.
            int oldType = networkType, oldGeneration = mobileGeneration;
            String old = networkName;
            String oldProxy = proxyHost;
            detectConnectivity();
            updateNetworkName();
            updateProxy();

            if (!CodecUtils.normalize(old).equals(networkName) || !CodecUtils.normalize(oldProxy).equals(proxyHost))
                LogHelper.logError("NetStatusReceiver", "network：Old - [" + old + " (proxy):" + oldProxy + "]  --->  New - [" + networkName + " (proxy):" + proxyHost + "]");
            notifyListeners(oldType, networkType, oldGeneration, mobileGeneration);
            notifyHost(oldType, networkType, oldGeneration, mobileGeneration);
        } catch (Exception e) {

            LogHelper.logDebug("NetStatusReceiver", "network error：", e);
        }
    }

    private void detectConnectivity() {

        boolean isMobileConnected = false;
        boolean isOtherConnected = false;

        ConnectivityManager cm = (ConnectivityManager) NetworkContext
                .getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nwInfoMobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo nwInfoWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo nwInfoActive = cm.getActiveNetworkInfo();

        if (nwInfoMobile != null && nwInfoMobile.isConnectedOrConnecting()) {
            isMobileConnected = true;
        }

        if (nwInfoWifi != null && nwInfoWifi.isConnectedOrConnecting()) {
            isOtherConnected = true;
        }

        // No network means either no active network with neither link up, or an active network
        // that is neither connected nor connecting.
        boolean isNotNetwork = (nwInfoActive == null && !isMobileConnected && !isOtherConnected)
                || (nwInfoActive != null && !nwInfoActive.isConnectedOrConnecting());

        // Mobile wins when both links are up. An active connection of another kind ends in the
        // last branch as generation-3 mobile; in the wifi and no-network branches mobileGeneration
        // keeps its previous value.
        if (isMobileConnected) {
            networkType = 2;
            updateMobileGeneration(nwInfoMobile);
        } else if (isOtherConnected) {
            networkType = 1;
        } else if (isNotNetwork) {
            networkType = 0;
        } else {
            networkType = 2;
            mobileGeneration = 3;
        }
        // In debug mode with the settings switch on, any available network is reported as
        // generation-3 mobile.
        if (NetworkConfig.debugMode && SettingsHelper.isSwitchOn() && networkType != 0) {
            networkType = 2;
            mobileGeneration = 3;
        }
    }

    private void updateMobileGeneration(NetworkInfo info) {

        if (null == info) {
            mobileGeneration = 0;
        } else {
            int subtype = info.getSubtype();

            // Any subtype not listed, such as UMTS or HSPA, counts as 3.
            switch (subtype) {
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    mobileGeneration = 0;
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    mobileGeneration = 2;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    mobileGeneration = 4;
                    break;
                default:
                    mobileGeneration = 3;
                    break;
            }
        }
    }

    private void updateNetworkName() {

        // Reset first so the placeholder check below can tell whether the subscription lookup
        // produced a name.
        networkName = "unkown";
        if (isMobile()) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    int phoneId = SubscriptionManager.getDefaultDataSubscriptionId();
                    // With an app version string V, generation 4 and data subscription 1, the name
                    // is V4_sim_1.
                    networkName = AppInfo2.getAppVersion() + mobileGeneration + "_sim_" + phoneId;
                } catch (SecurityException e) {
                }

            }

            // Reached on older releases or after a SecurityException; the name then lacks the
            // subscription suffix, e.g. V4.
            if ("unkown".equals(networkName)) {
                networkName = AppInfo2.getAppVersion() + mobileGeneration;
            }
        } else if (isWifi()) {
            try {
                WifiManager manager = (WifiManager) NetworkContext.getContext().getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = manager.getConnectionInfo();
                // SSID and BSSID are stored only when an SSID is present; otherwise, and on any
                // exception, the name is "wifi".
                if (wifiInfo != null && wifiInfo.getSSID() != null && !"".equals(wifiInfo.getSSID())) {
                    networkName = wifiInfo.getSSID();
                    ssid = wifiInfo.getSSID();
                    bssid = wifiInfo.getBSSID();
                } else {
                    networkName = "wifi";
                }
            } catch (Exception e) {
                networkName = "wifi";
            }
        }
        if (networkName == null || networkName.length() <= 0) {
            networkName = "unkown";

        }
    }

    private static void updateProxy() {
        proxy = ProxyUtils.getProxy(NetworkContext.getContext());
        proxyHost = ProxyUtils.formatProxyAddress(proxy);
        proxyOn = ProxyUtils.isWapHost(proxyHost);
    }

    public static boolean isProxyOn() {
        return proxyOn;
    }

    public static String getProxyHost() {
        return proxyHost;
    }

    public static Proxy getProxy() {
        return proxy;
    }

    private void notifyListeners(final int oldType, final int newType, final int oldGeneration,
                                 final int newGeneration) {
        // The loop uses the values captured at this refresh, so a later refresh cannot change what
        // these listeners receive.
        NetworkContext.post(new Runnable() {

            @Override
            public void run() {
                for (WeakReference<StatusListener> l : listeners) {

                    // Entries whose referent was collected return null from get and are skipped,
                    // but they stay in the list.
                    if (l == null) {
                        continue;
                    }

                    StatusListener listener = l.get();
                    if (listener != null) {

                        listener.onNetworkChanged(oldType, newType, oldGeneration, newGeneration);
                    }
                }
            }
        });
    }

    /**
     * With force set and no network recorded, refreshes synchronously and returns the fresh
     * answer; otherwise the cached networkType decides. The refresh rechecks without force, so it
     * cannot loop.
     */
    public static boolean checkNetworkAvailable(boolean force) {
        boolean result = networkType != 0;
        return force && (!result) ? refreshAndCheckNetwork() : result;
    }

    public static boolean isNetworkAvailable() {
        return checkNetworkAvailable(false);
    }

    public static boolean isWifi() {
        return networkType == 1;
    }

    public static boolean isMobile() {
        return networkType == 2;
    }

    public static boolean refreshAndCheckNetwork() {
        getInstance().updateNetworkState();
        return isNetworkAvailable();
    }

    public static void refreshNetwork() {
        getInstance().refreshAsync();
    }

    public static String getNetworkDetail() {
        return detailText;
    }

    public static String getWifiSsid() {
        // Returns "" unless the current type is wifi, so an SSID kept from an earlier wifi session
        // is not reported.
        return isWifi() ? ssid : "";
    }

    /**
     * The holder class creates the single instance on the first getInstance call.
     */
    private static final class InstanceHolder {
        private static final NetStatusReceiver INSTANCE = new NetStatusReceiver();
    }

    /**
     * Receives the type codes (0 none, 1 wifi, 2 mobile) and generation codes from before and
     * after each refresh.
     */
    public interface StatusListener {

        public void onNetworkChanged(int oldType, int newType, int oldMobileGeneration, int newMobileGeneration);
    }
}
