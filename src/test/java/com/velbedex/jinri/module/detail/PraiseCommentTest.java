package com.velbedex.jinri.module.detail;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TextView;

import com.velbedex.jinri.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 27: praise a comment; its count goes up on screen and at the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PraiseCommentTest {
    @Before
    public void up() throws Exception {
        Screens.server();
    }

    @After
    public void down() {
        com.velbedex.stubs.server.StubServer.stop();
    }

    @Test
    public void praiseComment() {
        Activity detail = Screens.detail("f1101");
        Screens.login(detail, "13800000027");
        Screens.until("comments shown", () -> Screens.texts(detail).contains("风大也挡不住好看"));
        Screens.click(Screens.row(detail, "风大也挡不住好看", R.id.praise_icon).findViewById(R.id.praise_icon));
        Screens.until("count 3", () -> "3".contentEquals(((TextView) Screens.row(detail, "风大也挡不住好看", R.id.praise_count).findViewById(R.id.praise_count)).getText()));
        Screens.until("stand-in count 3", () -> Screens.get("https://www.app.example/biz_nyg/nyg/comment/getReplyOfCommentList?cid=f1101").contains("\"praiseCount\":\"3\""));
    }
}
