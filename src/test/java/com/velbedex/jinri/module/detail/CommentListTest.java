/*
 * Runs the detail screen of post f1101 against the stub server through the Screens helpers, after
 * first seeding 21 replies. The test checks the first page, the end of that page, and a second
 * page loaded from the list's foot view.
 */
package com.velbedex.jinri.module.detail;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velbedex.jinri.module.exportedui.recyclerview.PullRefreshRecyclerView;
import com.velbedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The detail of a post lists its comments from the stand-in, with reply previews, paged. */
@RunWith(RobolectricTestRunner.class)
public class CommentListTest {
    @Before
    public void up() throws Exception {
        Screens.server();
    }

    @After
    public void down() {
        StubServer.stop();
    }

    @Test
    public void detailShowsPostCommentsAndNextPage() {
        // The 21 comments are published on f1101 before the screen opens, so the first page answer
        // already holds them, with c21 as the newest.
        for (int i = 1; i <= 21; i++) {
            Screens.get("https://www.service.example/biz_nyg/nyg/comment/publishReplyOfComment?uid=u1003&cid=f1101&content=c" + i);
        }
        Activity detail = Screens.detail("f1101");
        Screens.until("newest comment shown", () -> Screens.texts(detail).contains("c21"));
        assertTrue(Screens.texts(detail).contains("25"));
        // Row 0 is the post itself, which shows its text.
        Screens.scrollTo(detail, 0);
        assertTrue(Screens.texts(detail).contains("傍晚的海边，风很大"));
        // A row of -1 makes scrollTo go to the last row (item count minus one).
        Screens.scrollTo(detail, -1);
        assertFalse("page 1 ends at 20 comments", Screens.texts(detail).contains("第二张最好看"));
        // A click on the list's foot view asks for the next page.
        Screens.click(Screens.first(detail.getWindow().getDecorView(), PullRefreshRecyclerView.class).getFootView());
        // Scrolls to the end again on each poll, because the new page's rows are added below the
        // old ones.
        Screens.until("page 2 shown", () -> Screens.texts(Screens.scrollTo(detail, -1)).contains("风大也挡不住好看"));
        assertTrue("reply preview", Screens.texts(detail).contains("小满：哈哈谢谢"));
    }
}
