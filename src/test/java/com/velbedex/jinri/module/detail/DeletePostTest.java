/*
 * Publishes a post on the stub server for the logged-in user, then finds it in MyPubListActivity
 * and opens its detail from there. It deletes the post from the list row through the confirm
 * dialog. The test checks the success toast, that the row is gone, that the open detail is
 * finishing and that the server no longer returns the post.
 */
package com.velbedex.jinri.module.detail;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.mypub.MyPubListActivity;
import com.velbedex.jinri.module.user.UserCenterManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

/** Delete my own post from my publications: confirm, the stand-in drops it, the list loses it, the open detail closes. */
@RunWith(RobolectricTestRunner.class)
public class DeletePostTest {
    @Before
    public void up() throws Exception {
        Screens.server();
    }

    @After
    public void down() {
        com.velbedex.stubs.server.StubServer.stop();
    }

    @Test
    public void deleteOwnPost() throws Exception {
        Activity detail = Screens.detail("f1101");
        // The login comes first because publishing needs the user id that UserCenterManager then
        // holds.
        Screens.login(detail, "13800000029");
        String uid = UserCenterManager.getInstance().getUserId();
        // Publishes straight to the stub server under that uid, with the title as URL-encoded JSON
        // in the query.
        String posted = Screens.get("http://www.content.example/biz_nyg/nyg/feed/publishFeed?uid=" + uid
                + "&feed_content=" + URLEncoder.encode("{\"title\":\"要删掉的这条\"}", "UTF-8"));
        // The server's answer gives the new post's id, used at the end to ask the server for the
        // post again.
        String feedId = com.alibaba.fastjson.JSON.parseObject(posted).getString("feedId");
        Activity mine = Screens.open(MyPubListActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyPubListActivity.class));
        Screens.until("my post shown", () -> Screens.texts(mine).contains("要删掉的这条"));
        Screens.tap(mine, "要删掉的这条");
        // Opens the detail that the row tap started, kept so the test can check later that the
        // delete closes it.
        Activity open = Screens.next();
        // The delete button is searched for within the row showing this title, so no other post's
        // button is hit.
        Screens.click(Screens.row(mine, "要删掉的这条", R.id.delete).findViewById(R.id.delete));
        // The delete tap opens a confirm dialog, and it is the latest dialog shown.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(ask.getWindow().getDecorView()).contains("确定删除发表的内容?"));
        // The positive button confirms; only after it is the delete request sent.
        Screens.click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        Screens.until("deleted", () -> ShadowToast.getLatestToast() != null
                && Screens.texts(ShadowToast.getLatestToast().getView()).contains("删除成功"));
        Screens.until("gone from list", () -> !Screens.texts(mine).contains("要删掉的这条"));
        assertTrue("open detail closed", open.isFinishing());
        // Asks the server for the deleted id; the answer must no longer hold the title.
        assertFalse(Screens.get("https://www.server.example/biz_nyg/nyg/getFeedIdsContent?feed_id=" + feedId).contains("要删掉的这条"));
    }
}
