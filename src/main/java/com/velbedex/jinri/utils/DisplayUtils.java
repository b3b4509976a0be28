/*
 * Groups static device and UI helpers: unit conversion from the system display metrics, screen and
 * cover sizes, layout-parameter and touch-area changes, keyboard and clipboard calls, click
 * throttling, debug flags, vendor detection, and build and package facts. Helpers that need a
 * context get the Application from AppHolder through ctx(), which can be null before it is set;
 * some helpers check for that, while others need it to be present. The CPU strings are read once
 * when the class loads. The two click timestamps are the only mutable state and are guarded by the
 * class lock.
 */
package com.velbedex.jinri.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.velbedex.jinri.startup.SystemUtils;
import com.velbedex.jinri.utils.a.AppHolder;
import com.velbedex.jinri.utils.tips.MultiTouchDelegate;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Screen units and sizes, view and keyboard helpers, click throttling, build flags and device
 * information. Sizes use the system display metrics, so they work before the Application exists.
 */
public class DisplayUtils {
    /**
     * A framework drawable id, so it needs no resource of the app's own.
     */
    public static final int ICON_CLOSE = android.R.drawable.ic_menu_close_clear_cancel;
    /** Read once from /proc/cpuinfo. */
    public static String cpuModel, cpuFeatures, cpuHardware;
    /**
     * Times, in elapsedRealtime milliseconds, of the last accepted click for each throttle. They
     * start at zero, so the first call passes once the device has been up longer than the window.
     */
    private static long lastClick, lastDoubleClick;

