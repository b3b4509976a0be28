/*
 * Runs the publish entry on the home screen against the stub server. While signed out, the top-bar
 * icon starts login; after PubFlow.login, the same icon shows a chooser whose picture option opens
 * the media picker marked as coming from the tab. With an unsent picture-and-text draft saved, the
 * picture option opens the article editor filled with that draft instead.
 */
package com.velbedex.jinri.module.pubarticle;

import static com.velbedex.jinri.module.pubarticle.PubFlow.next;
import static com.velbedex.jinri.module.pubarticle.PubFlow.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.login.activity.LoginActivity;
import com.velbedex.jinri.module.main.MainActivity;
import com.velbedex.jinri.module.mediasource.MediaPicker;
import com.velbedex.jinri.module.mediasource.view.MediaSourceActivity;
import com.velbedex.jinri.module.pubarticle.db.PubArticleDbManager;
import com.velbedex.jinri.module.pubarticle.pojo.TextPicArticle;
import com.velbedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;

/** The top bar's publish icon asks for login, then offers pictures/video; a failed draft reopens in the editor. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PubEnterTest {
    /**
     * closeAll destroys home, login, picker and editor screens opened through PubFlow.
     */
    @After
    public void closeScreens() {
        PubFlow.closeAll();
    }

    @Test
    public void chooserOpensPickerOrFailedDraft() throws Exception {
        // The server is started before the try, so the finally always stops it, even when an
        // assertion fails.
        Screens.server();
        try {
            // main() marks the channel tip as already dismissed, opens the launch activity and
            // idles 1000 ms.
            MainActivity main = PubFlow.main();
            tap(main.findViewById(R.id.title_right));
            assertNotNull("login first", next(LoginActivity.class));
            // login fills in PubFlow.PHONE, taps send, waits for the server's code and enters it,
            // then waits until the user info is available.
            PubFlow.login();
            // Now signed in, the same icon opens the chooser instead of the login screen.
            tap(main.findViewById(R.id.title_right));
            assertEquals("图片", ((TextView) main.findViewById(R.id.textView_image)).getText().toString());
            assertTrue(main.findViewById(R.id.pub_video).isShown());
            tap(main.findViewById(R.id.pub_image));
            MediaSourceActivity picker = next(MediaSourceActivity.class);
            // The picker's "from" extra marks it as started from the tab.
            assertEquals(MediaPicker.FROM_TAB, picker.getIntent().getStringExtra("from"));

            // toBlocking().first() waits for the draft to be saved, so the next tap already sees
            // it.
            PubArticleDbManager.getInstance().saveItemAsync(new TextPicArticle("没发出去的草稿", new ArrayList<String>())).toBlocking().first();
            tap(main.findViewById(R.id.title_right));
            // With a saved draft present, the picture option opens the editor rather than the
            // picker.
            tap(main.findViewById(R.id.pub_image));
            PublishArticleActivity editor = next(PublishArticleActivity.class);
            // The editor's text field holds the draft's text.
            assertEquals("没发出去的草稿", ((TextView) editor.findViewById(R.id.content_edt)).getText().toString());
        } finally {
            // Stopping the server here keeps it from carrying over into the next test.
            StubServer.stop();
        }
    }
}
