/*
 * Drives the article editor end to end under Robolectric with a paused main looper. Two pictures
 * are added to the media store, StubServer is started, a user is logged in, and the editor is
 * opened on those two paths. Publishing is confirmed first by the toast, then by the feed timeline
 * fetched over HTTP: its first title must be the post, and its first .jpg picture must download. A
 * second, empty editor must have publish disabled. The server is then stopped, and the failed
 * post's text must be kept in PubArticleDbManager under the logged-in uin.
 */
package com.velbedex.jinri.module.pubarticle;

import static com.velbedex.jinri.module.pubarticle.PubFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.module.pubarticle.db.PubArticleDbManager;
import com.velbedex.jinri.module.pubarticle.intent.PublishArticleIntent;
import com.velbedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Text with two picked pictures is published (pictures uploaded, the post first in the stand-in's timeline); empty text is refused; a failed publish is kept. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PublishArticleTest {
    @After
    public void closeScreens() {
        // Runs after each test, even a failed one, so screens opened through PubFlow are closed
        // before the next test.
        PubFlow.closeAll();
    }

    @Test
    public void publishesTextWithPicturesAndKeepsFailedDraft() throws Exception {
        PubFlow.mediaStore();
        String a = PubFlow.addPicture("Camera", "a", 0xff2050a0);
        String b = PubFlow.addPicture("Camera", "b", 0xffa02050);
        Screens.server();
        try {
            PubFlow.login();
            PublishArticleActivity editor = PubFlow.open(PublishArticleActivity.class, PublishArticleIntent.createFromPaths(RuntimeEnvironment.getApplication(), Arrays.asList(a, b)).getIntent());
            // The attachment fragment must hold one photo per path passed in the intent, here two.
            assertEquals(2, ((PhotoAttachmentFragment) editor.getFragmentManager().findFragmentById(R.id.pic_attach_fg)).getPhotos().size());
            ((TextView) editor.findViewById(R.id.content_edt)).setText("今天的两张图");
            tap(editor.findViewById(R.id.publish_tv));
            String published = RuntimeEnvironment.getApplication().getString(R.string.pub_article_success);
            // The assertion message is the toast text read at that moment, so a failure shows what
            // was shown instead of the success string plus its trailing '|'.
            assertTrue(PubFlow.toast(), PubFlow.waitFor(() -> (published + "|").equals(PubFlow.toast())));

            String timeline;
            try (InputStream in = new URL("http://www.feeds.example/biz_nyg/nyg/getFeedTimeLine?channel=tl_hot").openStream()) {
                // The \A delimiter makes next() return the whole response as a single token.
                timeline = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
            // Only the first title match is checked, so the new post must appear before every
            // other item in the response.
            Matcher first = Pattern.compile("\"title\":\"([^\"]*)\"").matcher(timeline);
            assertTrue(first.find());
            assertEquals("the post heads the timeline", "今天的两张图", first.group(1));
            // Takes the first domain/file pair whose file ends in .jpg; the picture URL is the
            // domain and file joined with nothing between them.
            Matcher pic = Pattern.compile("\"domain\":\"([^\"]+)\",\"file\":\"([^\"]+\\.jpg)\"").matcher(timeline);
            assertTrue(pic.find());
            try (InputStream in = new URL(pic.group(1) + pic.group(2)).openStream()) {
                assertEquals(0xff, in.read()); // the uploaded JPEG is served back
            }

            PublishArticleActivity again = PubFlow.open(PublishArticleActivity.class, null);
            assertFalse("empty text is refused", again.findViewById(R.id.publish_tv).isEnabled());
            ((TextView) again.findViewById(R.id.content_edt)).setText("没发出去");
            // Stopping the server before the tap makes this second publish fail.
            StubServer.stop();
            tap(again.findViewById(R.id.publish_tv));
            String uin = UserInfoHolder.getInstance().getUserInfo().getUin();
            // First waits until any text draft is stored, then lets 3000 ms pass before the exact
            // text is read under the uin taken above.
            assertTrue(PubFlow.waitFor(() -> !PubArticleDbManager.getInstance().loadInfo().mTextMap.isEmpty()));
            PubFlow.idle(3000);
            assertEquals("没发出去", PubArticleDbManager.getInstance().loadInfo().getTextPicWeibo(uin).mText);
        } finally {
            // Stops the server on every way out of the try, including an assertion failure before
            // the earlier stop.
            StubServer.stop();
        }
    }
}
