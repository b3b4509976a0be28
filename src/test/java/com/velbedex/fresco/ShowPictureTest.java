/*
 * Three Robolectric tests of the image pipeline. The first serves a PNG from an in-process HTTP
 * server and loads it through load(), which clears the shared seen slots, starts a request through
 * ImageLoader2 and waits for a result or a failure. It checks that the picture is decoded, written
 * to disk, answered from memory and then from disk, and fetched again after a full eviction. The
 * second draws views fed by the stub server's media files and reads their pixels back. The third
 * checks the order in which the disk dispatch executor runs queued tasks.
 */
package com.velbedex.fresco;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;
import com.velbedex.fresco.common.memory.MemoryTrimType;
import com.velbedex.fresco.common.memory.MemoryTrimmableManager;
import com.velbedex.fresco.drawee.backends.pipeline.Fresco;
import com.velbedex.fresco.drawee.view.SimpleDraweeView;
import com.velbedex.fresco.imagepipeline.core.DefaultExecutorSupplier;
import com.velbedex.fresco.imagepipeline.core.ImagePipelineFactory;
import com.velbedex.fresco.imagepipeline.request.ImageRequest;
import com.velbedex.fresco.imagepipeline.request.ImageRequestBuilder;
import com.velbedex.jinri.job.image.AsyncImageView;
import com.velbedex.jinri.job.image.FrescoInitializer;
import com.velbedex.jinri.job.image.ImageLoader;
import com.velbedex.jinri.job.image.ImageLoader2;
import com.velbedex.jinri.job.image.ImageRequestBuilder2;
import com.velbedex.jinri.system.Application;
import com.velbedex.stubs.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Show a picture: fetched over HTTP, decoded, kept on disk and in memory; a bad URL fails. The app
 * starts as usual (its Application sets up the network) and the pipeline as BaseActivity does it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShowPictureTest {
    /**
     * Filled by the callbacks in load(): slot 0 holds the delivered result, slot 1 the last
     * progress result, and slot 2 the result handed to cancel, which these tests read as the
     * failure. load() nulls all three before each request, so a filled slot afterwards belongs to
     * that request only.
     */
    private final Object[] seen = new Object[3]; // loaded result, progress, failure

    @Test
    public void pictureIsFetchedDecodedAndCached() throws Exception {
        // One colour over 40x30, so any pixel of the decoded bitmap must equal it, and the unequal
        // width and height show the picture kept its shape: width 40 is checked first, height 30
        // later.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG at quality 100 is lossless, so the bytes served are exactly the bytes expected in
        // the disk cache file.
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        // Counts every request the server receives, including the 404 ones; it is the only
        // evidence of which loads reached the network.
        final AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort(); backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            requests.incrementAndGet();
            // Only the exact path /pic.png gets 200 with the PNG; any other path gets 404 with a
            // short text body, which the pipeline has to report as a failure.
            boolean found = ex.getRequestURI().getPath().equals("/pic.png");
            byte[] body = found ? bytes : "gone".getBytes();
            ex.sendResponseHeaders(found ? 200 : 404, body.length);
            ex.getResponseBody().write(body);
            // Closing the exchange ends the response, so the client does not wait for more body.
            ex.close();
        });
        server.start();
        try {
            // The pipeline has to be set up before ImagePipelineFactory.getInstance() or
            // ImageLoader2 are used below.
            FrescoInitializer.initialize();
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            String url = base + "/pic.png";

            // Memory and disk are still empty here, so this is the one network request the counter
            // later expects.
            ImageLoader2.ImageResult first = load(url);
            // Reads the bitmap from seen[0], which holds whichever result was delivered: the
            // returned one when it already had a bitmap, otherwise the one from the callback.
            Bitmap bitmap = ((ImageLoader2.ImageResult) seen[0]).getBitmap();
            assertEquals(40, bitmap.getWidth());
            // (5,5) lies inside the 40x30 picture, and an exact match holds because the PNG round
            // trip is lossless.
            assertEquals(0xff3366cc, bitmap.getPixel(5, 5));
            assertNotNull("progress reported", seen[1]);
            String path = ImagePipelineFactory.getInstance().getImagePipeline().getImageFilePath(url, "");
            // The result reports the same file that the pipeline maps this URL to.
            assertEquals(path, first.getFilePath());
            // The cache file holds the served bytes unchanged, not a re-encoding of the decoded
            // bitmap.
            assertArrayEquals(bytes, Files.readAllBytes(new File(path).toPath()));

            // The second load is checked on the returned result itself, because a bitmap already
            // in memory comes back without waiting.
            ImageLoader2.ImageResult again = load(url);
            assertEquals("answered at once from memory", 40, again.getBitmap().getWidth());
            // After this trim the request count stays at 1 on the next load, which shows that load
            // was answered from the disk copy.
            MemoryTrimmableManager.getInstance().trim(MemoryTrimType.OnSystemLowMemoryWhileAppInBackground);
            load(url);
            assertEquals("from disk", 30, ((ImageLoader2.ImageResult) seen[0]).getBitmap().getHeight());
            // Three loads but one request: the first fetched, the second came from memory and the
            // third from disk.
            assertEquals("one request for three loads", 1, requests.get());

            // The server answers 404 for this path, and load() stops waiting as soon as seen[2] is
            // set.
            load(base + "/missing.png");
            assertNotNull("failure reported", seen[2]);

            // After evictAll the cache file is gone and the next load reaches the server, so both
            // caches were emptied.
            ImagePipelineFactory.getInstance().getImagePipeline().evictAll();
            assertFalse(new File(path).exists());
            // Taken after the 404 request, which also counted, so the refetch is measured from
            // this point.
            int before = requests.get();
            load(url);
            assertEquals("memory and disk emptied: fetched again", before + 1, requests.get());
        } finally {
            // stop(0) closes at once without waiting for open exchanges; it sits in finally so a
            // failed assertion does not leave the port bound.
            server.stop(0);
        }
    }

    /** The stand-in's seed pictures in the app's views: decoded, a GIF playing, a failed URL on its placeholder. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void viewsShowPictureGifAndPlaceholder() throws Exception {
        // Started with 0 and 0 instead of the 80 and 443 that Screens.server uses; mediaBase()
        // then gives the prefix for the seed files.
        StubServer.start(0, 0);
        try {
            FrescoInitializer.initialize();
            // A bare Activity gives the views a window, so they are laid out and can be drawn into
            // a bitmap.
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            FrameLayout root = new FrameLayout(activity);
            activity.setContentView(root);
            String files = StubServer.mediaBase();
            AsyncImageView picture = new AsyncImageView(activity), failing = new AsyncImageView(activity);
            SimpleDraweeView drawee = new SimpleDraweeView(activity), gif = new SimpleDraweeView(activity);
            for (View v : new View[]{picture, failing, drawee, gif}) {
                // Each view gets a fixed 160x120, so pixel() always has a non-zero size to render.
                root.addView(v, 160, 120);
            }
            picture.setUrl(ImageRequestBuilder2.forSource(files + "p1.png", new ColorDrawable(Color.RED), null, -1).build2());
            // none.png is not a seed file, so this load fails and the red placeholder has to stay.
            failing.setUrl(ImageRequestBuilder2.forSource(files + "none.png", new ColorDrawable(Color.RED), null, -1).build2());
            drawee.setController(Fresco.newDraweeControllerBuilder().setImageRequest(
                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(files + "p3.png")).build()).build());
            // Autoplay starts the GIF without any further call, which the frame samples below
            // depend on.
            gif.setController(Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setImageRequest(
                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(files + "g1.gif")).build()).build());
            // 30 rounds of 100 ms: idleFor advances the main looper's clock and runs due tasks,
            // while the real sleep lets the network and decode threads finish. That is about 3 s
            // of each.
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            // assertNear allows a small difference per channel between the seed colour and the
            // drawn pixel.
            assertNear(0xff2a9d8f, pixel(picture, 1, 12)); // seed colours, top left of each picture
            assertNear(0xff8e44ad, pixel(drawee, 1, 1));
            // Exact equality works here because a ColorDrawable fills with exactly Color.RED.
            assertEquals("placeholder stays", Color.RED, pixel(failing, 1, 1));
            // Four samples 400 ms apart on the looper clock, at 0, 400, 800 and 1200 ms.
            int[] frames = new int[4];
            for (int i = 0; i < 4; i++) {
                frames[i] = pixel(gif, 1, 1);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            }
            // The first three samples differ pairwise, so the GIF went through at least three
            // frames.
            assertTrue(frames[0] != frames[1] && frames[1] != frames[2] && frames[2] != frames[0]);
            // The sample at 1200 ms matches the one at 0 ms, so the animation came back to its
            // start.
            assertEquals("loops", frames[0], frames[3]);

            // Same view, new failing URL and a blue placeholder.
            failing.setUrl(ImageRequestBuilder2.forSource(files + "none2.png", new ColorDrawable(Color.BLUE), null, -1).build2());
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            // Blue rather than red shows the new request's placeholder replaced the old one.
            assertEquals("a new placeholder replaces the old", Color.BLUE, pixel(failing, 1, 1));
        } finally {
            StubServer.stop();
        }
    }

    /** The pipeline's queues hand out tasks of equal priority in the order they came. */
    @Test
    public void queuedTasksRunInArrivalOrder() throws Exception {
        Executor disk = new DefaultExecutorSupplier(2).forDiskDispatch();
        CountDownLatch gate = new CountDownLatch(1);
        List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        // This first task holds an executor thread until the gate opens, so the next five queue up
        // behind it instead of starting as they arrive.
        disk.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException ignored) {
            }
        });
        for (int i = 0; i < 5; i++) {
            // Copies i into an effectively final local that the lambda can capture.
            int n = i;
            disk.execute(() -> order.add(n));
        }
        gate.countDown();
        // Polls at most 100 times 20 ms (2 s) and stops early once all five have run.
        for (int i = 0; i < 100 && order.size() < 5; i++) {
            Thread.sleep(20);
        }
        // Tasks of equal priority ran in the order they were submitted, 0 to 4.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4), order);
    }

    /**
     * Renders the view into a new ARGB bitmap of its laid-out size and returns one pixel. The view
     * must already be laid out, because createBitmap rejects a width or height of zero.
     */
    private static int pixel(View view, int x, int y) {
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }

    /**
     * Compares the four 8-bit channels at shifts 0, 8, 16 and 24 and fails when any of them
     * differs by 12 or more. For example, expected 0xff2a9d8f against 0xff2b9c90 passes with each
     * channel off by 1. The message shows the actual colour in hex.
     */
    private static void assertNear(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) < 12);
        }
    }

    /**
     * Returns the result handed back at once, not the one from the callback. When the wait runs
     * out nothing is thrown; the caller's assertions catch it.
     */
    private ImageLoader2.ImageResult load(String url) throws Exception {
        // Clearing first keeps a previous load's result or failure from ending this wait early.
        seen[0] = seen[1] = seen[2] = null;
        ImageLoader2.ImageResult result = ImageLoader2.getInstance().load(url, "t", null,
                ImageRequest.ImageType.DEFAULT, true, true, new ImageLoader() {
                    public void load(ImageLoader2.ImageResult r) { seen[0] = r; }
                    public void loadSized(ImageLoader2.ImageResult r, int total, int done) { seen[1] = r; }
                    public void cancel(ImageLoader2.ImageResult r) { seen[2] = r; }
                }, null, null);
        // A bitmap on the returned result means it was answered at once, so no callback is
        // awaited.
        if (result.getBitmap() != null) seen[0] = result;
        // Up to 500 rounds of 20 ms (about 10 s), ending as soon as a result or a failure arrives.
        for (int i = 0; i < 500 && seen[0] == null && seen[2] == null; i++) {
            Thread.sleep(20);
            // Callbacks posted to the main looper run only while the test idles it.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }
}
