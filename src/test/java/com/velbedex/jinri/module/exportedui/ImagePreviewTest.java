package com.velbedex.jinri.module.exportedui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.exportedui.view.TouchImagePreviewView;
import com.velbedex.jinri.module.feed.model.RawFeedItem;
import com.velbedex.jinri.module.feed.model.RawRichMedia;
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

import java.time.Duration;
import java.util.ArrayList;

/** Job 16: a picture tapped in a post opens the full-screen gallery at it; swipe on; back closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImagePreviewTest {
    @Before public void up() throws Exception { StubServer.start(80, 443); }
    @After public void down() { StubServer.stop(); }

    /** The intent BaseFeedListPresenter.onImageClick builds for the post with p1.png and p2.png. */
    static Intent galleryIntent(int index) {
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<RawRichMedia> media = new ArrayList<>();
        for (String f : new String[]{"p1.png", "p2.png"}) {
            urls.add(StubServer.mediaBase() + f);
            RawRichMedia m = new RawRichMedia();
            m.file = f;
            m.domain = StubServer.mediaBase();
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
        intent.putStringArrayListExtra("com.velbedex.jinri.view_image", urls);
        intent.putStringArrayListExtra("com.velbedex.jinri.view_orig_image", urls);
        intent.putStringArrayListExtra("com.velbedex.jinri.view_compress_image", urls);
        intent.putStringArrayListExtra("com.velbedex.jinri.view_gif_image", new ArrayList<String>());
        intent.putExtra("simple_item_key", (android.os.Parcelable) feed).putExtra("com.velbedex.jinri.detail", (android.os.Parcelable) title)
                .putExtra("com.velbedex_detail_chlid", "tl_hot").putExtra("com.velbedex.jinri.newsdetail", "")
                .putExtra("com.velbedex_list_item", "0").putExtra("start_image_url", urls.get(index))
                .putParcelableArrayListExtra("feed_media_list", media).putExtra("index", index);
        return intent;
    }

    /** The bitmap on the page the gallery currently shows, once loaded. */
    static Bitmap shown(BaseImagePreViewActivity a) {
        for (int i = 0; i < 300; i++) {
            TouchImagePreviewView v = a.getCurrentPreviewView();
            if (v != null && v.getImageBitmap() != null) return v.getImageBitmap();
            idle();
        }
        return null;
    }

    /** The seed's colour, allowing for drawing differences of a few steps per channel. */
    static boolean near(int rgb, int pixel) {
        for (int s = 0; s < 24; s += 8) if (Math.abs((rgb >> s & 255) - (pixel >> s & 255)) > 8) return false;
        return true;
    }

    static void idle() {
        try { Thread.sleep(20); } catch (InterruptedException e) { }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void galleryOpensAtTappedPictureSwipesAndCloses() {
        ImagePreviewActivity a = Robolectric.buildActivity(ImagePreviewActivity.class, galleryIntent(1)).setup().get();
        ViewPager pager = a.findViewById(R.id.image_detail_viewpager);
        assertEquals(1, pager.getCurrentItem());
        Bitmap b = shown(a);
        assertNotNull("p2 shown", b);
        assertTrue("p2 is portrait", b.getWidth() < b.getHeight());
        assertTrue(near(0xe76f51, b.getPixel(5, 5)));
        TouchImagePreviewView second = a.getCurrentPreviewView();
        pager.setCurrentItem(0);
        for (int i = 0; i < 100 && a.getCurrentPreviewView() == second; i++) idle();
        Bitmap first = shown(a);
        assertTrue("p1 is landscape", first.getWidth() > first.getHeight());
        assertTrue(near(0x2a9d8f, first.getPixel(5, 5)));
        a.onBackPressed();
        for (int i = 0; i < 20; i++) idle();
        assertTrue(a.isFinishing());
    }
}
