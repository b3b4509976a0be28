package com.velbedex.jinri.module.detail;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbedex.jinri.module.detail.simple.SimpleDetailActivity;
import com.velbedex.jinri.module.detail.simple.SimpleDetailIntent;
import com.velbedex.jinri.module.exportedui.recyclerview.PullRefreshRecyclerView;
import com.velbedex.jinri.module.feed.data.BaseFeedDataProvider;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.login.manager.LoginManager;
import com.velbedex.jinri.module.login.strategy.PhoneLoginStrategy;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.module.login.event.LoginResultEvent;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.stubs.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import rx.Subscription;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Shared steps of the detail and social screen tests: stand-in calls, waiting, reading the screen. */
public final class Screens {
    private static volatile Throwable crash;

    private Screens() {
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    public static void until(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end && crash == null) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        if (crash != null) {
            throw new AssertionError("app crashed", crash);
        }
        assertTrue("timed out: " + what, done.getAsBoolean());
    }

    /** A GET to the stand-in, the answer's body. */
    public static String get(String url) {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A post as the feed lists hold it: the stand-in's answer through the app's parser. */
    public static RawFeedItem post(String feedId) {
        return BaseFeedDataProvider.parseDetailData(get(
                "https://www.server.example/biz_nyg/nyg/getFeedIdsContent?feed_id=" + feedId)).data.get(0);
    }

    /** Logs in with phone and SMS code against the stand-in, as the login screen does. */
    public static void login(Activity activity, String phone) {
        logout();
        PhoneLoginStrategy phoneLogin = new PhoneLoginStrategy();
        PhoneLoginStrategy.PhoneLoginCallback cb = new PhoneLoginStrategy.PhoneLoginCallback() {
            public void onVerifyCodeResult(com.velbedex.jinri.module.pojo.VerifyCodeResponse r) {
            }

            public void onPhoneLoginResult(com.velbedex.jinri.module.pojo.PhoneLoginResponse r) {
            }

            public void onLoginSuccess(com.velbedex.jinri.module.login.model.UserInfo info) {
            }

            public void onLoginError(int code, String msg) {
            }
        };
        phoneLogin.sendVerifyCode(phone, cb);
        until("verify code sent", () -> StubServer.verifyCode(phone) != null);
        phoneLogin.setPhoneNumber(phone);
        phoneLogin.setVerifyCode(StubServer.verifyCode(phone));
        LoginManager.getInstance().setProvider(phoneLogin);
        // A new user counts as logged in before the registration that ends the login returns, so
        // this waits for the login event that the screens act on.
        boolean[] done = new boolean[1];
        Subscription loginEvents = RxBus.getInstance().toObservable(LoginResultEvent.class)
                .subscribe(event -> done[0] |= event.eventType == 1);
        LoginManager.getInstance().login(activity, cb);
        until("logged in", () -> done[0]);
        loginEvents.unsubscribe();
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The texts shown on screen, in view order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The shown TextView with exactly this text, or null. */
    public static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Scrolls the first list on screen to the row, as a swipe would. */
    public static PullRefreshRecyclerView scrollTo(Activity activity, int row) {
        PullRefreshRecyclerView list = first(activity.getWindow().getDecorView(), PullRefreshRecyclerView.class);
        list.scrollToPosition(row < 0 ? list.getAdapter().getItemCount() - 1 : row);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return list;
    }

    /** Taps the text on screen (the nearest view that takes the tap). */
    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps the text shown under root: the nearest view that takes the tap, or the list row. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        assertTrue("not on screen: " + text + " in " + texts(root), view != null);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            if (view.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
                int row = list.getPositionForView(view);
                list.performItemClick(view, row, list.getItemIdAtPosition(row));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                return;
            }
            view = (View) view.getParent();
        }
        click(view);
    }

    /** A tap on the view, a human pause after the one before (the app drops taps within 500 ms). */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Opens the screen the app asked to start last, with a parcelled copy of its intent as the system hands it on. */
    @SuppressWarnings("unchecked")
    public static Activity next() {
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no screen started", sent != null);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        intent.setExtrasClassLoader(Screens.class.getClassLoader());
        try {
            return open((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Opens a post's detail as a feed tap does. */
    public static Activity detail(String feedId) {
        return open(SimpleDetailActivity.class, SimpleDetailIntent.createIntent(
                RuntimeEnvironment.getApplication(), "tl_hot", post(feedId)).getIntent());
    }

    /** Starts the stand-in on 80/443, waiting while another test run on this machine holds them. */
    public static void server() throws Exception {
        // A crash on a background thread fails the test (in until, or when the test next runs the
        // main looper) with its stack, instead of letting the app's handler end the JVM.
        crash = null;
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            crash = crash != null ? crash : e;
            new Handler(Looper.getMainLooper()).post(() -> {
                throw new AssertionError("app crashed on " + t.getName(), e);
            });
        });
        // Each test starts the clock anew; so does the app's memory of the last tap.
        for (String last : new String[]{"lastClick", "lastDoubleClick"}) {
            java.lang.reflect.Field f = com.velbedex.jinri.utils.DisplayUtils.class.getDeclaredField(last);
            f.setAccessible(true);
            f.setLong(null, 0);
        }
        for (int i = 0; ; i++) {
            try {
                StubServer.start(80, 443);
                return;
            } catch (java.net.BindException e) {
                if (i > 300) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    /** Lets the app run for 1.5 s, so that whatever the last step set off has happened. */
    public static void settle() {
        long settled = System.currentTimeMillis() + 1500;
        until("settled", () -> System.currentTimeMillis() > settled);
    }

    /** Logs out the way the logout dialog does, so a test starts logged out. */
    public static void logout() {
        LoginManager.getInstance().refreshProvider();
        until("logged out", () -> !UserCenterManager.getInstance().isLoggedIn());
    }

    /** The stand-in's record of the user has no sex, as some accounts have none. */
    public static void noSex(String uid) throws Exception {
        java.lang.reflect.Field sf = StubServer.class.getDeclaredField("store");
        sf.setAccessible(true);
        Object store = sf.get(null);
        java.lang.reflect.Field uf = store.getClass().getDeclaredField("users");
        uf.setAccessible(true);
        Object user = ((java.util.Map<?, ?>) uf.get(store)).get(uid);
        java.lang.reflect.Field sex = user.getClass().getDeclaredField("sex");
        sex.setAccessible(true);
        synchronized (store) {
            sex.set(user, null);
        }
    }

    /** The row (cell) on screen that shows the text and has a view with this id. */
    public static View row(Activity activity, String text, int id) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (view != null && view.findViewById(id) == null) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        assertTrue("no row with " + text, view != null);
        return view;
    }

    /** The first shown view of this type. */
    public static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
