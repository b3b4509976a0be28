/*
 * Opens the full-screen image gallery with the intent the feed builds for a two-picture post,
 * waits for each page's bitmap, and checks shape, colour, pinch zoom, paging, back and the result
 * returned. The second test publishes a post of ten pictures and a video to the stub server and
 * opens the gallery by tapping it in the main feed. Helpers build the intent, poll for the current
 * bitmap, synthesise a two-finger pinch and compare colours within a tolerance. The stub server is
 * started fresh for each test.
 */
package com.velbedex.jinri.module.exportedui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.view.ViewPager;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.detail.Screens;
import com.velbedex.jinri.module.exportedui.view.GalleryPhotoPositon;
import com.velbedex.jinri.module.exportedui.view.TouchImagePreviewView;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.model.RawRichMedia;
import com.velbedex.jinri.module.feed.view.cell.RichMediaView;
import com.velbedex.jinri.module.main.MainActivity;
import com.velbedex.jinri.module.pojo.Item;
import com.velbedex.jinri.system.Application;
import com.velbedex.stubs.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;

/** A picture tapped in a post opens the full-screen gallery at it; swipe on; back closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImagePreviewTest {
    @Before public void up() throws Exception { Screens.server(); }
    @After public void down() { StubServer.stop(); }

    /** The intent BaseFeedListPresenter.onImageClick builds for the post with p1.png and p2.png. */
    static Intent galleryIntent(int index) {
        // The three lists are filled in step, so entry i of each describes the same picture.
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<RawRichMedia> media = new ArrayList<>();
        ArrayList<GalleryPhotoPositon> thumbnails = new ArrayList<>();
        for (String f : new String[]{"p1.png", "p2.png"}) {
            GalleryPhotoPositon p = new GalleryPhotoPositon();
            // Thumbnails sit side by side as 100-pixel squares at y 200, with p1 at x 20 and p2 at
            // x 20 + 110 = 130.
            p.posX = 20 + 110 * thumbnails.size();
            p.posY = 200;
            p.width = p.height = 100;
            thumbnails.add(p);
            urls.add(StubServer.mediaBase() + f);
            RawRichMedia m = new RawRichMedia();
            m.file = f;
            m.domain = StubServer.mediaBase();
            // p1 is declared 480 by 320 (landscape) and p2 320 by 480 (portrait), matching the
            // shape checks in the test.
            m.width = f.equals("p1.png") ? "480" : "320";
            m.height = f.equals("p1.png") ? "320" : "480";
            media.add(m);
        }
        RawFeedItem feed = new RawFeedItem();
        feed.feedId = "f1101";
        Item title = new Item();
        title.id = "1";
        title.title = "";
        Intent intent = new Intent(Application.getInstance(), ImagePreviewActivity.class);
        // The same URL list serves as the normal, original and compressed images, and the gif list
        // is empty.
        intent.putStringArrayListExtra("com.velbedex.jinri.view_image", urls);
        intent.putStringArrayListExtra("com.velbedex.jinri.view_orig_image", urls);
        intent.putStringArrayListExtra("com.velbedex.jinri.view_compress_image", urls);
        intent.putStringArrayListExtra("com.velbedex.jinri.view_gif_image", new ArrayList<String>());
        intent.putExtra("simple_item_key", (android.os.Parcelable) feed).putExtra("com.velbedex.jinri.detail", (android.os.Parcelable) title)
                .putExtra("com.velbedex_detail_chlid", "tl_hot").putExtra("com.velbedex.jinri.newsdetail", "")
                .putExtra("com.velbedex_list_item", "0").putExtra("start_image_url", urls.get(index))
                .putParcelableArrayListExtra("feed_media_list", media).putExtra("index", index)
                .putExtra("list_item_photo_position", thumbnails);
        return intent;
    }

    /** The bitmap on the page the gallery currently shows, once loaded. */
    static Bitmap shown(BaseImagePreViewActivity a) {
        // Polls up to 300 idle rounds for the current page's view to hold a bitmap, and returns
        // null if one never appears.
        for (int i = 0; i < 300; i++) {
            TouchImagePreviewView v = a.getCurrentPreviewView();
            if (v != null && v.getImageBitmap() != null) return v.getImageBitmap();
            idle();
        }
        return null;
    }

    /** Two fingers spread apart over the picture. */
    static void pinchOut(View v) {
        // Both fingers start 40 px apart, centred on the view's horizontal middle and on one line
        // at half its height.
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f, c = v.getWidth() / 2f;
        v.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, c - 20, c + 20, y, 1));
        // The second finger's pointer index is packed into the action with
        // ACTION_POINTER_INDEX_SHIFT, so this POINTER_DOWN is reported for pointer 1.
        v.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c - 20, c + 20, y, 2));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 20 ms apart push each finger 10 px further out per step. After step 10
            // they sit at c-120 and c+120, 240 px apart, six times the starting gap.
            v.dispatchTouchEvent(touch(t, t + 10 + i * 20, MotionEvent.ACTION_MOVE, c - 20 - i * 10, c + 20 + i * 10, y, 2));
        }
        // The second finger lifts at the final spread and then the first, so the gesture closes
        // the way a real pinch does.
        v.dispatchTouchEvent(touch(t, t + 240, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c - 120, c + 120, y, 2));
        v.dispatchTouchEvent(touch(t, t + 250, MotionEvent.ACTION_UP, c - 120, c + 120, y, 1));
        idle();
    }

    /**
     * Builds an event with count pointers whose ids are their indexes. Pointer 0 is at x0 and
     * pointer 1 at x1, all at height y with pressure and size 1.
     */
    private static MotionEvent touch(long down, long at, int action, float x0, float x1, float y, int count) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The trailing arguments give no meta or button state, a precision of 1 on both axes, and
        // zero device id, edge flags, source and flags.
        return MotionEvent.obtain(down, at, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The seed's colour, allowing for drawing differences of a few steps per channel. */
    static boolean near(int rgb, int pixel) {
        // Compares the blue, green and red bytes (shifts 0, 8 and 16) and ignores alpha, each
        // within 8. For example, 0xe76f51 against 0xe56d58 differs by 2, 2 and 7, so it passes.
        for (int s = 0; s < 24; s += 8) if (Math.abs((rgb >> s & 255) - (pixel >> s & 255)) > 8) return false;
        return true;
    }

    static void idle() {
        // A short real sleep lets background loading make progress, then 50 ms of main-looper time
        // delivers what it posted.
        try { Thread.sleep(20); } catch (InterruptedException e) { }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void galleryOpensAtTappedPictureSwipesAndCloses() {
        ImagePreviewActivity a = Robolectric.buildActivity(ImagePreviewActivity.class, galleryIntent(1)).setup().get();
        ViewPager pager = a.findViewById(R.id.image_detail_viewpager);
        // Index 1 in the intent must open the pager on its second page, p2.
        assertEquals(1, pager.getCurrentItem());
        Bitmap b = shown(a);
        assertNotNull("p2 shown", b);
        assertTrue("p2 is portrait", b.getWidth() < b.getHeight());
        assertTrue(near(0xe76f51, b.getPixel(5, 5)));
        TouchImagePreviewView second = a.getCurrentPreviewView();
        // The view starts at its minimum scale, and only the pinch below should move it off that
        // scale.
        assertTrue(second.isAtMinScale());
        pinchOut(second);
        assertFalse("pinch zooms in", second.isAtMinScale());

        pager.setCurrentItem(0);
        // Waits up to 100 rounds for the pager to replace the current preview view, so that the
        // bitmap read next belongs to page 0.
        for (int i = 0; i < 100 && a.getCurrentPreviewView() == second; i++) idle();
        Bitmap first = shown(a);
        assertTrue("p1 is landscape", first.getWidth() > first.getHeight());
        assertTrue(near(0x2a9d8f, first.getPixel(5, 5)));
        // Back is sent as a down and up key pair, and the idle rounds after it let the close
        // complete.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        for (int i = 0; i < 20; i++) idle();
        assertTrue(a.isFinishing());
        // A missing extra would read as the default -1, which distinguishes it from page 0.
        assertEquals("the caller learns the picture it closed on", 0,
                shadowOf(a).getResultIntent().getIntExtra("watich_image_index_back", -1));
    }

    /** Past the ninth medium nothing is shown; a video there is left out of the gallery too. */
    @Test
    public void tapInPostWithVideoPastNinthOpensGallery() throws Exception {
        StringBuilder media = new StringBuilder();
        // Ten picture objects each end in a comma, and the video object closes the list, so the
        // JSON array stays valid.
        for (int i = 0; i < 10; i++) media.append("{\"type\":\"picture\",\"file\":\"p1.png\",\"width\":\"480\",\"height\":\"320\"},");
        media.append("{\"type\":\"video\",\"file\":\"v1.mp4\",\"head_img\":\"v1.png\"}");
        // Publishes straight to the stub server's local HTTP port as uid u1003, with the post JSON
        // URL-encoded into a form body.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.httpPort() + "/biz_nyg/nyg/feed/publishFeed").openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(("uid=u1003&feed_content=" + URLEncoder.encode("{\"title\":\"十张图和一段视频\",\"content\":[" + media + "]}", "UTF-8")).getBytes("UTF-8"));
        }
        // Status 200 confirms the post was accepted before the feed is loaded to look for it.
        assertEquals(200, c.getResponseCode());
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Screens.until("post shown", () -> Screens.texts(main).contains("十张图和一段视频"));
        // Clicks the first RichMediaView in the post's image component, which opens the gallery.
        Screens.click(Screens.first(Screens.row(main, "十张图和一段视频", R.id.image_component), RichMediaView.class));
        ImagePreviewActivity a = (ImagePreviewActivity) Screens.next();
        ViewPager pager = a.findViewById(R.id.image_detail_viewpager);
        // The gallery must open at page 0 and hold exactly ten pages, so the video after the
        // pictures is not one of them.
        assertEquals(0, pager.getCurrentItem());
        assertEquals("the ten pictures", 10, pager.getAdapter().getCount());
    }
}
