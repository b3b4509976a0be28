/*
 * Opens a user's page from that user's comment on a post, opens the page's menu, and checks the
 * block flow: a confirmation dialog naming the user, then a success toast. userMenu is static so
 * ReportTest reuses it to reach the same menu.
 */
package com.velbedex.jinri.module.subscribe;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Block on a user page asks first, then says blocked. */
@RunWith(RobolectricTestRunner.class)
public class BlockTest {
    @Before
    public void up() throws Exception {
        // Each test gets its own server, which down() stops.
        Screens.server();
    }

    @After
    public void down() {
        com.velbedex.stubs.server.StubServer.stop();
    }

    @Test
    public void blockAsksThenSaysBlocked() {
        Screens.tap(userMenu(), "加入黑名单");
        Dialog ask = ShadowDialog.getLatestDialog();
        // The confirmation text must name the user before anything is sent.
        assertTrue(Screens.texts(ask.getWindow().getDecorView()).contains("拉黑后，你将不再收到用户”阿梨“发布的内容等"));
        // Only the positive button blocks; the toast is checked right after the click.
        Screens.click(((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(Screens.texts(ShadowToast.getLatestToast().getView()).contains("拉黑成功"));
    }

    /** Opens 阿梨's page from her comment on a post, then the page's menu. */
    static View userMenu() {
        Activity detail = Screens.detail("f1101");
        // The commenter's name is tappable only after the comments load, so the test waits for a
        // known comment first.
        Screens.until("comments shown", () -> Screens.texts(detail).contains("第二张最好看"));
        Screens.tap(detail, "阿梨");
        Activity user = Screens.next();
        // The menu button is waited on until it is enabled, which the test takes as the page
        // having loaded.
        Screens.until("user loaded", () -> user.findViewById(R.id.share_btn).isEnabled());
        Screens.click(user.findViewById(R.id.share_btn));
        // The menu is whatever dialog showed last; callers look up its rows by label in this decor
        // view.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}
