package com.velbedex.jinri.module.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.module.login.model.PhoneUserInfo;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.jinri.utils.DisplayUtils;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;

/** Test helper: the home screen's "me" drawer, and a signed-in seed user (u1001) as a login leaves it. */
public final class Drawer {
    private Drawer() { }

    public static UserCenter open() {
        forgetEarlierTests();
        Activity home = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        idle();
        return find(home.getWindow().getDecorView(), UserCenter.class);
    }

    /** Static state an earlier test in this JVM left: the last tap time (clock restarts) and the signed-in user. */
    private static void forgetEarlierTests() {
        set(DisplayUtils.class, null, "lastClick", Long.MIN_VALUE / 2);
        set(DisplayUtils.class, null, "lastDoubleClick", Long.MIN_VALUE / 2);
        set(UserInfoHolder.class, null, "instance", null);
        set(UserCenterManager.class, UserCenterManager.getInstance(), "rawUserInfo", null);
    }

    private static void set(Class<?> type, Object target, String name, Object value) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** What a completed login leaves: the account in UserInfoHolder and the user record fetched by openid. */
    public static void signIn() {
        signIn("seed-openid-1001", "u1001");
    }

    /** An openid the backend does not know signs in a new user with nothing yet. */
    public static void signIn(String openid, String userId) {
        set(UserCenterManager.class, UserCenterManager.getInstance(), "rawUserInfo", null);
        PhoneUserInfo info = new PhoneUserInfo();
        info.setUin(openid);
        info.setUserId(userId);
        info.setAccessToken("seed-token");
        info.setCookieStr("seed-token");
        info.setName("晨跑的猫");
        UserInfoHolder.getInstance().setUserInfo(info, true);
        UserCenterManager.getInstance().fetchUserInfo(info);
        for (int i = 0; i < 200 && !UserCenterManager.getInstance().isLoggedIn(); i++) idle();
    }

    /** The next screen the tap started, as a class name. */
    public static Intent started(View from) {
        idle();
        return shadowOf((Activity) from.getContext()).getNextStartedActivity();
    }

    public static void idle() {
        try { Thread.sleep(30); } catch (InterruptedException e) { }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    public static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    /** A shown view with exactly this text, or null. */
    public static View text(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View t = text(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** Runs the main looper until the text shows in the activity, or gives up after about 20 s. */
    public static View await(Activity a, String text) {
        View found = null;
        for (int i = 0; i < 100 && found == null; i++) {
            idle();
            found = text(a.getWindow().getDecorView(), text);
        }
        return found;
    }
}
