/*
 * Tests login through the WeChat icon on the login screen in three rounds against one stub
 * backend. First, an answer carrying errcode -2 shows the cancel toast and leaves the user logged
 * out. Then a plain answer logs in and finishes the screen. Last, with WeChat marked not
 * installed, a tap on a new login screen shows the not-installed toast. askWeChat taps the icon
 * and returns the intent WeChat sends back, which the test opens in WXEntryActivity.
 */
package com.velbedex.jinri.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.login.activity.LoginActivity;
import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.module.share.ShareSheetTest;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.jinri.wxapi.WXEntryActivity;
import com.velbedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WeChat login from the login screen's icon; WeChat's answer comes back to WXEntryActivity and goes through getWxLogin. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
    /**
     * Stops the stub server after each test, so the next test's Screens.server() starts a fresh
     * one.
     */
    @After public void down() { StubServer.stop(); }

    /** Taps the WeChat icon; the app asks WeChat for authorisation and WeChat's answer is returned. */
    static Intent askWeChat(LoginActivity login) {
        Screens.click(login.findViewById(R.id.wechat_sso));
        assertTrue(Screens.next() instanceof WXEntryActivity);
        // Screens.next() has taken the launch of WXEntryActivity, so the next started activity is
        // WeChat's reply; it is checked to target WXEntryActivity before it is returned.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        return answer;
    }

    @Test
    public void cancelledWeChatLoginCanBeTriedAgainAndLogsIn() throws Exception {
        Screens.server();
        ShareSheetTest.install("com.tencent.mm", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The icon is visible here because WeChat was marked installed just above.
        assertEquals(View.VISIBLE, login.findViewById(R.id.wechat_sso).getVisibility());

        // The user cancels in WeChat.
        Screens.open(WXEntryActivity.class, askWeChat(login).putExtra("_wxapi_baseresp_errcode", -2));
        // After the cancel, the test checks the toast and that no login happened, so the second
        // attempt starts from a logged-out state.
        assertEquals("用户取消登录", PhoneLoginTest.toast());
        assertFalse(UserCenterManager.getInstance().isLoggedIn());

        Intent answer = askWeChat(login);
        Screens.open(WXEntryActivity.class, answer);
        // Waits for both the login and the screen finishing, since the user record arrives
        // asynchronously after the answer is handled.
        Screens.until("logged in", () -> UserCenterManager.getInstance().isLoggedIn() && login.isFinishing());
        // The expected uin is "wx" plus the hex of the token string's hashCode; for example, a
        // hashCode of 255 gives "wxff".
        String openid = "wx" + Integer.toHexString(answer.getStringExtra("_wxapi_sendauth_resp_token").hashCode());
        assertEquals(openid, UserInfoHolder.getInstance().getUserInfo().getUin());

        // Marks WeChat absent; a new LoginActivity is built because the first one has finished.
        ShareSheetTest.install("com.tencent.mm", false);
        Screens.click(Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.wechat_sso));
        assertTrue(Screens.next() instanceof WXEntryActivity);
        // The tap still starts WXEntryActivity here; the not-installed toast is what the user
        // sees.
        assertEquals("对不起，您尚未安装微信客户端", PhoneLoginTest.toast());
    }
}
