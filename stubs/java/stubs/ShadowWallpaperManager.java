/*
 * Stand-in for the device's wallpaper service under Robolectric, which is the app's host here.
 * Robolectric 4.18.1's own WallpaperManager shadow cannot load on SDK 35, so this shadow, registered
 * in src/test/resources/robolectric.properties (shadows=), takes its place. It keeps the bitmap and
 * the desired dimensions that it is given, where a device would show them, for the tests to read.
 */
package stubs;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {

    public Bitmap bitmap;
    public int desiredWidth;
    public int desiredHeight;
    private int wallpaperId;

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
        bitmap = fullImage;
        return ++wallpaperId;
    }

    @Implementation
    protected void suggestDesiredDimensions(int minimumWidth, int minimumHeight) {
        desiredWidth = minimumWidth;
        desiredHeight = minimumHeight;
    }
}
