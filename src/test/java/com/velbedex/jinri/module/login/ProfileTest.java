/*
 * Two tests drive profile editing against the server. In the first, the first login of a new
 * number opens FirstUserProfileModifyActivity, where an avatar and a nickname are submitted; a
 * second login with that number must not open it again. In the second, account management changes
 * the nickname through a dialog and then the avatar. pick plays the media picker's part by writing
 * an 8x8 PNG to the cache and posting a MediaListEvent on RxBus. assertSaved polls the user record
 * by uid until the nickname matches and an avatar URL is set, then returns that URL.
 */
package com.velbedex.jinri.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velbedex.jinri.R;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.login.activity.FirstUserProfileModifyActivity;
import com.velbedex.jinri.module.login.activity.GeneralUserProfileModifyActivity;
import com.velbedex.jinri.module.login.activity.LoginActivity;
import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.module.main.Drawer;
import com.velbedex.jinri.module.main.UserCenter;
import com.velbedex.jinri.module.mediasource.event.MediaListEvent;
import com.velbedex.jinri.module.mediasource.model.LocalMedia;
import com.velbedex.jinri.module.mediasource.view.MediaSourceActivity;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/** The first-login profile screen (once) and account management submit a picked avatar and a nickname ("under review");
 *  the drawer shows them. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @After public void down() { StubServer.stop(); }

    /** A picked picture, as the media picker reports it. */
    static void pick() throws Exception {
        // The same cache path is overwritten on each call, so pick can run more than once.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // An 8x8 ARGB bitmap compressed as PNG gives a small but valid image file to upload.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia m = new LocalMedia();
        m.setPath(png.getPath());
        // Posted on RxBus, so the open profile screen receives it without a picker activity; idle
        // runs whatever the post scheduled on the main looper.
        RxBus.getInstance().post(new MediaListEvent(0, true, Collections.singletonList(m), false));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in's record of the signed-in user has the nickname and an uploaded avatar, whose URL is returned. */
    static String assertSaved(String nick) {
        String uid = UserCenterManager.getInstance().getUserId();
        // A one-slot array lets the lambda hand back the avatar URL, because a lambda can't assign
        // to a local variable.
        String[] header = new String[1];
        Screens.until("stand-in has " + nick + " and an avatar", () -> {
            // The userInfo value is itself a JSON string, so parsing happens twice: once for the
            // response and once for user_info.userInfo.
            JSONObject user = JSON.parseObject(JSON.parseObject(Screens.get("http://www.api-host.example/biz_nyg/nyg/user/getUserInfo?uid=" + uid))
                    .getJSONObject("user_info").getString("userInfo"));
            header[0] = user.getString("header");
            // An empty header means no avatar yet, so the wait continues until both the nickname
            // and the avatar are stored.
            return nick.equals(user.getString("nick_name")) && !header[0].isEmpty();
        });
        return header[0];
    }

    @Test
    public void firstLoginProfileSubmitsAvatarAndNicknameOnce() throws Exception {
        Screens.server();
        UserCenter center = Drawer.open();
        Activity home = (Activity) center.getContext();
        // Cleared before logging in, so the next started activity can only come from this login.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Screens.login(home, "13700137040");
        Screens.until("profile screen opened", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity first = Screens.next();
        assertEquals(FirstUserProfileModifyActivity.class, first.getClass());
        pick();
        ((TextView) first.findViewById(R.id.user_nick)).setText("海边的风");
        first.findViewById(R.id.btn_submit).performClick();
        Screens.until("under review", () -> "修改成功,审核中".equals(PhoneLoginTest.toast()));
        assertSaved("海边的风");
        assertTrue(first.isFinishing());

        // Cleared again, so the null check below sees only what the second login starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Screens.login(home, "13700137040");
        // Waiting for the drawer to show the saved nickname proves that the second login loaded
        // the stored profile.
        Screens.until("logged in again", () -> center.isLoggedIn() && "海边的风".contentEquals(((TextView) center.findViewById(R.id.user_name)).getText()));
        assertNull("the second login stays on the feed", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void accountManagementChangesNicknameThenAvatar() throws Exception {
        Screens.server();
        UserCenter center = Drawer.open();
        // Uses a different number from the first test, so the two tests' accounts are kept apart.
        Screens.login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13700137041");
        ActivityController<GeneralUserProfileModifyActivity> screen = Robolectric.buildActivity(GeneralUserProfileModifyActivity.class).setup();
        Activity account = screen.get();
        String name = ((TextView) account.findViewById(R.id.user_nick)).getText().toString();
        assertTrue(name, name.startsWith("今日最佳网友"));
        account.findViewById(R.id.user_nick_group).performClick();
        Dialog nick = ShadowDialog.getLatestDialog();
        ((TextView) nick.findViewById(R.id.user_nick)).setText("山里的云");
        nick.findViewById(R.id.btn_submit).performClick();
        Screens.until("nickname shown", () -> "山里的云".contentEquals(((TextView) account.findViewById(R.id.user_nick)).getText()));
        assertEquals("山里的云", ((TextView) center.findViewById(R.id.user_name)).getText().toString());
        // Torn down so that only the screen built next is alive to receive the picked picture.
        screen.pause().stop().destroy();

        screen = Robolectric.buildActivity(GeneralUserProfileModifyActivity.class).setup();
        Activity again = screen.get();
        again.findViewById(R.id.user_header).performClick();
        // The avatar click only launches MediaSourceActivity; the picture comes from pick rather
        // than from that screen.
        assertEquals(MediaSourceActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        pick();
        String header = assertSaved("山里的云");
        // The avatar URL from the server must reach the holder that feeds the drawer, while the
        // nickname stays as set earlier.
        Screens.until("avatar in the drawer", () -> header.equals(UserInfoHolder.getInstance().getUserInfo().getHeadurl()));
        assertEquals("山里的云", ((TextView) center.findViewById(R.id.user_name)).getText().toString());
        // Closed, so that a picture picked in another test doesn't reach it.
        screen.pause().stop().destroy();
    }
}
