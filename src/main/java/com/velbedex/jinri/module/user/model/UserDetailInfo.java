/*
 * Response model for the user detail request, parsed from JSON with fastjson: a result code, an
 * error message, the user's profile, and follower and following counts.
 */
package com.velbedex.jinri.module.user.model;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

public class UserDetailInfo implements Serializable {

    public int ret;
    public String errmsg;
    public UserInfo userInfo;
    public int fansCnt;
    public int followCnt;

    public static UserDetailInfo fromJson(String json) {
        return JSON.parseObject(json, UserDetailInfo.class);
    }

    public static class UserInfo implements Serializable {
        /**
         * UserDetailRepository's parser overwrites this with the requested user id after parsing.
         */
        public String uid;
        public String nick_name;
        public String header;
        public String sex;
        public boolean available;
        public String desc;
    }
    
}
