/*
 * Seeds the server with 20 new users who follow one account, then opens that account's page from a
 * post and taps its fans count. The list that opens must fill a first page of rows with follow
 * buttons, and a tap on the footer must load the rest. Both counts checked below follow from the
 * seeded data: the page must show 22 fans, and the second page adds exactly 2 rows.
 */
package com.velbedex.jinri.module.subscribe;

import static org.junit.Assert.*;

import android.app.Activity;

import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.exportedui.recyclerview.PullRefreshRecyclerView;
import com.velbedex.jinri.module.subscribe.view.SubscribeTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

/** The fans count on a user page opens the fans list, paged, each row with its follow button. */
@RunWith(RobolectricTestRunner.class)
public class FollowListTest {
    @Before
    public void up() throws Exception {
        Screens.server();
    }

    @After
    public void down() {
        com.velbedex.stubs.server.StubServer.stop();
    }

    @Test
    public void fansCountOpensPagedList() throws Exception {
        for (int i = 1; i <= 20; i++) {
            // Each round creates a user with openId fanN and a URL-encoded JSON nick name, then
            // reads the new userId from the JSON reply.
            String fan = com.alibaba.fastjson.JSON.parseObject(Screens.get("https://www.service.example/biz_nyg/nyg/user/getUserLoginInfo?openId=fan"
                    + i + "&user_info=" + URLEncoder.encode("{\"nick_name\":\"粉丝" + i + "\"}", "UTF-8"))).getString("userId");
            // The new user follows the account whose page is opened below.
            Screens.get("http://www.service.example/biz_nyg/nyg/follow?uid=" + fan + "&follow=u1002");
        }
        Activity detail = Screens.detail("f1101");
        Screens.until("post shown", () -> Screens.texts(detail).contains("第二张最好看"));
        // The author's name is at the top of the post, so the list is scrolled to position 0
        // before tapping it.
        Screens.scrollTo(detail, 0);
        Screens.tap(detail, "小满");
        Activity user = Screens.next();
        // 20 seeded fans and an expected count of 22 mean the test takes 2 fans to be there
        // already.
        Screens.until("counts shown", () -> Screens.texts(user).contains("粉丝 22"));
        Screens.tap(user, "粉丝 22");
        Activity fans = Screens.next();
        Screens.until("fans shown", () -> Screens.texts(fans).contains("粉丝"));
        PullRefreshRecyclerView list = Screens.first(fans.getWindow().getDecorView(), PullRefreshRecyclerView.class);
        // At least 20 rows count as a full first page; the exact number is kept in page1 for the
        // next-page check.
        Screens.until("page 1", () -> list.getAdapter().getItemCount() >= 20);
        int page1 = list.getAdapter().getItemCount();
        assertTrue("rows carry follow buttons", Screens.first(fans.getWindow().getDecorView(), SubscribeTextView.class) != null);
        // Scrolling to the end brings the footer into view before it is clicked.
        Screens.scrollTo(fans, -1);
        Screens.click(list.getFootView());
        // With 22 fans in all, the second page must add exactly the 2 rows left over.
        Screens.until("page 2", () -> list.getAdapter().getItemCount() == page1 + 2);
    }
}
