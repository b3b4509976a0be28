package com.velbedex.jinri.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.login.activity.LoginActivity;
import com.velbedex.jinri.module.login.manager.LoginManager;
import com.velbedex.jinri.module.login.model.UserInfo;
import com.velbedex.jinri.module.login.strategy.LoginStrategy;
import com.velbedex.jinri.module.login.strategy.WeixinLoginPresenter;
import com.velbedex.jinri.module.user.UserCenterManager;
import com.velbedex.jinri.wxapi.WXEntryActivity;
import com.velbedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Jobs 36/65: WeChat login without the app; the auth result WeChat sends back goes through getWxLogin. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLoginTest {
    @After public void down() { StubServer.stop(); }

    static final WeixinLoginPresenter.WeixinLoginView VIEW = new WeixinLoginPresenter.WeixinLoginView() {
        public void onLoggedIn() { }
        public void onLoginSuccess(UserInfo info) { }
        public void onLoginError(int code, String msg) { }
    };

    @Test
    public void weChatNotInstalledAnswersAndAuthResultReachesGetWxLogin() throws Exception {
        Screens.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, login.findViewById(R.id.wechat_sso).getVisibility());

        LoginManager.getInstance().setProvider(LoginStrategy.createStrategy(3));
        LoginManager.getInstance().login(login, VIEW);
        Activity wx = Screens.next();
        assertTrue(wx instanceof WXEntryActivity);
        assertEquals("对不起，您尚未安装微信客户端", PhoneLoginTest.toast());

        Intent back = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("_wxapi_command_type", 1).putExtra("_wxapi_baseresp_errcode", 0)
                .putExtra("_wxapi_sendauth_resp_token", "wxcode36").putExtra("_wxapi_sendauth_resp_state", "only_get_oauth");
        Robolectric.buildActivity(WXEntryActivity.class, back).create();
        Field info = LoginStrategy.class.getDeclaredField("userInfo");
        info.setAccessible(true);
        Object presenter = LoginManager.getInstance().getProvider();
        String openid = "wx" + Integer.toHexString("wxcode36".hashCode());
        Screens.until("getWxLogin answered", () -> {
            try {
                UserInfo u = (UserInfo) info.get(presenter);
                return u != null && openid.equals(u.getUin());
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        Screens.until("logged in with the WeChat user", () -> UserCenterManager.getInstance().isLoggedIn());
    }
}
