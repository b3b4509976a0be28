/*
 * Converts a numeric recommendation level, given as text, into NONE, WEAK or STRING and back.
 * toString writes the number's text, so STRONG becomes "2".
 */
package com.velbedex.jinri.module.main.channelbars.channels.channel;

import android.text.TextUtils;

public enum ChannelRecommendType {
    NONE(0),
    WEAK(1),
    STRONG(2);

    private ChannelRecommendType(final int value){
        this.mValue = value;
    }
    private final int mValue;

    public int getValue(){
        return this.mValue;
    }

    /**
     * Falls back to NONE for empty, non-digit or unmatched input. For example, "2" gives STRONG,
     * while "7" or "-1" gives NONE, since '-' is not a digit. A digit string beyond int range
     * makes parseInt throw NumberFormatException.
     */
    public static ChannelRecommendType format(final String paraStr){
        ChannelRecommendType ret = NONE;
        if(!TextUtils.isEmpty(paraStr) && TextUtils.isDigitsOnly(paraStr)){
            final int type = Integer.parseInt(paraStr);
            for(ChannelRecommendType t : ChannelRecommendType.values()){
                if(type == t.mValue){
                    ret = t;
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        return String.valueOf(mValue);
    }
}
