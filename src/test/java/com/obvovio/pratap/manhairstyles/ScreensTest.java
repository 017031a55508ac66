/*
 * Opens each of the six hairstyle screens and checks four things: its content root is one pager,
 * the pager is backed by that screen's own adapter, the adapter reports the expected picture
 * count, and the screen asked for storage write permission. It also checks that the first page
 * holds an image view and three buttons labelled Download, Share and Wallpaper.
 */
package com.obvovio.pratap.manhairstyles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void eachScreenPagesThroughItsPicturesAndAsksForStorage() {
        // The last argument is the page count that each adapter must report, and the style string
        // is the prefix of that screen's view ids.
        checkScreen(Combover_Activity.class, Combover_Adapter.class, "combover", 18);
        checkScreen(Fade_Activity.class, Fade_Adapter.class, "fade", 18);
        checkScreen(Pompadour_Activity.class, Pompadour_Adapter.class, "pompadour", 20);
        checkScreen(Quiff_Activity.class, Quiff_Adapter.class, "quiff", 15);
        checkScreen(Slicked_Activity.class, Slicked_Adapter.class, "slicked", 16);
        checkScreen(Undercut_Activity.class, Undercut_Adapter.class, "undercut", 17);
    }

    private void checkScreen(Class<? extends Activity> screen, Class<?> adapter, String style, int pictures) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();

        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The pager must be the first child of the content frame, that is, the root of the
        // inflated layout.
        assertSame(pager, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertSame(adapter, pager.getAdapter().getClass());
        assertEquals(pictures, pager.getAdapter().getCount());
        // Only the most recent permission request is examined.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        View page = pager.getChildAt(0);
        // Ids are looked up by name, so "fade" gives fade_img, fade_dawnload, fade_share and
        // fade_wallpaper.
        assertTrue(page.findViewById(id(activity, style + "_img")) instanceof ImageView);
        assertEquals("Download", text(page, id(activity, style + "_dawnload")));
        assertEquals("Share", text(page, id(activity, style + "_share")));
        assertEquals("Wallpaper", text(page, id(activity, style + "_wallpaper")));
    }

    private static int id(Activity activity, String name) {
        // getIdentifier returns 0 for a name that does not exist, so the view lookup finds nothing
        // and the check fails.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
