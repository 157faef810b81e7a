package com.daldaren.splitcameramultiphotocloneyourself.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Scales pictures to a square size: the Zoom forms fit the picture inside it (its larger side
 * becomes size), the MinZoom forms make it cover it (its smaller side becomes size).
 */
public class MRYTCHAE_BitmapUtil {

    public static Bitmap sampeZoomFromFile(String path, int size) {
        return scaleFromFile(path, size, false);
    }

    public static Bitmap sampeMinZoomFromFile(String path, int size) {
        return scaleFromFile(path, size, true);
    }

    public static Bitmap sampeZoomFromBitmap(Bitmap bitmap, int size) {
        return scale(bitmap, size, false);
    }

    public static Bitmap sampeMinZoomFromBitmap(Bitmap bitmap, int size) {
        return scale(bitmap, size, true);
    }

    /**
     * Decodes with the largest power-of-two inSampleSize that keeps the measured side at or above
     * size, then scales exactly. Returns null when the file can't be decoded.
     */
    private static Bitmap scaleFromFile(String path, int size, boolean cover) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int side = cover ? Math.min(options.outWidth, options.outHeight) : Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        Bitmap scaled = scale(decoded, size, cover);
        if (decoded != null) {
            decoded.recycle();
        }
        return scaled;
    }

    /**
     * Always returns a new bitmap, so callers may recycle the source or the result on their own.
     */
    private static Bitmap scale(Bitmap bitmap, int size, boolean cover) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float ratio = (float) size / (cover ? Math.min(width, height) : Math.max(width, height));
        Bitmap result = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * ratio)), Math.max(1, Math.round(height * ratio)), true);
        return result != bitmap ? result : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
