package com.velbedex.jinri.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.velbedex.jinri.R;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.login.activity.FirstUserProfileModifyActivity;
import com.velbedex.jinri.module.login.activity.GeneralUserProfileModifyActivity;
import com.velbedex.jinri.module.login.activity.LoginActivity;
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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/** Jobs 40/41: the first-login profile screen and account management submit a picked avatar and a nickname ("under review"). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @After public void down() { StubServer.stop(); }

    /** A picked picture, as the media picker reports it. */
    static void pick() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LocalMedia m = new LocalMedia();
        m.setPath(png.getPath());
        RxBus.getInstance().post(new MediaListEvent(0, true, Collections.singletonList(m), false));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in's record of the signed-in user has the nickname and an uploaded avatar. */
    static void assertSaved(String nick) {
        String uid = UserCenterManager.getInstance().getUserId();
        String[] row = new String[1];
        Screens.until("stand-in has " + nick, () -> (row[0] = Screens.get("http://www.api-host.example/biz_nyg/nyg/user/getUserInfo?uid=" + uid)).contains(nick));
        assertTrue(row[0], !JSON.parseObject(JSON.parseObject(row[0]).getJSONObject("user_info").getString("userInfo")).getString("header").isEmpty());
    }

    @Test
    public void firstLoginProfileSubmitsAvatarAndNickname() throws Exception {
        Screens.server();
        Screens.login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13700137040");
        Activity first = Screens.open(FirstUserProfileModifyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FirstUserProfileModifyActivity.class));
        pick();
        ((TextView) first.findViewById(R.id.user_nick)).setText("海边的风");
        first.findViewById(R.id.btn_submit).performClick();
        Screens.until("under review", () -> "修改成功,审核中".equals(PhoneLoginTest.toast()));
        assertSaved("海边的风");
        assertTrue(first.isFinishing());
    }

    @Test
    public void accountManagementChangesAvatarAndNickname() throws Exception {
        Screens.server();
        Screens.login(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13700137041");
        Activity account = Screens.open(GeneralUserProfileModifyActivity.class, null);
        String name = ((TextView) account.findViewById(R.id.user_nick)).getText().toString();
        assertTrue(name, name.startsWith("今日最佳网友"));
        account.findViewById(R.id.user_header).performClick();
        assertEquals(MediaSourceActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        pick();
        Screens.until("avatar under review", () -> "修改成功,审核中".equals(PhoneLoginTest.toast()));
        assertSaved(name);

        account.findViewById(R.id.user_nick_group).performClick();
        Dialog nick = ShadowDialog.getLatestDialog();
        ((TextView) nick.findViewById(R.id.user_nick)).setText("山里的云");
        nick.findViewById(R.id.btn_submit).performClick();
        assertSaved("山里的云");
        Screens.until("nickname shown", () -> "山里的云".contentEquals(((TextView) account.findViewById(R.id.user_nick)).getText()));
    }
}
