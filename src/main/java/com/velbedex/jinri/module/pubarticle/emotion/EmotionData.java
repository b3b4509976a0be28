/*
 * Holds the fixed table of emoji items shown by the emotion panel, built once from Unicode code
 * points, with a delete item after every 27 emoji. The panel cuts the array into pages of 28, so
 * each delete item lands in the last cell of its page.
 */
package com.velbedex.jinri.module.pubarticle.emotion;

/**
 * 表情数据
 * 每页27个表情加一个删除键
 */
public class EmotionData {

    //删除键的内容
    public static String DELETE_KEY="del";

    /**
     * Holds 69 items: two groups of 27 emoji, each followed by a delete item, then 12 emoji and a
     * delete item. Pages start at indices 0, 28 and 56, so adding or removing an emoji before a
     * delete item shifts every later delete item off the end of its page.
     */
    public static  EmotionItem[] EMOTIONS={
        createEmoji(new int[]{ 0x1f601 }),
        createEmoji(new int[]{ 0x1f602 }),
        createEmoji(new int[]{ 0x1f31a }),
        createEmoji(new int[]{ 0x1f614 }),
        createEmoji(new int[]{ 0x1f612 }),
        createEmoji(new int[]{ 0x1f613 }),
        createEmoji(new int[]{ 0x1f62d }),
        createEmoji(new int[]{ 0x1f60a }),
        createEmoji(new int[]{ 0x1f60f }),
        createEmoji(new int[]{ 0x1f60c }),
        createEmoji(new int[]{ 0x1f60d }),
        createEmoji(new int[]{ 0x1f618 }),
        createEmoji(new int[]{ 0x1f60e }),
        createEmoji(new int[]{ 0x1f631 }),
        createEmoji(new int[]{ 0x1f633 }),
        createEmoji(new int[]{ 0x1f634 }),
        createEmoji(new int[]{ 0x1f637 }),
        createEmoji(new int[]{ 0x1f621 }),
        createEmoji(new int[]{ 0x1f44d }),
        createEmoji(new int[]{ 0x270c }),
        createEmoji(new int[]{ 0x1f44c }),
        createEmoji(new int[]{ 0x1f648 }),
        createEmoji(new int[]{ 0x1f64a }),
        createEmoji(new int[]{ 0x1f649 }),
        createEmoji(new int[]{ 0x2665 }),
        createEmoji(new int[]{ 0x1f4a9 }),
        createEmoji(new int[]{ 0x1f47b }),
        createDelete(DELETE_KEY),

        createEmoji(new int[]{ 0x1f60b }),
        createEmoji(new int[]{ 0x1f62e }),
        createEmoji(new int[]{ 0x1f622 }),
        createEmoji(new int[]{ 0x1f623 }),
        createEmoji(new int[]{ 0x1f624 }),
        createEmoji(new int[]{ 0x1f608 }),
        createEmoji(new int[]{ 0x1f494 }),
        createEmoji(new int[]{ 0x270a }),
        createEmoji(new int[]{ 0x1f44f }),
        createEmoji(new int[]{ 0x1f44e }),
        createEmoji(new int[]{ 0x1f64f }),
        createEmoji(new int[]{ 0x1f48b }),
        createEmoji(new int[]{ 0x1f389 }),
        createEmoji(new int[]{ 0x1f4b0 }),
        createEmoji(new int[]{ 0x1f381 }),
        createEmoji(new int[]{ 0x1f388 }),
        createEmoji(new int[]{ 0x1f382 }),
        createEmoji(new int[]{ 0x1f357 }),
        createEmoji(new int[]{ 0x1f354 }),
        createEmoji(new int[]{ 0x1f349 }),
        createEmoji(new int[]{ 0x1f353 }),
        createEmoji(new int[]{ 0x1f639 }),
        createEmoji(new int[]{ 0x1f63b }),
        createEmoji(new int[]{ 0x1f638 }),
        createEmoji(new int[]{ 0x1f63d }),
        createEmoji(new int[]{ 0x1f63c }),
        createEmoji(new int[]{ 0x1f63f }),
        createDelete(DELETE_KEY),

        createEmoji(new int[]{ 0x2600 }),
        createEmoji(new int[]{ 0x1f319 }),
        createEmoji(new int[]{ 0x2b50 }),
        createEmoji(new int[]{ 0x26c5 }),
        createEmoji(new int[]{ 0x2601 }),
        createEmoji(new int[]{ 0x2614 }),
        createEmoji(new int[]{ 0x26a1 }),
        createEmoji(new int[]{ 0x1f308 }),
        createEmoji(new int[]{ 0x2744 }),
        createEmoji(new int[]{ 0x26c4 }),
        createEmoji(new int[]{ 0x3297 }),
        createEmoji(new int[]{ 0x3299 }),
        createDelete(DELETE_KEY)
    };





    /**
     * Builds the text with String(int[],int,int), so a code point above U+FFFF becomes a surrogate
     * pair, and an array of several code points forms one sequence.
     */
    private static EmotionItem createEmoji(int[] code) {

        EmotionItem item=new EmotionItem();
        item.type=EmotionItem.TYPE_EMOJI;
        item.content=new String(code,0,code.length);
        return item;
    }
    /**
     * Stores the given string as content, because the panel's click handler recognises delete by
     * comparing content with DELETE_KEY, not by type.
     */
    private static EmotionItem createDelete(String content) {

        EmotionItem item=new EmotionItem();
        item.type=EmotionItem.TYPE_DELETE;
        item.content=content;
        return item;
    }

}
