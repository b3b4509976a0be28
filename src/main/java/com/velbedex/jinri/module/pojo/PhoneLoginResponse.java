/*
 * Plain holder for a phone-login reply: ret, info, interval, last_try_num and token, with no logic
 * of its own.
 */
package com.velbedex.jinri.module.pojo;

import java.io.Serializable;

public class PhoneLoginResponse implements Serializable {
    private static final long serialVersionUID = 8274686276011550658L;

    public int ret;
    public String info;//错误信息
    public long interval;//时间间隔
    public int last_try_num; //最大错误重试次数

    public String token;

    public PhoneLoginResponse() {
    }
}
