/*
 * Logs in on a post's detail screen, writes a comment through the input dialog, then writes a
 * reply from a comment's reply screen, checking each on screen and on the stub server. The steps
 * depend on their order: the draft check needs the dialog cancelled and reopened before sending,
 * and the final heading check reads the detail screen left open by the comment step. The server is
 * restarted around each test.
 */
package com.velbedex.jinri.module.detail;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.velbedex.jinri.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Write a comment, then a reply in a comment's replies, after login; shown at once, each under its own heading, at the stand-in, the draft kept, an empty one not sent. */
@RunWith(RobolectricTestRunner.class)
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
        Activity detail = Screens.detail("f1101");
        Screens.login(detail, "13800000026");
        Screens.until("post shown", () -> Screens.texts(detail).contains("写评论…"));
        Dialog box = open(detail);
        // With an empty input, sending must leave the dialog open, which shows that nothing was
        // posted.
        Screens.click(box.findViewById(R.id.btn_send));
        assertTrue("empty comment stays in the box", box.isShowing());
        ((EditText) box.findViewById(R.id.input)).setText("周末一起出去玩");
        // Cancelling instead of sending keeps the typed text, and idling the main looper lets the
        // dismiss finish before the box is opened again.
        box.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        box = open(detail);
        assertEquals("draft kept", "周末一起出去玩", ((EditText) box.findViewById(R.id.input)).getText().toString());
        box.findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the main thread shows the local comment at once
        Screens.until("comment shown", () -> Screens.texts(detail).contains("周末一起出去玩"));
        // Polls the server's comment list for this post until the text arrives, since the request
        // can complete after the screen already shows it.
        Screens.until("stand-in has it", () -> comments().contains("周末一起出去玩"));

        Screens.scrollTo(detail, -1);
        Screens.tap(detail, "小满：哈哈谢谢");
        Activity replies = Screens.next();
        Screens.until("replies shown", () -> Screens.texts(replies).contains("哈哈谢谢"));
        // Taps the reply action inside the row of the seeded reply, so the new reply is addressed
        // to that reply's author.
        Screens.tap(Screens.row(replies, "哈哈谢谢", R.id.user_name), "回复");
        box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.input)).setText("好呀");
        box.findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.until("reply shown", () -> Screens.texts(replies).contains("好呀"));
        // Reads the logged-in nickname from the user center, so the headings can be compared
        // without hard-coding it.
        String me = com.velbedex.jinri.module.user.UserCenterManager.getInstance().getRawUserInfo().nick_name;
        // A reply heading joins the writer's nickname, the reply word and the other author's
        // nickname with spaces, while a top-level comment shows the writer's nickname alone.
        assertEquals("reply headed by me and the other user", me + " 回复 小满", heading(replies, "好呀"));
        assertEquals("comment headed by me alone", me, heading(detail, "周末一起出去玩"));
        // The reply is looked up under the id of the seeded reply that was answered.
        Screens.until("stand-in has the reply", () -> Screens.get("https://www.app.example/biz_nyg/nyg/comment/getReplyOfReplyList?rid=r1201").contains("好呀"));
    }

    /** The nickname line of the comment row that shows this text. */
    private static String heading(Activity screen, String text) {
        // Screens.row is given the text and the nickname view id, and the nickname view is then
        // looked up inside the row it returns.
        return ((TextView) Screens.row(screen, text, R.id.user_name).findViewById(R.id.user_name)).getText().toString();
    }

    /**
     * Tapping the prompt text opens the box, and the most recent dialog Robolectric recorded is
     * taken to be that box.
     */
    private static Dialog open(Activity detail) {
        Screens.tap(detail, "写评论…");
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue("comment box open", box != null && box.isShowing());
        return box;
    }

    private static String comments() {
        // Returns the server's comment list for this post as raw text, for contains checks.
        return Screens.get("https://www.app.example/biz_nyg/nyg/comment/getReplyOfCommentList?cid=f1101");
    }
}
