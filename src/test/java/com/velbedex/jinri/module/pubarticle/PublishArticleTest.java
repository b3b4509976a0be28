package com.velbedex.jinri.module.pubarticle;

import static com.velbedex.jinri.module.pubarticle.PubFlow.next;
import static com.velbedex.jinri.module.pubarticle.PubFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.login.manager.UserInfoHolder;
import com.velbedex.jinri.module.main.MainActivity;
import com.velbedex.jinri.module.mediasource.view.MediaSourceActivity;
import com.velbedex.jinri.module.pubarticle.db.PubArticleDbManager;
import com.velbedex.stubs.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Jobs 49 and 14: text with two picked pictures is published to the stand-in and heads the hot feed; a failed publish is kept. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PublishArticleTest {
    @Test
    public void publishesTextWithPicturesAndKeepsFailedDraft() throws Exception {
        PubFlow.mediaStore();
        PubFlow.addPicture("Camera", "a", 0xff2050a0);
        PubFlow.addPicture("Camera", "b", 0xffa02050);
        StubServer.start(80, 443);
        try {
            MainActivity main = PubFlow.main();
            tap(main.findViewById(R.id.title_right)); // login first
            PubFlow.login();
            tap(main.findViewById(R.id.title_right));
            tap(main.findViewById(R.id.pub_image));
            MediaSourceActivity picker = next(MediaSourceActivity.class);
            RecyclerView grid = (RecyclerView) picker.findViewById(R.id.media_grid_recyclerView);
            assertTrue(PubFlow.waitFor(() -> grid.getAdapter().getItemCount() == 3));
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1920);
            tap(grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image));
            tap(grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.image));
            tap(picker.findViewById(R.id.media_grid_confirm));
            PublishArticleActivity editor = next(PublishArticleActivity.class);
            assertNotNull("editor opens with the picked media", editor);
            assertEquals(2, ((PhotoAttachmentFragment) editor.getFragmentManager().findFragmentById(R.id.pic_attach_fg)).getPhotos().size());
            ((TextView) editor.findViewById(R.id.content_edt)).setText("今天的两张图");
            tap(editor.findViewById(R.id.publish_tv));
            String published = RuntimeEnvironment.getApplication().getString(R.string.pub_article_success);
            assertTrue(PubFlow.waitFor(() -> (published + "|").equals(PubFlow.toast())));

            String timeline;
            try (InputStream in = new URL("http://www.feeds.example/biz_nyg/nyg/getFeedTimeLine?channel=tl_hot").openStream()) {
                timeline = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
            assertTrue(timeline, timeline.indexOf("今天的两张图") < timeline.indexOf("\"id\"", timeline.indexOf("\"id\"") + 1));
            Matcher pic = Pattern.compile("(http://[^\"]+/files/[^\"]+\\.jpg)").matcher(timeline);
            assertTrue(pic.find());
            try (InputStream in = new URL(pic.group(1)).openStream()) {
                assertEquals(0xff, in.read()); // the uploaded JPEG is served back
            }
            assertTrue(PubFlow.waitFor(() -> PubFlow.texts(main.getWindow().getDecorView()).contains("今天的两张图")));

            PublishArticleActivity again = Robolectric.buildActivity(PublishArticleActivity.class).setup().get();
            assertFalse("empty text is refused", again.findViewById(R.id.publish_tv).isEnabled());
            ((TextView) again.findViewById(R.id.content_edt)).setText("没发出去");
            StubServer.stop();
            tap(again.findViewById(R.id.publish_tv));
            String uin = UserInfoHolder.getInstance().getUserInfo().getUin();
            assertTrue(PubFlow.waitFor(() -> !PubArticleDbManager.getInstance().loadInfo().mTextMap.isEmpty()));
            PubFlow.idle(3000);
            assertEquals("没发出去", PubArticleDbManager.getInstance().loadInfo().getTextPicWeibo(uin).mText);
        } finally {
            StubServer.stop();
        }
    }
}
