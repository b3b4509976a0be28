package com.velbedex.jinri.module.login.activity;

/**
 * 用户资料更新属性(如果不更新某属性则置空)
 * {@link ProfileEditor#submitProfile(int, String)}
 */
public class ProfileUpdate {
    /**
     * 头像的外网url标示
     */
    public String avatarUrl;
    /**
     * 昵称
     */
    public String nickName;
}
