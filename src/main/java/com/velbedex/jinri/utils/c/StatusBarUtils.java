/*
 * Configures the status bar of activities that implement StatusBarConfig and records how tall a
 * top inset their content must leave. applyLightStatusBar uses the device type found once at class
 * load, checks a model list and a bit mask, and then takes one branch: MIUI, Flyme, Android 6.0+
 * or 5.x. Most branches make the bar colored through setTranslucentStatusBar and set icon darkness
 * by a vendor call or a system flag. Each branch stores the inset in the shared static
 * statusBarOffset. adjustViewPadding reads that field later, so it must run after
 * applyLightStatusBar for the offset to be non-zero.
 */
package com.velbedex.jinri.utils.c;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.velbedex.jinri.utils.DisplayUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StatusBarUtils {

    /**
     * Computed once in the static block, and every later decision uses these cached results.
     */
    private static boolean isMiui = false;
    private static boolean isFlyme = false;
    /**
     * Shared result of the last applyLightStatusBar call. Early returns for a null activity, a
     * listed build ID or a non-StatusBarConfig activity leave the previous value.
     */
    public static int statusBarOffset = 0;

    static {
        isMiui = DisplayUtils.isMiui();
        isFlyme = DisplayUtils.isFlyme();
    }

    /**
     * Implemented by the Activity or Context itself; both public entry points cast to it and do
     * nothing when it is absent.
     */
    public interface StatusBarConfig{

        /**
         * 判断是否有状态栏功能
         *
         * @return
         */
        boolean isStatusBarEnabled();

        /**
         * 状态栏是否为light模式
         *
         * @return
         */
        boolean isLightStatusBar();

        /**
         * 获取当前状态栏的颜色
         *
         * @return
         */
        int getStatusBarColor();

        /**
         * 是否覆盖状态栏
         * @return
         */
        boolean isStatusBarOverlay();
    }

    /**
     * 机型配置：列表中的机型不处理状态栏，flags控制各类机型是否处理
     */
    private static class Whitelist {

        /**
         * Maps a property name to the values that disable styling; only the "BUILD.ID" key is
         * queried in this class.
         */
        private static HashMap<String, List<String>> whitelist = null;
        /**
         * Bit mask read by applyLightStatusBar: 0 disables every branch, and each platform branch
         * tests its own bit.
         */
        private static int flags = 0;

        static {
            initWhitelist();
        }

        static void initWhitelist(){

            // Filled once by the static initializer, before any lookup can run.
            flags = 4102;
            addToWhitelist("BUILD.ID", "FEXCNFN5601405237S");
        }

        static int getFlags(){
            return flags;
        }

        /**
         * Appends a value under a type, creating the map and the list on first use; duplicate
         * values are kept.
         */
        static void addToWhitelist(String type, String key){
            if(whitelist == null){
                whitelist = new HashMap<>();
            }
            if(whitelist.containsKey(type)){
                List<String> data = whitelist.get(type);
                if(data == null){
                    data = new ArrayList<>();
                }
                data.add(key);
            } else {
                List<String> data = new ArrayList<>();
                data.add(key);
                whitelist.put(type, data);
            }
        }

        /**
         * Exact match through List.contains; a missing map or key gives false.
         */
        static boolean isInWhitelist(String type, String value){
            if(whitelist == null){
                return false;
            }

            if(whitelist.containsKey(type)){
                List<String> data = whitelist.get(type);
                if(data != null && data.contains(value)){
                    return true;
                }
            }

            return false;
        }
    }

    public static boolean applyLightStatusBar(Activity activity) {

        if (activity == null) {
            return false;
        }

        // A matching build ID returns before any flag or offset is touched.
        if(Whitelist.isInWhitelist("BUILD.ID", Build.ID)){
            return false;
        }

        boolean result = false;

        if(!(activity instanceof StatusBarConfig)){
            return result;
        }

        // A zero mask clears the offset, so later padding calls add nothing.
        if(Whitelist.getFlags() == 0){
            statusBarOffset = 0;
            return result;
        }

        StatusBarConfig config = (StatusBarConfig) activity;

        // 只处理5.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // 小米类型手机处理
            if (isMiui) {
                // MIUI is tested before Flyme and before the 6.0 check, so a MIUI device on 6.0+
                // never gets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.
                if((Whitelist.getFlags() & 0x00000002) == 0){
                    statusBarOffset = 0;
                    return result;
                }

                setTranslucentStatusBar(activity);

                // Without a light bar the result is true; with one, it becomes whatever the MIUI
                // reflection returns.
                result = true;
                if (config.isLightStatusBar()) {
                    // Status 3 is the only mode used here; it passes the dark-mode flag as both
                    // setExtraFlags arguments.
                    result = setMiuiDarkMode(activity, 3);
                }
                // The inset height comes from StatusBarHelper and is stored even when the
                // dark-mode call failed.
                statusBarOffset = new StatusBarHelper(activity).getInfo().getHeight();

                return result;
            }

            // 魅族类型手机处理
            if(isFlyme){
                if((Whitelist.getFlags() & 0x00000004) == 0){
                    statusBarOffset = 0;
                    return result;
                }

                setTranslucentStatusBar(activity);

                // The light setting is passed straight through, so a non-light config actively
                // clears the Flyme dark-icon bit.
                result = setFlymeDarkMode(activity, config.isLightStatusBar());
                statusBarOffset = new StatusBarHelper(activity).getInfo().getHeight();

                return result;
            }

            // 6.0以上的手机
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if((Whitelist.getFlags() & 0x00001000) == 0){
                    statusBarOffset = 0;
                    return result;
                }

                // On this path the icon color comes from SYSTEM_UI_FLAG_LIGHT_STATUS_BAR inside
                // setTranslucentStatusBar, because neither vendor flag is set.
                setTranslucentStatusBar(activity);

                result = true;
                statusBarOffset = new StatusBarHelper(activity).getInfo().getHeight();

                return result;
            }

            // 5.x的手机
            if((Whitelist.getFlags() & 0x00000001) == 0){
                statusBarOffset = 0;
                return result;
            }

            // 5.x devices get the offset, but setTranslucentStatusBar is not called, so no window
            // flags or color change here.
            statusBarOffset = new StatusBarHelper(activity).getInfo().getHeight();
            result = true;
        } else {
            // Below 5.0 nothing is styled and the result stays false.
            statusBarOffset = 0;
        }

        return result; // success
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void setTranslucentStatusBar(Activity activity) {
        StatusBarConfig config = (StatusBarConfig) activity;

        Window window = activity.getWindow();
        // setStatusBarColor takes effect only with FLAG_TRANSLUCENT_STATUS cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, so both calls precede it.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // 改变颜色
        int visibility = 0
                | (config.isStatusBarOverlay() ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE : 0)
                | (config.isStatusBarOverlay() ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : 0); // 布局延伸到了status bar后面
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23. It is skipped on MIUI and
        // Flyme, which set icon color through their own reflective calls.
        if(!isMiui && !isFlyme && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            visibility |= (config.isLightStatusBar() ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0); // 6.0以下不可用

        }
        // Replaces the whole visibility value rather than OR-ing into it; with overlay off and no
        // light bar, 0 is passed and earlier flags are cleared.
        window.getDecorView().setSystemUiVisibility(visibility);
        window.setStatusBarColor(config.getStatusBarColor());
    }

    /**
     * 设置Miui状态栏模式
     *
     * @param activity
     * @param status
     * @return
     */
    private static boolean setMiuiDarkMode(Activity activity, int status) {

        // Stays false unless the device is MIUI, the vendor class, fields and method all resolve
        // by reflection, and status is 0 to 3; any exception is printed and swallowed.
        boolean result = false;

        if (isMiui) {

            Window window = activity.getWindow();
            Class<? extends Window> clazz = window.getClass();

            try {
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int tranceFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT").getInt(layoutParams);
                int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);

                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);

                // Status picks the two arguments: 0 uses the transparent flag, 1 both flags
                // combined, 2 zero with the dark flag, and 3 the dark flag in both.
                switch (status) {
                    case 0:
                        extraFlagField.invoke(window, tranceFlag, tranceFlag);
                        break;
                    case 1:
                        extraFlagField.invoke(window, tranceFlag | darkModeFlag, tranceFlag | darkModeFlag);
                        break;
                    case 2:
                        extraFlagField.invoke(window, 0, darkModeFlag);
                        break;
                    case 3:
                        extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                        break;
                    // An unknown status returns false before anything is invoked.
                    default:
                        return result;
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Unlike the MIUI helper it does not check isFlyme; if either field is missing,
     * getDeclaredField throws and the method returns false.
     */
    public static boolean setFlymeDarkMode(Activity activity, boolean dark) {
        boolean result = true;

        Window window = activity.getWindow();
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class
                    .getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The bit is read as a static field, while meizuFlags is read from this window's
            // params.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (dark) {
                value |= bit;
            } else {
                // Clearing uses the inverted mask so other bits survive; for example, value 0b110
                // with bit 0b010 becomes 0b100.
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            // setAttributes makes the window apply the changed params.
            window.setAttributes(lp);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    /**
     * type picks the strategy: 0 grows height and top padding, 1 relies on fitsSystemWindows, 2
     * adds top padding before the first draw, and 3 adds it at once; any other value does nothing.
     */
    public static void adjustViewPadding(final View view, Context context, int type) {
        if (view == null || !(context instanceof StatusBarConfig)) {
            return;
        }

        StatusBarConfig config = (StatusBarConfig) context;
        if (!config.isStatusBarEnabled()) {
            return;
        }

        // Without overlay the content already sits below the bar, so no adjustment is made.
        if (!config.isStatusBarOverlay()) {
            return;
        }

        // 需要加到画面height里面
        if(type == 0){
            // Waits for the first pre-draw so getHeight holds the laid-out size. For example, a
            // 100 px view with a 60 px offset becomes 160 px tall, with its top padding raised by
            // 60.
            ViewTreeObserver vto = view.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ViewTreeObserver vto = view.getViewTreeObserver();
                    // The listener is removed first so the adjustment runs once; otherwise every
                    // frame would add the offset again.
                    vto.removeOnPreDrawListener(this);

                    float oldHeight = view.getHeight();
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    // The height is overwritten with a fixed pixel value, so a wrap or match rule
                    // in the layout params is lost.
                    layoutParams.height = (int)(oldHeight + statusBarOffset);

                    // 需要加入一个padding
                    view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarOffset, view.getPaddingRight(), view.getPaddingBottom());
                    view.setLayoutParams(layoutParams);

                    // Returning true lets the current draw proceed.
                    return true;
                }
            });
        } else if(type == 1) {
            // root布局需要添加一个android:fitsSystemWindows="true"的方式
            view.setFitsSystemWindows(true);
        } else if(type == 2) {

            ViewTreeObserver vto = view.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    ViewTreeObserver vto = view.getViewTreeObserver();
                    vto.removeOnPreDrawListener(this);
                    // Uses the offset as it is at draw time, and requestLayout makes the new
                    // padding take effect.
                    view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarOffset, view.getPaddingRight(), view.getPaddingBottom());
                    view.requestLayout();

                    return true;
                }
            });
        } else if(type == 3) {
            // Uses statusBarOffset as it is at call time, so calling this before
            // applyLightStatusBar adds nothing; each repeated call adds the offset again.
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarOffset, view.getPaddingRight(), view.getPaddingBottom());
        }
    }
}
