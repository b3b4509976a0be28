package com.velbedex.jinri.module.detail;

import static org.junit.Assert.*;

import android.app.Activity;
import com.velbedex.jinri.R;
import com.velbedex.jinri.module.login.activity.LoginActivity;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 22: praise and un-praise a post; logged out, the tap opens login and the praise goes through after it. */
@RunWith(RobolectricTestRunner.class)
public class PraisePostTest {
    @Before
    public void up() throws Exception {
        Screens.server();
    }

    @After
    public void down() {
        com.velbedex.stubs.server.StubServer.stop();
    }

    @Test
    public void praiseAfterLoginThenUnpraise() {
        Screens.logout();
        Activity detail = Screens.detail("f1104");
        Screens.until("post shown", () -> Screens.texts(detail).contains("1人赞过"));
        Screens.click(detail.findViewById(R.id.praise));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        Screens.login(detail, "13800000022");
        Screens.until("praise replayed", () -> Screens.texts(detail).contains("2人赞过"));
        assertEquals("2", Screens.post("f1104").praiseCount);
        Screens.click(detail.findViewById(R.id.praise));
        Screens.until("praise taken back", () -> Screens.texts(detail).contains("1人赞过"));
        Screens.until("stand-in count back", () -> "1".equals(Screens.post("f1104").praiseCount));
    }
}
