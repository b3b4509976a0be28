/*
 * Walks through the SMS login. A malformed number is refused by a toast. A valid number starts the
 * send button's countdown and gets a code from StubServer. A wrong code is refused, and the right
 * one logs in, finishes the screen, unlocks the drawer and shows the default nickname there. toast
 * is shared with the other login tests: it reads the tips_msg text of Robolectric's latest toast.
 */
package com.velbedex.jinri.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.exportedui.view.button.TimeButton;
import com.velbedex.jinri.module.login.activity.LoginActivity;
import com.velbedex.jinri.module.main.Drawer;
import com.velbedex.jinri.module.main.UserCenter;
import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Phone + SMS code login against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {
    @After public void down() { StubServer.stop(); }

    static String toast() {
        // Returns an empty string rather than null when no toast was shown, so callers can compare
        // with a literal using equals in either case.
        return ShadowToast.getLatestToast() == null ? "" : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tips_msg)).getText().toString();
    }

    @Test
    public void codeFromStandInLogsInAndUnlocksDrawer() throws Exception {
        Screens.server();
        UserCenter center = Drawer.open();
        DrawerLayout drawer = Drawer.find(center.getRootView(), DrawerLayout.class);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.LEFT));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView phone = login.findViewById(R.id.phone_number_et), code = login.findViewById(R.id.code_et);
        TimeButton send = login.findViewById(R.id.send_btn);

        // Seven digits are too few, so the send click must toast a format error.
        phone.setText("138 0013");
        send.performClick();
        assertEquals("手机号格式不正确", toast());

        phone.setText("138 0013 8000");
        send.performClick();
        // The countdown text is checked right after the click, before any clock time has passed.
        assertEquals("60s", send.getText().toString());
        Screens.until("code issued", () -> StubServer.verifyCode("13800138000") != null);
        Screens.until("sent toast", () -> login.getString(R.string.login_phone_code_success_tips).equals(toast()));
        // After 30 s of looper time the button reads 30s; 31 s more, 61 s in all, passes the 60 s
        // count, and the button offers a resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("30s", send.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(login.getString(R.string.phone_login_resend_code), send.getText().toString());

        String right = StubServer.verifyCode("13800138000");
        // Any six digits other than the issued code are wrong: 111111 when the issued code is
        // 000000, otherwise 000000.
        code.setText(right.equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.btn_login).performClick();
        Screens.until("wrong code refused", () -> login.getString(R.string.login_phone_code_error).equals(toast()));

        code.setText(right);
        login.findViewById(R.id.btn_login).performClick();
        Screens.until("logged in", () -> UserCenterManager.getInstance().isLoggedIn() && login.isFinishing());
        assertEquals("登录成功", toast());
        Screens.until("drawer unlocked", () -> drawer.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED);
        // The name is taken from the stored user info, so the check holds whatever suffix the
        // server adds to the default nickname.
        String name = UserInfoHolder.getInstance().getUserInfo().getName();
        assertEquals(name, ((TextView) center.findViewById(R.id.user_name)).getText().toString());
        assertTrue(name, name.startsWith("今日最佳网友"));
    }
}
