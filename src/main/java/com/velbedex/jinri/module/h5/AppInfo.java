/*
 * Holds a set of app and device descriptors, all as strings, in a Serializable object. Callers
 * fill an AppInfoBuilder through its chained with methods and call build(). The private
 * constructor then copies each builder value into the matching field through the public setters,
 * and the setters can still change any field afterwards. The app type is not part of the builder
 * and always reads "android".
 */
package com.velbedex.jinri.module.h5;

import java.io.Serializable;

public class AppInfo implements Serializable {

    /**
     * Fixed serial version, so serialized copies stay readable after the class is recompiled;
     * changing it makes older serialized forms fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 5162048674895172238L;

    /**
     * Every descriptor, including sizes and the jailbreak flag, is kept as a plain string, so no
     * parsing or range checks happen here; any field the builder left unset stays null.
     */
    private String appuin;
    private String device_model;
    private String mac;
    private String idfa;
    private String access;
    private String appversion;
    private String appver;
    private String screen_height;
    private String devid;
    private String screen_scale;
    private String idfv;
    private String screen_width;
    private String store;
    private String isJailbreak;
    /**
     * Constant platform tag: it has no setter and no builder method, so every instance reports
     * "android" whatever was built.
     */
    private final String apptype = "android";

    /**
     * Private, so instances come only from AppInfoBuilder.build(); being nested, it can read the
     * builder's private fields directly.
     */
    private AppInfo(AppInfoBuilder builder) {
        setAppuin(builder.appuin);
        setDevice_model(builder.deviceModel);
        setMac(builder.mac);
        setIdfa(builder.idfa);
        setAccess(builder.access);
        setAppversion(builder.appversion);
        setAppver(builder.appver);
        setScreen_height(builder.screenHeight);
        setDevid(builder.devid);
        setScreen_scale(builder.screenScale);
        setIdfv(builder.idfv);
        setScreen_width(builder.screenWidth);
        setStore(builder.store);
        setIsJailbreak(builder.isJailbreak);
    }

    /**
     * Accessor names copy the field names as they are, underscores included (getDevice_model,
     * getScreen_width), while the builder uses camel case (withScreenWidth).
     */
    public String getApptype() {
        return apptype;
    }

    public String getAppuin() {
        return appuin;
    }

    public void setAppuin(String appuin) {
        this.appuin = appuin;
    }

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getIdfa() {
        return idfa;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public String getAccess() {
        return access;
    }

    public void setAccess(String access) {
        this.access = access;
    }

    public String getAppversion() {
        return appversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public String getAppver() {
        return appver;
    }

    public void setAppver(String appver) {
        this.appver = appver;
    }

    public String getScreen_height() {
        return screen_height;
    }

    public void setScreen_height(String screen_height) {
        this.screen_height = screen_height;
    }

    public String getDevid() {
        return devid;
    }

    public void setDevid(String devid) {
        this.devid = devid;
    }

    public String getScreen_scale() {
        return screen_scale;
    }

    public void setScreen_scale(String screen_scale) {
        this.screen_scale = screen_scale;
    }

    public String getIdfv() {
        return idfv;
    }

    public void setIdfv(String idfv) {
        this.idfv = idfv;
    }

    public String getScreen_width() {
        return screen_width;
    }

    public void setScreen_width(String screen_width) {
        this.screen_width = screen_width;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getIsJailbreak() {
        return isJailbreak;
    }

    public void setIsJailbreak(String isJailbreak) {
        this.isJailbreak = isJailbreak;
    }

    /**
     * Each with method overwrites its field, so calling one twice keeps the last value; build()
     * may be called repeatedly, and each call yields a separate AppInfo.
     */
    public static final class AppInfoBuilder {
        private String appuin;
        private String deviceModel;
        private String mac;
        private String idfa;
        private String access;
        private String appversion;
        private String appver;
        private String screenHeight;
        private String devid;
        private String screenScale;
        private String idfv;
        private String screenWidth;
        private String store;
        private String isJailbreak;

        public AppInfoBuilder() {
        }

        /**
         * Stores the value as given, null included, and returns this builder for chaining, for
         * example new AppInfoBuilder().withAppuin(u).withMac(m).build().
         */
        public AppInfoBuilder withAppuin(String val) {
            appuin = val;
            return this;
        }

        public AppInfoBuilder withMac(String val) {
            mac = val;
            return this;
        }

        public AppInfoBuilder withAccess(String val) {
            access = val;
            return this;
        }

        public AppInfoBuilder withAppversion(String val) {
            appversion = val;
            return this;
        }

        public AppInfoBuilder withAppver(String val) {
            appver = val;
            return this;
        }

        public AppInfoBuilder withScreenHeight(String val) {
            screenHeight = val;
            return this;
        }

        public AppInfoBuilder withDevid(String val) {
            devid = val;
            return this;
        }

        public AppInfoBuilder withScreenWidth(String val) {
            screenWidth = val;
            return this;
        }

        public AppInfoBuilder withStore(String val) {
            store = val;
            return this;
        }

        public AppInfoBuilder withIsJailbreak(String val) {
            isJailbreak = val;
            return this;
        }

        /**
         * The new object gets its own copies of the current string references, so later changes to
         * the builder leave already built instances unchanged.
         */
        public AppInfo build() {
            return new AppInfo(this);
        }
    }
}