    static {
        // Each line has the form "key : value"; lines without a colon are skipped, and any read
        // error leaves the fields null.
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            for (String l; (l = r.readLine()) != null; ) {
                int i = l.indexOf(':');
                if (i < 0) continue;
                String k = l.substring(0, i).trim(), v = l.substring(i + 1).trim();
                // The null checks keep the first match, since cpuinfo repeats its fields for each
                // processor; two key spellings are tried because the keys differ between CPU
                // architectures.
                if (cpuModel == null && (k.equals("model name") || k.equals("Processor"))) cpuModel = v;
                else if (cpuFeatures == null && (k.equals("Features") || k.equals("flags"))) cpuFeatures = v;
                else if (cpuHardware == null && k.equals("Hardware")) cpuHardware = v;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * May return null before AppHolder has the Application.
     */
    private static Context ctx() {
        return AppHolder.getApplication();
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    // ---- units
    public static int dpToPx(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5, which truncates to 5px.
        return (int) (dp * metrics().density + 0.5f);
    }

    /**
     * Alias of dpToPx; dp2px below is another alias.
     */
    public static int dp(int dp) {
        return dpToPx(dp);
    }

    public static int dp2px(int dp) {
        return dpToPx(dp);
    }

    public static int spToPx(int sp) {
        // scaledDensity includes the user's font-size setting, so sizes follow that setting.
        return (int) (sp * metrics().scaledDensity + 0.5f);
    }

    // ---- screen
    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    /**
     * Reads the given context's resources, so the result follows that context's configuration
     * rather than the system's.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenWidth() {
        return getScreenWidth();
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static float getDensity() {
        return metrics().density;
    }

    public static int getTargetDensity() {
        return metrics().densityDpi;
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        // Looks up the framework's own status_bar_height dimension by name and returns 0 when the
        // platform has none.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** Diagonal of the screen in inches. */
    public static double getScreenInches(Context context) {
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        // Converts width and height to inches, then takes the hypotenuse: 1080x1920 pixels at 420
        // dpi gives about 2.57 and 4.57 inches, a diagonal of about 5.25.
        return Math.hypot(m.widthPixels / m.xdpi, m.heightPixels / m.ydpi);
    }

    /** True for a compact window class: smallest width under 600dp (phones). */
    public static boolean isCompactScreen() {
        return Resources.getSystem().getConfiguration().smallestScreenWidthDp < 600;
    }

    /** True while the default display is on. */
    public static boolean isDisplayAvailable() {
        Context c = ctx();
        if (c == null) return false;
        // Only STATE_OFF counts as unavailable; dimmed or low-power display states still count as
        // on.
        Display d = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return d != null && d.getState() != Display.STATE_OFF;
    }

    public static int getPageMargin() {
        return dpToPx(10);
    }

    /** Size of a video cover: the screen width, with a 16:9 height. */
    public static int getCoverSize() {
        // Returns the width only; the height comes from getCoverHeight().
        return getScreenWidth();
    }

    public static int getCoverWidth() {
        return getScreenWidth();
    }

    public static int getCoverHeight() {
        // Multiplying before dividing keeps precision: a width of 1080 gives 9720 / 16 = 607,
        // whereas 1080 / 16 * 9 would give 603.
        return getScreenWidth() * 9 / 16;
    }

    // ---- views
    /** Sets the over-scroll mode (e.g. 2 = View.OVER_SCROLL_NEVER). */
    public static void setViewMode(View view, int mode) {
        view.setOverScrollMode(mode);
    }

    public static void applyViewMode(View view, int mode) {
        setViewMode(view, mode);
    }

    public static void setViewMargins(int margin, View... views) {
        for (View v : views) {
            // The cast needs margin-aware layout params and throws ClassCastException otherwise;
            // calling setLayoutParams again makes the view lay out with the new values.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            lp.setMargins(margin, margin, margin, margin);
            v.setLayoutParams(lp);
        }
    }

    public static void setMargins(int margin, View... views) {
        setViewMargins(margin, views);
    }

    public static void setTopMargin(View view, int top) {
        // Same precondition as setViewMargins: the layout params must be margin-aware.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.topMargin = top;
        view.setLayoutParams(lp);
    }

    public static void setWidth(View view, int width) {
        // The view must already have layout params, or this throws.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = width;
        view.setLayoutParams(lp);
    }

    /** Grows the touch area of each view by px on every side, through its parent. */
    public static void expandTouchArea(final int px, View[] views) {
        for (final View v : views) {
            // Each view's parent must be a View, or the cast fails.
            final View parent = (View) v.getParent();
            // Posted so that the hit rect is read after the pending layout has given the view its
            // bounds.
            parent.post(new Runnable() {
                @Override
                public void run() {
                    Rect r = new Rect();
                    v.getHitRect(r);
                    // A negative inset grows the rect: a 40x40 view with px 10 gets a 60x60 touch
                    // area, in parent coordinates as TouchDelegate expects.
                    r.inset(-px, -px);
                    TouchDelegate old = parent.getTouchDelegate();
                    // A parent holds only one TouchDelegate, so an existing MultiTouchDelegate is
                    // reused to keep the delegates of sibling views.
                    MultiTouchDelegate m = old instanceof MultiTouchDelegate ? (MultiTouchDelegate) old : new MultiTouchDelegate(parent);
                    m.addDelegate(new TouchDelegate(r, v));
                    parent.setTouchDelegate(m);
                }
            });
        }
    }

    public static void setImageResource(ImageView view, int resId) {
        view.setImageResource(resId);
    }

    public static void setFullScreen(Activity activity, boolean full) {
        if (full) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View view) {
        // Takes focus first, because the input method attaches to the focused view.
        view.requestFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
    }

    public static void showSoftInput(Context context, View view) {
        showKeyboard(context, view);
    }

    public static void copyText(Activity activity, String text) {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    // ---- click throttling
    /** True if called again within 500 ms of the last accepted click. */
    public static synchronized boolean isFastClick() {
        // Refused calls do not move lastClick, so the window counts from the last accepted click.
        // With a click accepted at 1000 ms, a call at 1300 returns true and a call at 1600 returns
        // false.
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < 500) return true;
        lastClick = now;
        return false;
    }

    /** True if called again within 800 ms of the last accepted click. */
    public static synchronized boolean isFastDoubleClick() {
        // Uses its own timestamp, so the two throttles don't affect each other; a call 700 ms
        // after the last accepted one is refused here.
        long now = SystemClock.elapsedRealtime();
        if (now - lastDoubleClick < 800) return true;
        lastDoubleClick = now;
        return false;
    }

    // ---- flags
    public static boolean isDebug() {
        // False while AppHolder has no callback.
        return AppHolder.getCallback() != null && AppHolder.getCallback().isDebug();
    }

    public static boolean isDebugBuild() {
        return isDebug();
    }

    public static boolean isDebugEnabled() {
        return isDebug();
    }

    public static boolean isDebugMode() {
        return isDebug();
    }

    public static boolean isLogEnabled() {
        return isDebug();
    }

    /** Debug-only switches (e.g. stored video parameters). */
    public static boolean isEnabled() {
        return isDebug();
    }

    public static boolean isToastAllowed() {
        // Toasts need a context, so they are allowed only once the Application is known.
        return ctx() != null;
    }

    /** Swipe-to-close needs translucent windows (API 19+). */
    public static boolean isSwipeSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isStorageReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** True when this is not the app's main process. */
    public static boolean isOtherProcess() {
        // Needs ctx() to be set, since the process name is read through the context.
        return !"main".equals(SystemUtils.getProcessName(ctx()));
    }

    public static boolean isLowDevice() {
        Context c = ctx();
        // isLowRamDevice is the system's own low-memory flag; the result is false when there is no
        // context.
        return c != null && ((ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
    }

    public static boolean isHighEndDevice() {
        // Both conditions must hold: 8 cores on a low-RAM device still gives false.
        return getCoreCount() >= 4 && !isLowDevice();
    }

    public static boolean isMiui() {
        // prop() returns an empty string on any failure, so a lookup error reads as not MIUI.
        return !prop("ro.miui.ui.version.name").isEmpty();
    }

    public static boolean isFlyme() {
        // Matched case-insensitively against the build display string.
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMeizu() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER) || isFlyme();
    }

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER) || isMiui();
    }

    private static String prop(String key) {
        try {
            // SystemProperties is a hidden framework class, so it is reached through reflection;
            // any failure gives an empty string.
            Object v = Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
            return v == null ? "" : (String) v;
        } catch (Exception e) {
            return "";
        }
    }

    // ---- device info
    /** Distribution channel from the manifest meta-data UMENG_CHANNEL, or null. */
    public static String getChannelName() {
        Context c = ctx();
        try {
            // GET_META_DATA is needed for metaData to be filled in; any failure, including a null
            // ctx(), returns null.
            ApplicationInfo ai = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
            // A meta-data value can be stored as a number, so String.valueOf turns it into text.
            Object v = ai.metaData == null ? null : ai.metaData.get("UMENG_CHANNEL");
            return v == null ? null : String.valueOf(v);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getChannel() {
        return StringUtils.nullToEmpty(getChannelName());
    }

    public static String getStoreName() {
        return getChannel();
    }

    public static String getMacAddress() {
        try {
            WifiManager wm = (WifiManager) ctx().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Any failure, including a missing context or Wi-Fi service, gives an empty string.
            return StringUtils.nullToEmpty(wm.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getRomInfo() {
        return Build.DISPLAY;
    }

    public static String getBaseband() {
        return Build.getRadioVersion();
    }

    public static String getCpuArch() {
        // The first supported ABI is the preferred one; CPU_ABI is the fallback when the list is
        // empty.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static int getOsApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static int getAndroidSdk() {
        return Build.VERSION.SDK_INT;
    }

    public static int getTargetApi() {
        // Needs ctx() to be set.
        return ctx().getApplicationInfo().targetSdkVersion;
    }

    public static int getCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    public static int getCpuCoreCount() {
        return getCoreCount();
    }

    /** Per-app heap limit in MB. */
    public static int getMemoryClass() {
        return ((ActivityManager) ctx().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    }

    public static long getInstallTime() {
        try {
            // firstInstallTime is in epoch milliseconds; the result is 0 when the package info
            // can't be read.
            return ctx().getPackageManager().getPackageInfo(ctx().getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String formatTime(String pattern, long time) {
        // Creates a new SimpleDateFormat on each call, since that class isn't thread-safe. It uses
        // the default locale and time zone, and an invalid pattern throws
        // IllegalArgumentException.
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    // ---- misc
    /** PNG bytes of the bitmap. */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        // Passes false, so the bitmap is not recycled.
        return BitmapUtils.bitmapToBytes(bitmap, false);
    }

    public static int parseInt(String s) {
        return StringUtils.parseIntOrZero(s);
    }
}
