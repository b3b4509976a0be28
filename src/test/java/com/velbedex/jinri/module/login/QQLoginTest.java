/*
 * Clicks the QQ icon on the login screen twice. Without QQ installed, the click must toast a
 * failure and leave the user logged out with the screen still open. After ShareSheetTest.install
 * registers com.tencent.mobileqq, the same click must log in and finish the screen. The logged-in
 * user's name must be built from the first four characters of its uin, and its avatar URL must
 * contain the uin.
 */
package com.velbedex.jinri.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.login.activity.LoginActivity;
import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.module.login.model.UserInfo;
import com.velbedex.jinri.module.share.ShareSheetTest;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** QQ login from the login screen's icon: without QQ the code's "not installed" answer, with QQ the QQ user logs in. */
@RunWith(RobolectricTestRunner.class)
public class QQLoginTest {
    @After public void down() { StubServer.stop(); }

    @Test
    public void qqIconLogsInWithTheQqUser() throws Exception {
        Screens.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View icon = login.findViewById(R.id.qq_sso);
        assertEquals(View.VISIBLE, icon.getVisibility());
        Screens.click(icon);
        assertEquals("登录失败\n请重试", PhoneLoginTest.toast());
        assertFalse(login.isFinishing());
        assertFalse(UserCenterManager.getInstance().isLoggedIn());

        // The same login screen is reused, so the failed first attempt must not have finished it.
        ShareSheetTest.install("com.tencent.mobileqq", true);
        Screens.click(icon);
        Screens.until("logged in", () -> UserCenterManager.getInstance().isLoggedIn() && login.isFinishing());
        UserInfo user = UserInfoHolder.getInstance().getUserInfo();
        // For a uin such as 12345678, the expected name is QQ用户1234; substring(0, 4) needs a uin
        // of at least four characters.
        assertEquals("QQ用户" + user.getUin().substring(0, 4), user.getName());
        assertTrue(user.getHeadurl(), user.getHeadurl().contains(user.getUin()));
    }
}
