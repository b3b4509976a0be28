/*
 * Chooses one push provider for the device brand, registers it once, and keeps the on/off switch
 * and the reported client id in step with it. The singleton's constructor checks for Huawei, then
 * Meizu, then Xiaomi, and falls back to Getui. It then subscribes to the provider's token stream,
 * which feeds reportClientId, and to its message stream, which hands each payload to
 * PushRouter.openFeed. syncPushState then applies the saved switch, so enablePush or disablePush
 * runs at every construction. The switch is kept in the "sp_push" preference store under
 * turn_off_key, while the last accepted client id is held only in memory.
 */
package com.velbedex.jinri.module.push;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velbedex.base.network.http.model.HttpCode;
import com.velbedex.base.network.http.model.Parser;
import com.velbedex.base.network.http.request.MultipartHttpRequest;
import com.velbedex.base.network.http.request.ObjectHttpRequest;
import com.velbedex.base.network.http.request.RequestCallback;
import com.velbedex.jinri.log.UploadLogger;
import com.velbedex.jinri.module.config.PreferenceStore;
import com.velbedex.jinri.module.push.getuipush.GetuiPushProvider;
import com.velbedex.jinri.module.statistics.UmengManager;
import com.velbedex.jinri.module.statistics.server.ReportManager;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.jinri.mipush.oem.MiPushManager;
import com.velbedex.jinri.mzpush.oem.MzPushService;
import com.velbedex.jinri.push.oem.HwPushService;
import com.velbedex.jinri.push.oem.PushProvider;
import com.velbedex.jinri.system.Application;
import com.velbedex.jinri.system.DeviceInfo;
import com.velbedex.jinri.thread.ThreadHelper;
import com.velbedex.jinri.utils.DisplayUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.functions.Action1;

/**
 * 统一管理push服务的获取和状态设置.
 */
public class PushController {

    /**
     * Event names tracked by recordPushState; they are public and not final, so other code can
     * read or reassign them.
     */
    public static String turnOnEvent = "push_turn_on";
    public static String turnOffEvent = "push_turn_off";

    private static PushController instance;

    private PushProvider pushProvider;

    /**
     * Set while a report is being prepared or started; compareAndSet in reportClientId lets only
     * one caller through at a time.
     */
    private AtomicBoolean reporting = new AtomicBoolean(false);

    private PreferenceStore prefs;

    /**
     * Last client id the server accepted with ret "0"; it is null until the first success and
     * lives only in memory, so each new process reports again.
     */
    private String clientId;

