package com.velbedex.jinri.module.detail;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import com.velbedex.jinri.R;
import org.robolectric.shadows.ShadowDialog;
import com.velbedex.jinri.system.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 26: write a comment after login; it shows at once and reaches the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WriteCommentTest {
    @Before
    public void up() throws Exception {
        Screens.server();
    }

    @After
    public void down() {
        com.velbedex.stubs.server.StubServer.stop();
    }

    @Test
    public void writeComment() {
        Activity detail = Screens.detail("f1104");
        Screens.login(detail, "13800000026");
        Screens.until("post shown", () -> Screens.texts(detail).contains("写评论…"));
        Screens.tap(detail, "写评论…");
        Dialog box = ShadowDialog.getLatestDialog();
        assertNotNull("comment box open", box);
        ((EditText) box.findViewById(R.id.input)).setText("周末一起出去玩");
        box.findViewById(R.id.btn_send).performClick();
        Screens.until("comment shown", () -> Screens.texts(detail).contains("周末一起出去玩"));
        Screens.until("stand-in has it", () -> Screens.get("https://www.app.example/biz_nyg/nyg/comment/getReplyOfCommentList?cid=f1104").contains("周末一起出去玩"));
    }
}
