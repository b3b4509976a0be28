/*
 * Holds account and authorization values (appid, paytoken, openid, expires, pfvalue, pfkey,
 * access_token) as public fields, with setters for only openid, expires and access_token.
 */
package com.velbedex.jinri.module.pojo;

import java.io.Serializable;

public class QQAccountsInfo implements Serializable {
    private static final long serialVersionUID = -5783047975510392208L;
    public String appid;//appid	: APPID
    public String paytoken;//pay_token		: 支付token
    public String openid;//openid		: openid
    public long expires;//expires		: 交易授权有效期
    public String pfvalue;//pfvalue		: 防盗链中带的参数
    public String pfkey;//pfkey		: 防盗链的pfkey
    public String access_token;//access_token	: 交易授权


    public QQAccountsInfo() {
    }

    public void setOpenId(String openid) {
        this.openid = openid;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public void setAccessToken(String access_token) {
        this.access_token = access_token;
    }

    @Override
    public String toString() {
        // Joins each label to its value with no separator between one value and the next label.
        // For example, appid "a" and paytoken "b" begin the output as "appid apaytoken b".
        return "appid " + appid + "paytoken " + paytoken +
                "openid " + openid + "expires " + expires +
                "pfvalue " + pfvalue + "pfkey " + pfkey + "access_token " + access_token;
    }
}
