/*
 * Plain data holder pairing a type flag with the text to insert.
 */
package com.velbedex.jinri.module.pubarticle.emotion;

/**
 * 一个表情项的数据model
 */
public class EmotionItem {

    public int type;

    public static int TYPE_EMOJI =0;

    public static int TYPE_DELETE =1;

    //表情内容
    public String content;


}
