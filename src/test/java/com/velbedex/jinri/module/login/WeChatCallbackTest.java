/*
 * Drives a share from a post's detail screen to WeChat friends and back. The stub backend starts,
 * WeChat's package is marked installed, the detail screen for f1101 opens, and picking the friends
 * entry in the share sheet launches WXEntryActivity. The intent WeChat answers with is then opened
 * in WXEntryActivity. The test checks both the share_success toast and the single ShareTypeBinding
 * posted on RxBus.
 */
package com.velbedex.jinri.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velbedex.jinri.R;
import com.velbedex.jinri.common.rx.RxBus;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.share.ShareSheetTest;
import com.velbedex.jinri.module.share.model.ShareTypeBinding;
import com.velbedex.jinri.wxapi.WXEntryActivity;
import com.velbedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A post shared to WeChat friends; WeChat's answer comes back to WXEntryActivity and shows 分享成功. */
@RunWith(RobolectricTestRunner.class)
public class WeChatCallbackTest {
    /**
     * Stops the stub server after each test, so the next test's Screens.server() starts a fresh
     * one.
     */
    @After public void down() { StubServer.stop(); }

    @Test
    public void postSharedToWeChatShowsSuccessAndPostsShareEvent() throws Exception {
        Screens.server();
        final List<ShareTypeBinding> events = new ArrayList<>();
        // Subscribes before the share starts, so the event posted while the answer is handled is
        // caught; the list must end with exactly one entry.
        RxBus.getInstance().toObservable(ShareTypeBinding.class).subscribe(events::add);
        ShareSheetTest.install("com.tencent.mm", true);
        Activity detail = Screens.detail("f1101");
        ShareSheetTest.pick(ShareSheetTest.sheet(detail), "微信好友");
        assertTrue(Screens.next() instanceof WXEntryActivity);

        // Screens.next() has already taken the launch of WXEntryActivity; the next started
        // activity on the application is WeChat's answer, addressed back to WXEntryActivity.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // The transaction starting with "webpage" ties this answer to a web-page share request.
        assertTrue(answer.getStringExtra("_wxapi_baseresp_transaction").startsWith("webpage"));
        Screens.open(WXEntryActivity.class, answer);
        // Polls, because the answer is handled after the activity opens rather than at once.
        Screens.until("success toast", () -> detail.getString(R.string.share_success).equals(ShareSheetTest.toast()));
        assertEquals(1, events.size());
        assertEquals(1, events.get(0).type);
        assertEquals(1, events.get(0).eventType);
    }
}
