/*
 * Exercises the hairstyle screens' download, share and wallpaper buttons, and their image loading,
 * against an in-process HTTP server that answers each request path with the file of that name
 * under stubs/images. startHost starts the server for each test and routes uncaught thread
 * exceptions into crashes; a test can set reply to replace every body, or slow to hold requests.
 * click and finish wait for the threads a tap spawns, then drain the main looper so posted toasts
 * and callbacks run, and fail on any recorded crash. Results are read back from files on external
 * storage, Robolectric's started intents and toasts, and the wallpaper shadow.
 */
package com.obvovio.pratap.manhairstyles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.ShadowWallpaperManager;

/** Runs the page buttons against stubs/images served on localhost:8080, as the picture host. */
@RunWith(RobolectricTestRunner.class)
public class PageButtonsTest {

    /**
     * Created anew in startHost and stopped in stopHost; because the port is fixed, a server left
     * running would make the next create fail to bind.
     */
    private HttpServer host;
    /**
     * Request paths in the order they were answered. It is copy-on-write because the server thread
     * adds to it while the test thread reads it.
     */
    private final List<String> served = new CopyOnWriteArrayList<>();
    /** Set by a test: the host answers every request with these bytes instead of its pictures. */
    private volatile byte[] reply;
    /** Set by a test: the host holds each request until this opens, or for 5 s at most. */
    private volatile CountDownLatch slow;
    /** What the app's threads threw and nothing caught: on a device, each one is a crash. */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void startHost() throws Exception {
        // Installed before any app code runs, so exceptions escaping the app's background threads
        // are recorded instead of lost. finish asserts that the list is empty, and stopHost
        // removes the handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, thrown) -> crashes.add(thrown));
        // As on a device, data that is no image decodes to null.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        host = HttpServer.create(new InetSocketAddress(8080), 0);
        host.createContext("/", exchange -> {
            try {
                if (slow != null) {
                    // The wait is bounded, so a test that never opens the latch still gets its
                    // answers. An interrupt is restored, and the request goes on.
                    slow.await(5, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The path is recorded only after the wait, so a held request does not appear in
            // served yet.
            served.add(exchange.getRequestURI().getPath());
            File picture = new File("stubs/images", exchange.getRequestURI().getPath());
            // For example, /combover1.png maps to stubs/images/combover1.png. A set reply
            // overrides the file, and a missing file gives an empty body.
            byte[] body = reply != null ? reply : picture.isFile() ? Files.readAllBytes(picture.toPath()) : new byte[0];
            // An empty body becomes a 404 with length -1, which means no body. Otherwise the
            // answer is a 200 with the exact length.
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        host.start();
    }

    @After
    public void stopHost() {
        // Delay 0 closes at once, freeing the port for the next test.
        host.stop(0);
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void shownPageGetsItsPictureThroughGlide() throws Exception {
        ImageView image = page(start(Pompadour_Activity.class), 0).findViewById(R.id.pompadour_img);
        // Glide fits the picture into the view, after a half-size thumbnail; under Robolectric's
        // canvas only the fitted size is kept, not the pixels.
        Bitmap picture = placeholder("pompdour1");
        // This is the fit-inside factor. For a 400x800 picture in a 200x200 view it is min(0.5,
        // 0.25) = 0.25, so the shown bitmap should be 100x200.
        float scale = Math.min(image.getWidth() / (float) picture.getWidth(), image.getHeight() / (float) picture.getHeight());

        Bitmap shown = null;
        // Polls up to 200 times at 25 ms, about 5 s in all, and stops once the bitmap reaches the
        // fitted height within one pixel. A shorter bitmap is still the half-size thumbnail.
        for (int wait = 0; wait < 200 && (shown == null || shown.getHeight() < picture.getHeight() * scale - 1); wait++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            Drawable drawable = image.getDrawable();
            // A cross-fade holds the new image as layer 1 of a TransitionDrawable, so that layer
            // is the one checked.
            if (drawable instanceof TransitionDrawable) {
                drawable = ((TransitionDrawable) drawable).getDrawable(1);
            }
            shown = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        }
        assertTrue(served.contains("/pompdour1.png"));
        assertNotNull(shown);
        // A delta of 1 allows for rounding of the fitted size.
        assertEquals(picture.getWidth() * scale, shown.getWidth(), 1);
        assertEquals(picture.getHeight() * scale, shown.getHeight(), 1);
    }

    @Test
    public void downloadWritesEachPagesPictureAndReportsOnlyWhatItWrote() throws Exception {
        Activity screen = start(Combover_Activity.class);
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");

        // The first page's download must toast success. The second page's download then writes its
        // own numbered file.
        click(page(screen, 0), R.id.combover_dawnload);
        assertEquals("Image Download Successfully", ShadowToast.getTextOfLatestToast());
        click(page(screen, 1), R.id.combover_dawnload);
        assertPngOfSize(placeholder("combover1"), new File(pictures, "Comb_Over1.png"));
        assertPngOfSize(placeholder("combover2"), new File(pictures, "Comb_Over2.png"));
        // Two toasts, one for each file written.
        assertEquals(2, ShadowToast.shownToastCount());

        // fade1.png can't be written where a folder of that name stands.
        assertTrue(new File(pictures, "fade1.png").mkdirs());
        click(page(start(Fade_Activity.class), 0), R.id.fade_dawnload);
        // Still two, so the failed write showed no toast.
        assertEquals(2, ShadowToast.shownToastCount());

        // With the server stopped the fetch fails, and the screen must neither write the file, nor
        // finish, nor toast.
        host.stop(0);
        screen = start(Quiff_Activity.class);
        click(page(screen, 0), R.id.quiff_dawnload);
        assertFalse(new File(pictures, "Quiff1.png").exists());
        assertFalse(screen.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void buttonsLeaveTheScreenFreeWhileTheHostIsSlow() throws Exception {
        slow = new CountDownLatch(1);
        Activity screen = start(Fade_Activity.class);
        // Drops the paths requested while the screen loaded its pages, so only the taps' requests
        // count.
        served.clear();
        Set<Thread> before = threads();
        page(screen, 0).findViewById(R.id.fade_dawnload).performClick();
        page(screen, 0).findViewById(R.id.fade_share).performClick();
        page(screen, 0).findViewById(R.id.fade_wallpaper).performClick();
        // All three taps have returned while their requests are still held, which shows that none
        // of them blocked the main thread on the network.
        assertEquals(List.of(), served);

        // Opening the latch lets the held requests complete; finish then joins the threads the
        // taps started.
        slow.countDown();
        finish(before);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Pictures/fade1.png").isFile());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        assertNotNull(((ShadowWallpaperManager) Shadow.extract(WallpaperManager.getInstance(screen))).bitmap);
    }

    @Test
    public void aReplyThatIsNoPictureIsNeitherSavedSharedNorSet() throws Exception {
        Activity screen = start(Slicked_Activity.class);
        // Every request after this gets HTML bytes, which decode to null because startHost
        // disallows invalid image data.
        reply = "<html>Not found</html>".getBytes(StandardCharsets.US_ASCII);
        click(page(screen, 1), R.id.slicked_dawnload);
        click(page(screen, 1), R.id.slicked_share);
        click(page(screen, 1), R.id.slicked_wallpaper);

        assertFalse(new File(Environment.getExternalStorageDirectory(), "Pictures/Slick_Back2.png").exists());
        // The last activity started is the screen's own request for storage, not a chooser.
        assertNotEquals(Intent.ACTION_CHOOSER, shadowOf(screen).getNextStartedActivity().getAction());
        assertEquals(null, ((ShadowWallpaperManager) Shadow.extract(WallpaperManager.getInstance(screen))).bitmap);
        // No toast at all, neither for success nor for failure.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void shareOffersThePictureAsAMediaStorePng() throws Exception {
        Activity screen = start(Slicked_Activity.class);
        click(page(screen, 0), R.id.slicked_share);

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the media store authority, not a file path.
        assertEquals("content", stream.getScheme());
        assertEquals(MediaStore.AUTHORITY, stream.getAuthority());
    }

    @Test
    public void wallpaperIsThePictureStretchedToTheScreen() throws Exception {
        Activity screen = start(Undercut_Activity.class);
        click(page(screen, 0), R.id.undercut_wallpaper);
        assertEquals("Set Wallpaper Successfully", ShadowToast.getTextOfLatestToast());

        DisplayMetrics display = screen.getResources().getDisplayMetrics();
        ShadowWallpaperManager wallpaper = Shadow.extract(WallpaperManager.getInstance(screen));
        assertEquals(display.widthPixels, wallpaper.bitmap.getWidth());
        assertEquals(display.heightPixels, wallpaper.bitmap.getHeight());
        // Compares the bottom-right pixel of the stretched bitmap with the top-left pixel of the
        // source picture.
        assertEquals(placeholder("undercut1").getPixel(0, 0), wallpaper.bitmap.getPixel(display.widthPixels - 1, display.heightPixels - 1));
        // The shadow records the size passed to suggestDesiredDimensions, which must equal the
        // display size.
        assertEquals(display.widthPixels, wallpaper.desiredWidth);
        assertEquals(display.heightPixels, wallpaper.desiredHeight);
    }

    private static Activity start(Class<? extends Activity> screen) {
        // setup drives the activity through create, start, resume and visible, so layout and
        // permission requests are done before this returns.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Child i of the pager is the page at position i among those it built first. */
    private static View page(Activity screen, int position) {
        return ((ViewPager) screen.findViewById(R.id.viewpager)).getChildAt(position);
    }

    /** Taps a button, then waits for what the tap started off the main thread, and shows its toasts. */
    private void click(View page, int button) throws InterruptedException {
        // Snapshots the live threads so that finish can tell which ones the tap started.
        Set<Thread> before = threads();
        page.findViewById(button).performClick();
        finish(before);
    }

    private static Set<Thread> threads() {
        return Thread.getAllStackTraces().keySet();
    }

    /**
     * Joins every thread that is new since before and shares the test thread's group, for up to 10
     * s each, so that work started by a tap ends before the assertions run.
     */
    private void finish(Set<Thread> before) throws InterruptedException {
        for (Thread thread : threads()) {
            if (!before.contains(thread) && thread.getThreadGroup() == Thread.currentThread().getThreadGroup()) {
                thread.join(10000);
            }
        }
        // Runs the callbacks those threads posted to the main looper, such as toasts, and then
        // fails on any recorded crash.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), crashes);
    }

    private static Bitmap placeholder(String name) {
        // Decodes the same file the server answers with for that name, giving the expected picture
        // and its size.
        return BitmapFactory.decodeFile("stubs/images/" + name + ".png");
    }

    private static void assertPngOfSize(Bitmap expected, File file) throws Exception {
        // Bytes 1 to 3 of a PNG file spell PNG, right after the leading signature byte.
        assertEquals("PNG", new String(Files.readAllBytes(file.toPath()), 1, 3, StandardCharsets.US_ASCII));
        Bitmap actual = BitmapFactory.decodeFile(file.getPath());
        // Only the size is compared, since Robolectric does not keep the pixels.
        assertEquals(expected.getWidth(), actual.getWidth());
        assertEquals(expected.getHeight(), actual.getHeight());
    }
}
