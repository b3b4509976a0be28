/*
 * Parses a channel's interface setting into one of two constants and gives back its text form.
 * Empty input means EXTERNAL; any other input means NONE.
 */
package com.velbedex.jinri.module.main.channelbars.channels;

import android.text.TextUtils;

public enum ChannelInterfaceType {

    /**no channel interface*/
    NONE("none"),
    /**external channel interface*/
    EXTERNAL(null);

    private ChannelInterfaceType(final String name){
        this.mName = name;
    }

    private final String mName;

    /**
     * Null or empty input gives EXTERNAL. Any other string gives NONE, because EXTERNAL's null
     * name never equals a non-empty string. So "none" and "abc" both end as NONE.
     */
    public static ChannelInterfaceType format(final String paraStr){
        ChannelInterfaceType ret = EXTERNAL;
        if(!TextUtils.isEmpty(paraStr)){
            ret = NONE;
            for(ChannelInterfaceType type : ChannelInterfaceType.values()){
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
