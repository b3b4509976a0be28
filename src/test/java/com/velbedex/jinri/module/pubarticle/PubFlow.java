package com.velbedex.jinri.module.pubarticle;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.login.activity.LoginActivity;
import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.module.main.MainActivity;
import com.velbedex.stubs.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared steps of the publishing tests: the device's media store, logging in, waiting, screens. */
public final class PubFlow {
    public static final String PHONE = "13800138000";
    private static int added;
    private static long lastTap;
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    /** Stands in for the device's media store: one table per media kind, queried as the platform does (WHERE (selection)). */
    public static class Media extends ContentProvider {
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            for (String t : new String[]{"images", "video"}) {
                db.execSQL("CREATE TABLE " + t + " (_id INTEGER PRIMARY KEY, bucket_id TEXT, bucket_display_name TEXT, _data TEXT, date_added INTEGER, mime_type TEXT, _size INTEGER, duration INTEGER)");
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            return !"media".equals(uri.getLastPathSegment()) ? null : db.rawQuery("SELECT " + TextUtils.join(",", p) + " FROM "
                    + uri.getPathSegments().get(1) + " WHERE (" + s + ") ORDER BY " + o, a);
        }

        @Override
        public Uri insert(Uri uri, ContentValues v) {
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(1), null, v));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private PubFlow() {
    }

    /** Installs the media store stand-in; the user has allowed storage, camera and microphone. */
    public static void mediaStore() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** The home screen of a user who dismissed the first-run channel tip before. */
    public static MainActivity main() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("tip_sp", 0).edit().putBoolean("status", false).commit();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity main = open(MainActivity.class, launch);
        idle(1000);
        return main;
    }

    /** A picture file in the camera folder of external storage, registered with the media store. */
    public static String addPicture(String folder, String name, int color) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), folder);
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues v = new ContentValues();
        v.put("bucket_id", folder.hashCode() + "");
        v.put("bucket_display_name", folder);
        v.put("_data", file.getAbsolutePath());
        v.put("date_added", 1700000000 + ++added);
        v.put("mime_type", "image/jpeg");
        v.put("_size", file.length());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return file.getAbsolutePath();
    }

    /** A video file of the given length registered with the media store. */
    public static String addVideo(String folder, String name, long durationMs) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), folder);
        dir.mkdirs();
        File file = new File(dir, name + ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        ContentValues v = new ContentValues();
        v.put("bucket_id", folder.hashCode() + "");
        v.put("bucket_display_name", folder);
        v.put("_data", file.getAbsolutePath());
        v.put("date_added", 1700000000 + ++added);
        v.put("mime_type", "video/mp4");
        v.put("_size", file.length());
        v.put("duration", durationMs);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        return file.getAbsolutePath();
    }

    /** Runs the main looper and lets background work go on until the condition holds (at most 20 s). */
    public static boolean waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.call()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    public static void idle(int ms) throws Exception {
        for (int i = 0; i < ms / 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /**
     * Taps a view once the app's fast-click guards have passed. Those guards are statics that outlive
     * a test in the same sandbox while the clock starts over, so the clock is first moved past the last tap.
     */
    public static void tap(View view) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1000, lastTap + 1000 - SystemClock.elapsedRealtime())));
        view.performClick();
        lastTap = SystemClock.elapsedRealtime();
        idle(300);
    }

    /**
     * Opens a screen and keeps it for {@link #closeAll()}. Screens that finished meanwhile are destroyed first, as
     * the system does (a finished picker, say, resets the shared media loader only when it is destroyed).
     */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        for (java.util.Iterator<ActivityController<?>> it = OPEN.iterator(); it.hasNext(); ) {
            ActivityController<?> finished = it.next();
            if (finished.get().isFinishing()) {
                finished.pause().stop().destroy();
                it.remove();
            }
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPEN.add(0, controller);
        return controller.get();
    }

    /** Closes every screen the test opened, as the system does when the app goes away, so no screen outlives its test. */
    public static void closeAll() {
        for (ActivityController<?> controller : OPEN) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        OPEN.clear();
    }

    /** Opens the screen the app last started. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Class<T> type) throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                T activity = open(type, intent);
                idle(300);
                return activity;
            }
        }
        return null;
    }

    /** Logs in on the login screen with the phone number and the code the stand-in sends. */
    public static void login() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        ((TextView) login.findViewById(R.id.phone_number_et)).setText(PHONE);
        tap(login.findViewById(R.id.send_btn));
        waitFor(() -> StubServer.verifyCode(PHONE) != null);
        ((TextView) login.findViewById(R.id.code_et)).setText(StubServer.verifyCode(PHONE));
        tap(login.findViewById(R.id.btn_login));
        waitFor(() -> UserInfoHolder.getInstance().getUserInfo() != null && UserInfoHolder.getInstance().getUserInfo().isAvailable());
    }

    /** The text of the last toast the app showed. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : texts(toast.getView());
    }

    /** All texts under a view, joined by "|". */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder s = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE) {
                    s.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return s.toString();
    }
}
