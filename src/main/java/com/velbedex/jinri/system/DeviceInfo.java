/*
 * Provides build metadata, device identifiers, total memory and a user-agent string through static
 * methods, each computed on first use and kept in static fields. getUuid builds on the others: it
 * prefers a value saved in ConfigPrefs, then the IMEI from getDeviceId2, then the Android ID, then
 * a random hex number, and it saves whichever it picks. getImsi queries the subscriber ID and,
 * when that is empty, walks the reflective fallbacks in readSubscriberIdFallback. getTotalMemory
 * likewise checks ConfigPrefs before parsing /proc/meminfo.
 */
package com.velbedex.jinri.system;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.velbedex.jinri.prefs.ConfigPrefs;
import com.velbedex.jinri.utils.DisplayUtils;
import com.velbedex.jinri.utils.StringUtils;
import com.velbedex.jinri.utils.a.AppHolder;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.SecureRandom;

public class DeviceInfo {
    public static String getBuildType() {
        return DisplayUtils.isDebugBuild() ? "debug" : "release";
    }

    /**
     * These build values are fixed constants and are not read from the package at run time; the
     * crash report's ClientVer comes from getVersionName.
     */
    public static long getBuildTime() {
        return 1530840848944L;
    }

    public static int getBuildCode() {
        return 109;
    }

    public static String getVersionName() {
        return "1.0.9";
    }

    /**
     * Both methods lock the class, and Java monitors are reentrant, so the nested call does not
     * block.
     */
    public static synchronized String getImei() {
        return getDeviceId2();
    }

    static private String deviceId = null;

    public static synchronized String getDeviceId2() {
        // A thrown query caches an empty string, so it is not retried. A null from getDeviceId
        // leaves the cache null, so the next call queries again.
        if (deviceId == null) {
            try {
                TelephonyManager tm = (TelephonyManager) AppHolder
                        .getApplication().getSystemService(
                                Context.TELEPHONY_SERVICE);
                deviceId = tm.getDeviceId();
            } catch (Exception e) {
                deviceId = "";
            }
        }

        return deviceId;
    }

    /**
     * An ID that is null, empty or equal to this constant is rejected by isInvalidDeviceId, which
     * sends getUuid on to the Android ID.
     */
    private final static String INVALID_DEVICE_ID = "000000000000000";

    private static boolean isInvalidDeviceId(String id) {
        return id == null || id.equals("") || id.equals(INVALID_DEVICE_ID);
    }

    static private String subscriberId = null;
    static private String rawSubscriberId = null;
    static private String fallbackSubscriberId = null;

    public static String getImsi() {
        // Any non-null cached value is returned, including an empty one, so once every lookup has
        // failed the empty result stays for the life of the process.
        if (subscriberId != null) {
            return subscriberId;
        }

        Context context = Application.getInstance();
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            subscriberId = tm.getSubscriberId();
        } catch (Exception e) {
            subscriberId = "";
        }

        rawSubscriberId = subscriberId;

        // Only an empty or null primary result triggers the fallbacks.
        if (StringUtils.isEmpty(subscriberId)) {
            subscriberId = readSubscriberIdFallback(context);
            fallbackSubscriberId = subscriberId;
        }

        // The fallback can return null; storing an empty string instead keeps null from reaching
        // callers and stops the lookup from repeating.
        if (subscriberId == null) {
            subscriberId = "";
        }

