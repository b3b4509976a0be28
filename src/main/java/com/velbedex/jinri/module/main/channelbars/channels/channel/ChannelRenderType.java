/*
 * Parses a channel's render setting into one of two constants and gives back its text form. Empty
 * input means EXTERNAL; any other input means NONE.
 */
package com.velbedex.jinri.module.main.channelbars.channels.channel;

import android.text.TextUtils;

public enum ChannelRenderType {

    /**no render*/
    NONE("none"),
    /**external render*/
    EXTERNAL(null);

    private ChannelRenderType(final String name){
        this.mName = name;
    }

    private final String mName;

    /**
     * Null or empty input gives EXTERNAL. Any other string gives NONE, because EXTERNAL's null
     * name never equals a non-empty string. So "none" and "abc" both end as NONE.
     */
    public static ChannelRenderType format(final String paraStr){
        ChannelRenderType ret = EXTERNAL;
        if(!TextUtils.isEmpty(paraStr)){
            ret = NONE;
            for(ChannelRenderType type : ChannelRenderType.values()){
                if(paraStr.equals(type.mName)){
                    ret = type;
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        // Returns null for EXTERNAL; getValue gives the text "null" instead.
        return mName;
    }

    public String getValue(){
        return (this.mName == null) ? "null" : this.mName;
    }
}
