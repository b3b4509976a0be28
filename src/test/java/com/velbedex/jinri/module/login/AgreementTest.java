/*
 * Logs in by phone with a real code from StubServer but with the agreement box unticked, and
 * expects a refusal toast and no login. It then taps the privacy link, checks the H5Activity
 * intent and the title of the page served at that URL, ticks the box and logs in. The box is
 * toggled by clicking, so the test relies on it starting ticked: the first click unticks it and
 * the second ticks it again.
 */
package com.velbedex.jinri.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.h5.H5Activity;
import com.velbedex.jinri.module.login.activity.LoginActivity;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Login is blocked until the agreement is ticked; the privacy link opens its page. */
@RunWith(RobolectricTestRunner.class)
public class AgreementTest {
    @After public void down() { StubServer.stop(); }

    @Test
    public void loginBlockedUntilAgreementTickedAndPrivacyLinkOpensPage() throws Exception {
        Screens.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Logged out so that isLoggedIn starts false and the final wait proves that this run
        // logged in.
        Screens.logout();
        ((TextView) login.findViewById(R.id.phone_number_et)).setText("139 0013 9039");
        login.findViewById(R.id.send_btn).performClick();
        // The send toast shows the code was issued; verifyCode then looks it up by the number
        // without spaces.
        Screens.until("code sent", () -> "验证码已发送".equals(PhoneLoginTest.toast()));
        ((TextView) login.findViewById(R.id.code_et)).setText(StubServer.verifyCode("13900139039"));

        login.findViewById(R.id.login_allow_box).performClick();
        login.findViewById(R.id.btn_login).performClick();
        Screens.until("refused", () -> "请同意用户协议和隐私协议".equals(PhoneLoginTest.toast()));
        assertFalse(UserCenterManager.getInstance().isLoggedIn());

        login.findViewById(R.id.login_allow).performClick();
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.appsite.example/privacy.html", page.getStringExtra("simple_item_url"));
        // The regex keeps the text between the title tags, with (?s) letting .* cross newlines, so
        // the served page itself must carry the privacy title.
        assertEquals("隐私政策", Screens.get(page.getStringExtra("simple_item_url")).replaceAll("(?s).*<title>(.*?)</title>.*", "$1"));

        login.findViewById(R.id.login_allow_box).performClick();
        login.findViewById(R.id.btn_login).performClick();
        // Waiting on both conditions shows that the screen closed after logging in, not just that
        // a session exists.
        Screens.until("logged in", () -> UserCenterManager.getInstance().isLoggedIn() && login.isFinishing());
    }
}
