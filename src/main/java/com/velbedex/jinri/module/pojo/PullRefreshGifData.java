/*
 * Holds a server reply's ret code and a version string, tells whether the reply succeeded, and
 * prints itself as JSON through fastjson.
 */
package com.velbedex.jinri.module.pojo;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velbedex.jinri.utils.StringUtils;

import java.io.Serializable;

public class PullRefreshGifData implements Serializable {

    private static final long serialVersionUID = 3879508604878167377L;

    public static final String RET_SERVER_OK = "0";
    public String ret;
    public String version;

    public PullRefreshGifData() {

    }

    public boolean isValid() {
        // True only when ret is exactly "0"; null, "" or "1" give false.
        return (!TextUtils.isEmpty(ret)) && RET_SERVER_OK.equals(ret);
    }

    public void setRet(String ret) {
        this.ret = ret;
    }

    public String getRet() {
        return StringUtils.nullToEmpty(ret);
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        // Passes version through StringUtils.nullToZeroDecimal, unlike getRet, which uses
        // nullToEmpty.
        return StringUtils.nullToZeroDecimal(version);
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);

    }
}
