/*
 * Sets up MainActivity, then hands it router links through newIntent, as happens when a link
 * arrives while the app is running. A link with a known feed id must start the post's detail,
 * which then shows the post and its comment. A link with an unknown id must show a network-error
 * toast.
 */
package com.velbedex.jinri.module.detail;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.velbedex.jinri.module.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A router link handed to the main screen opens that post; a bad id says network error. */
@RunWith(RobolectricTestRunner.class)
public class RouterLinkTest {
    @Before
    public void up() throws Exception {
        Screens.server();
    }

    @After
    public void down() {
        com.velbedex.stubs.server.StubServer.stop();
    }

    @Test
    public void linkOpensPost() {
        // setup() runs the main screen to resumed before any link arrives.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        main.newIntent(link("f1102")); // the app is running when the link comes
        // The link is handled asynchronously, so this waits until some activity start has been
        // requested before next() reads it.
        Screens.until("detail asked for", () -> org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity detail = Screens.next();
        Screens.until("comment shown", () -> Screens.texts(detail).contains("聪明的猫"));
        // Row 0 of the detail shows the post's own text.
        assertTrue(Screens.texts(Screens.scrollTo(detail, 0)).contains("这只猫会自己开门"));
        // An id the stub server does not know; the app answers it with the error toast rather than
        // a screen.
        main.newIntent(link("nope"));
        Screens.until("error toast", () -> ShadowToast.getLatestToast() != null
                && Screens.texts(ShadowToast.getLatestToast().getView()).contains("网络错误"));
    }

    /**
     * Builds an ACTION_VIEW intent for the app's router scheme with the feed id placed unencoded
     * in the query.
     */
    private static Intent link(String feedId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("jinrizuijia://router?cgi=getFeedIdsContent&feedId=" + feedId));
    }
}
