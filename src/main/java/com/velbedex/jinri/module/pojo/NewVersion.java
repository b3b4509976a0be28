/*
 * Carries an upgrade notice (version, url, msg) and decides whether its version is newer than the
 * installed build code.
 */
package com.velbedex.jinri.module.pojo;

import com.velbedex.jinri.system.DeviceInfo;
import com.velbedex.jinri.utils.StringUtils;

import java.io.Serializable;

/**
 * The class <code>NewVersion.java</code> 应用是否需要升级的信息
 */
public class NewVersion implements Serializable {

    private static final long serialVersionUID = -3284251733844041391L;

    public String version;// 最新版本号

    public String url;// 地址

    public String msg;// 升级提示

    /**
     * 判断应用是否需要升级
     */
    public static boolean versionUpgrade(NewVersion version) {
        if (version != null) {
            try {
                // The version must be a plain integer build code: "120" against a local build of
                // 118 gives true and equal codes give false. "1.2.0" throws NumberFormatException,
                // which is caught and gives false, as does a null version object.
                int remote = Integer.parseInt(version.getVersion());
                int local = DeviceInfo.getBuildCode();
                return remote > local;
            } catch (NumberFormatException e) {

            }
        }
        return false;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return StringUtils.nullToEmpty(version);
    }

    /**
     * 返回升级提示
     */
    public String getMsg() {
        return StringUtils.nullToEmpty(msg);
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return StringUtils.nullToEmpty(url);
    }


    @Override
    public String toString() {
        // Values follow their labels directly, with no separator before the next label.
        return "NewsVersion:version=" + version +"msg="+msg+"url=" + url;
    }
}
