package dorbevio.turizmo.rinkodara.com.turizmogidas.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs bitmaps with a box blur: one horizontal and one vertical pass, with edge pixels repeated
 * past the borders.
 */
public class BlurImage {

    /**
     * Returns a new blurred bitmap, or null for a null image. A radius below 1 returns the image
     * unchanged.
     */
    public static Bitmap blur(Context context, Bitmap image, int radius) {
        if (image == null) return null;
        if (radius < 1) return image;

        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        int[] pass = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);

        // Rows: each line starts at y * width and steps by 1; columns start at x and step by width.
        boxBlur(pixels, pass, height, width, width, 1, radius);
        boxBlur(pass, pixels, width, height, 1, width, radius);

        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Averages each pixel of every line with the radius pixels on both sides, per ARGB channel,
     * keeping a running sum as the window slides.
     */
    private static void boxBlur(int[] src, int[] dst, int lines, int length, int lineStep, int step, int radius) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = src[start + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int out = src[start + clamp(i - radius, length) * step];
                int in = src[start + clamp(i + radius + 1, length) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return Math.max(0, Math.min(length - 1, index));
    }
}
