/*
 * Drives the post share sheet in a Robolectric activity and checks which share targets it lists,
 * what each target's screen toasts, and which share events reach RxBus. The @Before method starts
 * the server through Screens and subscribes events to every ShareTypeBinding posted, so each test
 * reads the bus from one list. The static helpers install or remove target packages, open the
 * sheet by tapping the title bar's right button, lay it out, and click a row by its label.
 * assertEvents then checks the full success, error, cancel sequence a test built up.
 */
package com.velbedex.jinri.module.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.exportedui.QQShareActivity;
import com.velbedex.jinri.module.share.activity.SinaWeiboShareActivity;
import com.velbedex.jinri.module.share.model.ShareTypeBinding;
import com.velbedex.jinri.widget.TitleBar;
import com.velbedex.jinri.wxapi.WXEntryActivity;
import com.velbedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The share sheet of a post, WeChat without the app, QQ's and Weibo's answers (success from the stand-ins; failure and cancel played by the test). */
@RunWith(RobolectricTestRunner.class)
public class ShareSheetTest {
    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test and fills
     * only after up() subscribes.
     */
    final List<ShareTypeBinding> events = new ArrayList<>();

    @Before public void up() throws Exception {
        // The server must be up before any Screens.detail call loads the post; down() stops it
        // after each test.
        Screens.server();
        RxBus.getInstance().toObservable(ShareTypeBinding.class).subscribe(events::add);
    }

    @After public void down() { StubServer.stop(); }

