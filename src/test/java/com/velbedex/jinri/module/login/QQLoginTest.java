package com.velbedex.jinri.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.login.activity.LoginActivity;
import com.velbedex.jinri.module.login.manager.LoginManager;
import com.velbedex.jinri.module.login.model.UserInfo;
import com.velbedex.jinri.module.login.strategy.LoginStrategy;
import com.velbedex.jinri.module.user.UserCenterManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 37: QQ login without the QQ app gives the code's "not installed" answer. */
@RunWith(RobolectricTestRunner.class)
public class QQLoginTest {
    @Test
    public void qqLoginWithoutQqSaysNotInstalled() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.qq_sso).getVisibility());
        final List<String> shown = new ArrayList<>();
        LoginManager.getInstance().setProvider(LoginStrategy.createStrategy(2));
        LoginManager.getInstance().login(login, new LoginManager.LoginCallback() {
            public void onLoginSuccess(UserInfo info) { shown.add("success"); }
            public void onLoginError(int code, String msg) { shown.add(PhoneLoginTest.toast()); }
        });
        assertEquals("[对不起，您尚未安装手机QQ]", shown.toString());

        login.findViewById(R.id.qq_sso).performClick();
        assertEquals("登录失败\n请重试", PhoneLoginTest.toast());
        assertFalse(login.isFinishing());
        assertFalse(UserCenterManager.getInstance().isLoggedIn());
    }
}
