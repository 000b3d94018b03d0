/*
 * Turns an image URL into a Drawable by reading its stream directly. The call blocks until the
 * download ends.
 */
package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

public class DrawableConverter {
    private static final String TAG = "DrawableConverter";

    /**
     * Downloads and decodes the image; null when it cannot be read.
     */
    public static Drawable getDrawableFromUrl(URL url) {
        // try-with-resources closes the stream whether decoding succeeds or throws.
        try (InputStream in = url.openStream()) {
            return Drawable.createFromStream(in, url.getFile());
        } catch (Exception e) {
            Log.d(TAG, "getDrawableFromUrl() failed: " + e.getMessage());
            return null;
        }
    }
}