    /** Installs or removes the app's package, as a phone has it (WeChat tells its open SDK level in its meta-data). */
    public static void install(String pkg, boolean on) {
        // Removing returns at once, so the PackageInfo below is built only when installing.
        if (!on) { shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(pkg); return; }
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.versionName = "8.2.0";
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.metaData = new Bundle();
        // Only the package name, a version name and this meta-data entry are set; the test relies
        // on them being enough for the app to treat the package as installed.
        p.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x22000001);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
    }

    public static String toast() {
        // An empty string when no toast has shown lets until-conditions compare with equals and no
        // null check; otherwise the text comes from the tips_msg view inside the toast's custom
        // layout.
        return ShadowToast.getLatestToast() == null ? "" : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString();
    }

    /** Taps the post's share icon and returns the sheet. */
    public static Dialog sheet(Activity detail) {
        // Clearing the recorded dialogs first keeps a sheet from an earlier step from satisfying
        // the wait below.
        ShadowDialog.reset();
        // The tap sits inside the condition, so it is repeated with each check until a showing
        // dialog is recorded.
        Screens.until("share sheet", () -> {
            ((TitleBar) detail.findViewById(R.id.title_bar)).getRightBtn().performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        return layout(ShadowDialog.getLatestDialog());
    }

    static Dialog layout(Dialog d) {
        // Robolectric does not lay out this floating window by itself; lay it out as the screen would.
        View decor = d.getWindow().getDecorView();
        // Width is fixed at 1080 px and height may grow only up to 1920 px, so the sheet takes its
        // own wrapped height; layout then places it at exactly that measured size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        return d;
    }

    public static void pick(Dialog sheet, String label) {
        // The label is usually text inside a clickable row, not the row itself, so the loop below
        // climbs parents to the first view with a click listener.
        View v = Screens.find(sheet.getWindow().getDecorView(), label);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** The share events posted, all of this share type: success, error, cancel. */
    void assertEvents(int type) {
        // The count must be exactly 3, so an extra or missing event fails even if the first three
        // match.
        assertEquals(3, events.size());
        int[] want = {1, 2, 3};
        for (int i = 0; i < 3; i++) {
            // Every event must carry the share type under test; for example, assertEvents(2) after
            // the QQ steps needs type 2 on all three.
            assertEquals(type, events.get(i).type);
            assertEquals(want[i], events.get(i).eventType);
        }
    }

    @Test
    public void sheetListsInstalledTargetsAndWeChatWithoutAppSaysNotInstalled() {
        // With both packages present the sheet offers both WeChat rows and the QQ row; the
        // asserted list also fixes their order.
        install("com.tencent.mm", true);
        install("com.tencent.mobileqq", true);
        Activity detail = Screens.detail("f1101");
        Dialog sheet = sheet(detail);
        assertEquals(Arrays.asList("微信好友", "朋友圈", "QQ好友", "新浪微博", "取消"), Screens.texts(sheet.getWindow().getDecorView()));
        sheet.dismiss();

        install("com.tencent.mm", false);
        install("com.tencent.mobileqq", false);
        // With neither package installed only the Weibo row and the cancel row remain.
        assertEquals(Arrays.asList("新浪微博", "取消"), Screens.texts(sheet(detail).getWindow().getDecorView()));

        // The sheet is built while the package is installed so its row is there, then the package
        // is removed before the tap, which leaves WXEntryActivity facing a missing app.
        install("com.tencent.mm", true);
        sheet = sheet(detail);
        install("com.tencent.mm", false);
        pick(sheet, "微信好友");
        Activity wx = Screens.next();
        assertTrue(wx instanceof WXEntryActivity);
        assertEquals("对不起，您尚未安装微信客户端", toast());
    }

    @Test
    public void qqShareSucceedsAndQqsOtherAnswersToastAndPostShareEvent() throws Exception {
        install("com.tencent.mobileqq", true);
        Activity detail = Screens.detail("f1101");
        pick(sheet(detail), "QQ好友");
        // Reset after the pick so the single-toast check counts only what the QQ screen shows.
        ShadowToast.reset();
        Activity qq = Screens.next();
        assertTrue(qq instanceof QQShareActivity);
        Screens.until("success toast", () -> detail.getString(R.string.share_success).equals(toast()));
        assertEquals("one toast", 1, ShadowToast.shownToastCount());
        assertTrue("QQ's screen closes", qq.isFinishing());
        // Opening the sheet again only works if the post accepts taps once the QQ screen has
        // finished.
        sheet(detail).dismiss(); // the post takes taps again

        // QQ's failed and cancelled answers, as QQ hands them back to the share screen.
        Method result = QQShareActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        // onActivityResult is not public, so reflection is needed to call it on the finished QQ
        // screen.
        result.setAccessible(true);
        // RESULT_OK with a non-zero key_error_code is the failure case; the same request code is
        // used for the cancel call below.
        result.invoke(qq, 11101, Activity.RESULT_OK, new Intent().putExtra("key_error_code", -6));
        Screens.until("error toast", () -> detail.getString(R.string.share_error).equals(toast()));
        assertTrue(qq.isFinishing());
        // RESULT_CANCELED with an empty intent is the cancel case.
        result.invoke(qq, 11101, Activity.RESULT_CANCELED, new Intent());
        Screens.until("cancel toast", () -> detail.getString(R.string.share_cancel).equals(toast()));
        // Success, error and cancel from QQ make the three events assertEvents checks.
        assertEvents(2);
    }

    @Test
    public void weiboShareSucceedsAndWeibosOtherAnswersToastAndPostShareEvent() {
        Activity detail = Screens.detail("f1101");
        pick(sheet(detail), "新浪微博");
        // The sheet only starts an intent, so the test builds the activity from that intent;
        // setup() runs it through create, start and resume, which yields the success answer.
        ActivityController<SinaWeiboShareActivity> wb = Robolectric.buildActivity(SinaWeiboShareActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        // Each answer is awaited by event count first, and only then is the toast checked, so the
        // toast read belongs to that answer.
        Screens.until("weibo success", () -> events.size() == 1);
        assertEquals(detail.getString(R.string.share_success), toast());
        // Weibo's failed and cancelled answers come back as new intents.
        wb.newIntent(new Intent().putExtra("_weibo_resp_errcode", 2));
        Screens.until("weibo fail", () -> events.size() == 2);
        assertEquals(detail.getString(R.string.share_error), toast());
        // Error code 1 must give the cancel toast.
        wb.newIntent(new Intent().putExtra("_weibo_resp_errcode", 1));
        Screens.until("weibo cancel", () -> events.size() == 3);
        assertEquals(detail.getString(R.string.share_cancel), toast());
        assertEvents(3);
    }
}
