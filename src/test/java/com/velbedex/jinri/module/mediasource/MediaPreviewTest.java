/*
 * Runs the article editor on a paused main looper with three pictures registered in PubFlow's
 * in-memory media store. It opens the middle picture full screen by tapping the view tagged with
 * its path, then deletes it there. It checks that the editor's photo fragment and the preview's
 * position counter both shrink. PubFlow opens every screen and records it for the @After hook to
 * destroy, and it advances the looper between steps.
 */
package com.velbedex.jinri.module.mediasource;

import static com.velbedex.jinri.module.pubarticle.PubFlow.tap;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.velbedex.jinri.R;
import com.velbedex.jinri.module.mediasource.view.MediaPreviewActivity;
import com.velbedex.jinri.module.pubarticle.PhotoAttachmentFragment;
import com.velbedex.jinri.module.pubarticle.PubFlow;
import com.velbedex.jinri.module.pubarticle.PublishArticleActivity;
import com.velbedex.jinri.module.pubarticle.intent.PublishArticleIntent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.Arrays;

/** A picture tapped in the editor opens full screen; deleting it there removes it from the post. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MediaPreviewTest {
    /**
     * closeAll destroys every screen opened through PubFlow.open, so no activity from this test
     * lingers in the shared sandbox.
     */
    @After
    public void closeScreens() {
        PubFlow.closeAll();
    }

    @Test
    public void previewAndRemovePicture() throws Exception {
        PubFlow.mediaStore();
        // Each addPicture call writes a 64×48 JPEG and gives it a later date_added than the one
        // before; it returns the file's absolute path.
        String a = PubFlow.addPicture("Camera", "a", 0xff2050a0);
        String b = PubFlow.addPicture("Camera", "b", 0xffa02050);
        String c = PubFlow.addPicture("Camera", "c", 0xff20a050);
        // The intent carries the three paths in order, so the editor starts with a, b, c as its
        // photos.
        PublishArticleActivity editor = PubFlow.open(PublishArticleActivity.class, PublishArticleIntent.createFromPaths(RuntimeEnvironment.getApplication(), Arrays.asList(a, b, c)).getIntent());
        View decor = editor.getWindow().getDecorView();
        // A fixed 1080×1920 measure and layout gives the editor's views a size before one of them
        // is looked up and tapped.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        // idle(300) runs three 100 ms slices of main-looper time, each followed by a real 100 ms
        // sleep.
        PubFlow.idle(300);
        // The picture view is found by its tag, which is the picture's path; b is the second of
        // the three.
        tap(decor.findViewWithTag(b));
        // next drains the started-activity queue until it finds an intent naming
        // MediaPreviewActivity, then opens it and idles 300 ms.
        MediaPreviewActivity preview = PubFlow.next(MediaPreviewActivity.class);
        // b sits at index 1 of three, shown 1-based as 2 / 3.
        assertEquals("2 / 3", ((TextView) preview.findViewById(R.id.preview_position)).getText().toString());
        tap(preview.findViewById(R.id.preview_delete));
        PhotoAttachmentFragment photos = (PhotoAttachmentFragment) editor.getFragmentManager().findFragmentById(R.id.pic_attach_fg);
        // Only b is gone, and a and c keep their order.
        assertEquals(Arrays.asList(a, c), photos.getPhotos());
        // The preview stays open after the delete, now over two pictures, and its counter reads 1
        // / 2.
        assertEquals("1 / 2", ((TextView) preview.findViewById(R.id.preview_position)).getText().toString());
    }
}
