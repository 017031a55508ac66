package com.obvovio.pratap.manhairstyles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.ShadowWallpaperManager;

/** Runs the page buttons against stubs/images served on localhost:8080, as the picture host. */
@RunWith(RobolectricTestRunner.class)
public class PageButtonsTest {

    private HttpServer host;
    private final List<String> served = new CopyOnWriteArrayList<>();

    @Before
    public void startHost() throws Exception {
        host = HttpServer.create(new InetSocketAddress(8080), 0);
        host.createContext("/", exchange -> {
            served.add(exchange.getRequestURI().getPath());
            File picture = new File("stubs/images", exchange.getRequestURI().getPath());
            byte[] body = picture.isFile() ? Files.readAllBytes(picture.toPath()) : new byte[0];
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        host.start();
    }

    @After
    public void stopHost() {
        host.stop(0);
    }

    @Test
    public void shownPageGetsItsPictureThroughGlide() throws Exception {
        ImageView image = page(start(Pompadour_Activity.class), 0).findViewById(R.id.pompadour_img);
        // Glide fits the picture into the view, after a half-size thumbnail; under Robolectric's
        // canvas only the fitted size is kept, not the pixels.
        Bitmap picture = placeholder("pompdour1");
        float scale = Math.min(image.getWidth() / (float) picture.getWidth(), image.getHeight() / (float) picture.getHeight());

        Bitmap shown = null;
        for (int wait = 0; wait < 200 && (shown == null || shown.getHeight() < picture.getHeight() * scale - 1); wait++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            Drawable drawable = image.getDrawable();
            if (drawable instanceof TransitionDrawable) {
                drawable = ((TransitionDrawable) drawable).getDrawable(1);
            }
            shown = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        }
        assertTrue(served.contains("/pompdour1.png"));
        assertNotNull(shown);
        assertEquals(picture.getWidth() * scale, shown.getWidth(), 1);
        assertEquals(picture.getHeight() * scale, shown.getHeight(), 1);
    }

    @Test
    public void downloadWritesEachPagesPictureAndNothingWithoutTheHost() throws Exception {
        Activity screen = start(Combover_Activity.class);
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures");

        page(screen, 0).findViewById(R.id.combover_dawnload).performClick();
        page(screen, 1).findViewById(R.id.combover_dawnload).performClick();
        assertPngOfSize(placeholder("combover1"), new File(pictures, "Comb_Over1.png"));
        assertPngOfSize(placeholder("combover2"), new File(pictures, "Comb_Over2.png"));

        host.stop(0);
        screen = start(Quiff_Activity.class);
        page(screen, 0).findViewById(R.id.quiff_dawnload).performClick();
        assertFalse(new File(pictures, "Quiff1.png").exists());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void shareOffersThePictureAsAMediaStorePng() {
        Activity screen = start(Slicked_Activity.class);
        page(screen, 0).findViewById(R.id.slicked_share).performClick();

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(MediaStore.AUTHORITY, stream.getAuthority());
    }

    @Test
    public void wallpaperIsThePictureStretchedToTheScreen() {
        Activity screen = start(Undercut_Activity.class);
        page(screen, 0).findViewById(R.id.undercut_wallpaper).performClick();

        DisplayMetrics display = screen.getResources().getDisplayMetrics();
        ShadowWallpaperManager wallpaper = Shadow.extract(WallpaperManager.getInstance(screen));
        assertEquals(display.widthPixels, wallpaper.bitmap.getWidth());
        assertEquals(display.heightPixels, wallpaper.bitmap.getHeight());
        assertEquals(placeholder("undercut1").getPixel(0, 0), wallpaper.bitmap.getPixel(display.widthPixels - 1, display.heightPixels - 1));
        assertEquals(display.widthPixels, wallpaper.desiredWidth);
        assertEquals(display.heightPixels, wallpaper.desiredHeight);
    }

    private static Activity start(Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Child i of the pager is the page at position i among those it built first. */
    private static View page(Activity screen, int position) {
        return ((ViewPager) screen.findViewById(R.id.viewpager)).getChildAt(position);
    }

    private static Bitmap placeholder(String name) {
        return BitmapFactory.decodeFile("stubs/images/" + name + ".png");
    }

    private static void assertPngOfSize(Bitmap expected, File file) throws Exception {
        assertEquals("PNG", new String(Files.readAllBytes(file.toPath()), 1, 3, StandardCharsets.US_ASCII));
        Bitmap actual = BitmapFactory.decodeFile(file.getPath());
        assertEquals(expected.getWidth(), actual.getWidth());
        assertEquals(expected.getHeight(), actual.getHeight());
    }
}