    private PushController() {
        prefs = new PreferenceStore("sp_push");

        if (DisplayUtils.isHuawei()) {
            pushProvider = HwPushService.getInstance();
        } else if (DisplayUtils.isMeizu()) {
            pushProvider = MzPushService.getInstance();
        } else if (DisplayUtils.isXiaomi()) {
            pushProvider = MiPushManager.getInstance();
        } else {
            pushProvider = GetuiPushProvider.getInstance();
        }

        // GetuiPushProvider's token stream reads the app field that register sets, so register
        // must run before the subscriptions below.
        pushProvider.register(Application.getInstance());

        // Raw Action1, so each value arrives as Object and is cast to String; a value that is not
        // a String would throw ClassCastException here.
        pushProvider.tokenObservable().subscribe(new Action1() {

            @Override
            public void call(Object s) {
                handle((String) s);
            }

            public void handle(final String id) {
                reportClientId(id);
            }
        });

        pushProvider.messageObservable().subscribe(new Action1() {

            @Override
            public void call(Object t) {
                handle((String) t);
            }

            public void handle(String t) {
                PushRouter.openFeed(t, Application.getInstance());
            }
        });

        // Runs last, after both subscriptions, and re-applies the saved switch, which also tracks
        // an on or off event each time the singleton is built.
        syncPushState();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance, and so register the
     * provider only once.
     */
    public static synchronized PushController getInstance() {
        if (instance == null) {
            instance = new PushController();
        }
        return instance;
    }

    public static void init() {
        getInstance();
    }

    /**
     * 按本地保存的开关状态开启或关闭push.
     */
    protected void syncPushState() {
        if (isPushEnabled()) {
            enablePush();
        } else {
            disablePush();
        }
    }

    /**
     * 开启push.
     */
    public void enablePush() {
        // If reregister throws, the on state is not recorded and the error goes to Umeng and the
        // upload log instead of the caller.
        try {
            pushProvider.reregister();
            recordPushState(true);
        } catch (Exception e) {
            UmengManager.getInstance().reportError(e);
            UploadLogger.logError("push", e.getMessage(), e);
        }
    }

    /**
     * 关闭push.
     */
    public void disablePush() {
        // Same order as enablePush: the off state is saved and tracked only after unregister
        // returns normally.
        try {
            pushProvider.unregister();
            recordPushState(false);
        } catch (Exception e) {
            UmengManager.getInstance().reportError(e);
            UploadLogger.logError("push", e.getMessage(), e);
        }
    }

    /**
     * 上报clientId到服务器去.
     * 只有与上次成功上报的clientId不同时才上报,同一时间只进行一次上报.
     */
    private void reportClientId(final String id) {
        // A caller that arrives while the flag is set is dropped, not queued, and its id is not
        // reported.
        if (reporting.compareAndSet(false, true)) {
            UploadLogger.logInfo("PushMgr", " push service clientid:" + id);

            // When the id equals the last accepted one, nothing is sent and the else branch
            // releases the flag at once.
            if (isClientIdChanged(clientId, id)) {
                ObjectHttpRequest request = buildReportRequest(id);
                request.setEnabled(false);
                request.setListener(new Parser() {
                    @Override
                    public Object parse(String content) throws Exception {
                        return parseReportResponse(content);
                    }
                });

                ThreadHelper.sendRequest(request, new RequestCallback() {
                    @Override
                    public void onStart2(ObjectHttpRequest request) {
                        // The flag is released as soon as the request starts, so another report
                        // can begin while this one is in flight; success and error clear it again.
                        reporting.set(false);
                    }

                    @Override
                    public void onSuccess(ObjectHttpRequest request, Object contents) {
                        if (contents instanceof RawPushRptInfo) {
                            RawPushRptInfo info = (RawPushRptInfo) contents;
                            // Only a response with ret "0" updates clientId; a failed or unparsed
                            // response leaves it unchanged, so the same id is sent on the next
                            // report.
                            if (info.isSuccess()) clientId = id;
                        }
                        reporting.set(false);
                    }

                    @Override
                    public void onError2(ObjectHttpRequest request, HttpCode code, String memo) {
                        reporting.set(false);
                    }
                });
            } else {
                reporting.set(false);
            }
        }
    }

    private boolean isClientIdChanged(String last, String el) {
        // Traces: last null gives true for any el; last "a" with el "b" gives true; last "a" with
        // el "a" or with an empty el gives false.
        if (TextUtils.isEmpty(last) || (!TextUtils.isEmpty(el) && !last.equals(el))) return true;
        return false;
    }

    protected ObjectHttpRequest buildReportRequest(String id) {
        MultipartHttpRequest request = new MultipartHttpRequest();
        request.setGzip(true);
        request.setNeedAuth(true);
        request.setSort("GET");
        request.setUrl("http://www.push-report.example/biz_nyg/nyg/report/pushIDReport");
        request.addUrlParam("clientid", id);
        //用户uuid
        String uuid;
        // The logged-in user id is sent when one is available, otherwise the device uuid, both
        // under the same user parameter.
        if (UserCenterManager.getInstance().getRawUserInfo().isAvailable()) {
            uuid = UserCenterManager.getInstance().getRawUserInfo().userId;
        } else {
            uuid = DeviceInfo.getUuid();
        }
        request.addUrlParam("user", uuid);

        UploadLogger.logInfo("PushMgr", " request params:" + request.getUrlParams());

        return request;
    }

    protected RawPushRptInfo parseReportResponse(String content) {
        // fastjson maps the body onto RawPushRptInfo; a malformed body throws, and the exception
        // propagates out of the Parser.
        return JSON.parseObject(content, RawPushRptInfo.class);
    }

    public boolean isPushEnabled() {
        String t = prefs.getString("turn_off_key");
        // Off only when turn_off_key holds exactly "1"; an absent key or any other value means on.
        return t == null || !t.equals("1");
    }

    private void persistPushState(boolean on) {
        String t = prefs.getString("turn_off_key");
        if (on) {
            // Turning on removes the key rather than writing a value, and does so only if the key
            // holds something.
            if (!TextUtils.isEmpty(t)) {
                prefs.remove("turn_off_key");
            }
        } else {
            // Writes "1" only when the key is not already "1", so repeated off calls do not
            // rewrite the store.
            if (t == null || !t.equals("1")) {
                prefs.putString("turn_off_key", "1");
            }
        }
    }

    protected void recordPushState(boolean turnon) {
        persistPushState(turnon);
        // 记录开关事件
        if (turnon) {
            ReportManager.getInstance().trackEvent(turnOnEvent);
        } else {
            ReportManager.getInstance().trackEvent(turnOffEvent);
        }
    }

    /**
     * 上报当前的ClientId
     */
    public void reportCurrentClientId() {
        if (pushProvider != null) {
            // take(1) reports only the first emitted token and then unsubscribes, unlike the
            // long-lived subscription in the constructor.
            pushProvider.tokenObservable().take(1).subscribe(new Action1() {

                @Override
                public void call(Object t) {
                    handle((String) t);
                }

                public void handle(final String id) {
                    reportClientId(id);
                }
            });
        }
    }
}
