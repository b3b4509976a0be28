/*
 * Holds fixed integer ids as compile-time constants, grouped by kind into nested final classes
 * that callers read by qualified name, such as ResourceIds.ViewIds.tips_msg. Because each field is
 * a static final int with a constant initializer, javac copies its value into every class that
 * reads it. An edit here therefore takes effect in a caller only after that caller is recompiled.
 */
package com.velbedex.jinri.utils;

/**
 * Copies of the app's resource ids.
 */
public final class ResourceIds {

    /**
     * Drawable ids; the values are used exactly as written and nothing here checks them against
     * the packaged resources.
     */
    public final static class DrawableIds {
        public final static int list_icn_interest_success = 2130837727;
        public final static int share_icon_for_wx = 2130837809;
        public final static int tips_icon_dislike = 2130837817;
        public final static int tips_icon_fail = 2130837818;
        public final static int tips_icon_happy = 2130837819;
        public final static int tips_icon_light = 2130837820;
        public final static int tips_icon_like = 2130837821;
        public final static int tips_icon_success = 2130837822;
        public final static int tips_icon_unhappy = 2130837823;
        public final static int tips_toast_bg = 2130837824;
        public final static int transparent_pic = 2130837838;
        public final static int video_adjust_progressbar_color = 2130837853;
        public final static int volume_lv2 = 2130837859;
    }

    /**
     * The detail_web_view_place_holder value here differs from the field of the same name in
     * ViewTipsIds. The enclosing class a caller names decides which number it gets.
     */
    public final static class ViewIds {
        public final static int detail_web_view_place_holder = 2131624286;
        public final static int step_progress = 2131624569;
        public final static int tips_icon = 2131624566;
        public final static int tips_icon_zone = 2131624568;
        public final static int tips_msg = 2131624567;
        public final static int view_tips_layout = 2131624565;
        public final static int view_tips_root_layout = 2131624564;
    }

    /**
     * Ids for the tips layouts, kept apart from ViewIds even where the names overlap.
     */
    public final static class ViewTipsIds {
        public final static int detail_web_view_place_holder = 2130968648;
        public final static int view_tips = 2130968751;
        public final static int view_tips_empty = 2130968752;
        public final static int view_tips_install = 2130968753;
        public final static int view_tips_volume = 2130968754;
    }

    public final static class DialogIds {
        public final static int Common_Dialog = 2131361927;
    }
}