        return subscriberId;
    }

    public static String getSubscriberId2() {
        return getImsi();
    }

    /**
     * Tries four sources in order and returns the first non-empty ID. Exceptions in each step are
     * swallowed, so a missing class or method just moves on to the next source.
     */
    private static String readSubscriberIdFallback(Context context) {
        String ret = null;

        try {
            // Source one is a system service registered under the name phone2, cast to
            // TelephonyManager.
            TelephonyManager tm =
                    (TelephonyManager) context.getSystemService("phone2");
            ret = tm.getSubscriberId();
            if (!StringUtils.isEmpty(ret)) {
                return ret;
            }
        } catch (Exception e) {
            // Do nothing
        }

        try {
            // Source two is a telephony class loaded by name and built with the context; its
            // getDualSubscriberId is called with 2.
            Class telephonyClass = Class
                    .forName("com.yulong.android.telephony.CPTelephonyManager");
            if (telephonyClass != null) {
                Constructor constructor = telephonyClass
                        .getConstructor(Context.class);
                if (constructor != null) {
                    Object instance = constructor.newInstance(context);
                    Method method = telephonyClass.getDeclaredMethod(
                            "getDualSubscriberId", int.class);
                    if (method != null) {
                        method.setAccessible(true);
                        Object obj = method.invoke(instance, 2);
                        // Only a String or Integer result is taken, converted with toString.
                        if (obj instanceof String || obj instanceof Integer) {
                            ret = obj.toString();
                        }
                    }
                }
            }

            if (!StringUtils.isEmpty(ret)) {
                return ret;
            }
        } catch (Exception e) {
            // Do nothing
        }

        // 3rd method
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Source three is a hidden TelephonyManager method that takes a slot index, called
            // here with 1.
            Method m = TelephonyManager.class.getDeclaredMethod("getSubscriberIdGemini", int.class);
            ret = (String) m.invoke(tm, 1);
            if (!StringUtils.isEmpty(ret)) {
                return ret;
            }
        } catch (Exception e) {
            // Do nothing
        }

        // 4th method
        try {
            // The result of source four is returned as it is, so the method can end with null or
            // an empty string.
            Class telephonyClass = Class
                    .forName("android.telephony.MSimTelephonyManager");
            if (telephonyClass != null) {
                Constructor constructor = telephonyClass
                        .getConstructor(Context.class);
                if (constructor != null) {
                    Object instance = constructor.newInstance(context);
                    Method method = telephonyClass.getDeclaredMethod(
                            "getSubscriberId", int.class);
                    ret = (String) method.invoke(instance, 1);
                }
            }
            if (StringUtils.isEmpty(ret)) {
            }
        } catch (Exception e) {
            // Do nothing
        }

        return ret;
    }

    /**
     * Zero means unknown. Only a nonzero reading is cached and saved, so a failed read is retried
     * on the next call.
     */
    static private long cachedTotalMemory = 0;

    public static long getTotalMemory() {
        if (cachedTotalMemory == 0) {
            cachedTotalMemory = ConfigPrefs.getPhoneMemory();
            if (cachedTotalMemory == 0) {
                cachedTotalMemory = readMemTotalFromProc();
                if (cachedTotalMemory != 0) {
                    ConfigPrefs.setPhoneMemory(cachedTotalMemory);
                }
            }
        }
        return cachedTotalMemory;
    }

    private static long readMemTotalFromProc() {
        long ret = 0;
        BufferedReader mReader = null;
        try {
            mReader = new BufferedReader(new FileReader("/proc/meminfo"), 8);
            String line = mReader.readLine();
            if (line != null) {
                // Only the first line is parsed, taking the text between the colon and the first
                // k. For "MemTotal:   3809036 kB" that gives 3809036, a count in kB.
                ret = Integer.parseInt(line.substring(
                        line.indexOf(':') + 1, line.indexOf('k'))
                        .trim());
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (mReader != null) {
                try {
                    mReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    static private int counter = 0;
    static private String androidId = null;
    static private String uuidCache = null;

    @SuppressLint("TrulyRandom")
    public static String getUuid() {
        if (TextUtils.isEmpty(uuidCache)) {
            uuidCache = ConfigPrefs.getGlobalUuid();
            if (TextUtils.isEmpty(uuidCache)) {
                uuidCache = getImei();

                if (isInvalidDeviceId(uuidCache)) {
                    uuidCache = readAndroidId(Application.getInstance());
                    if (isInvalidAndroidId(uuidCache)) {
                        // Both IMEI and Android Id are not available.
                        SecureRandom random = new SecureRandom();
                        // This yields 64 random bits as lowercase hex, up to 16 digits. Leading
                        // zeros are dropped, so a value below 2^60 gives 15 or fewer digits.
                        uuidCache = new BigInteger(64, random).toString(16);
                    }

                }
                // Whichever value was chosen is saved, so later runs reuse it even if the IMEI or
                // Android ID becomes readable or changes.
                ConfigPrefs.setGlobalUuid(uuidCache);
            }
        }

        return uuidCache;
    }

    private static boolean isInvalidAndroidId(String deviceId) {
        // Null, one specific listed value, or anything shorter than 15 characters counts as
        // unusable, which leads getUuid to the random fallback.
        return deviceId == null || deviceId.equals("9774d56d682e549c")
                || deviceId.length() < 15;
    }

    private static String readAndroidId(Context context) {
        // The ID is queried again while the cached value is null or empty; a non-empty result is
        // kept for the life of the process.
        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    public static String getAndroidId() {
        return readAndroidId(Application.getInstance());
    }

    public static String getUserAgent() {
        // Built once and cached, for example jinrizuijia/1.0.9 from getVersionName.
        if (TextUtils.isEmpty(userAgent)) {
            if (DisplayUtils.isDebugBuild()) {
                userAgent = "jinrizuijia/" + getVersionName();
            } else {
                userAgent = "jinrizuijia/" + getVersionName();
            }
        }
        return userAgent;
    }

    /**
     * return user agent string
     */
    private static String userAgent = null;
}
