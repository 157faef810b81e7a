/*
 * Loads bitmaps from app resources or from the assets, and turns a content Uri into a file path by
 * asking the content resolver for the MediaStore data column. The methods stand alone and share no
 * state.
 */
package com.daldaren.splitcameramultiphotocloneyourself.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

public class MRYTCHAE_BitmapDbUtil {

    public static Bitmap getImageFromResourceFile(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }

    /**
     * Returns null when the asset is missing.
     */
    public static Bitmap getImageFromAssetsFile(Resources res, String fileName) {
        // The stream is closed by try-with-resources whether decoding succeeds or throws.
        try (InputStream is = res.getAssets().open(fileName)) {
            return BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The file path behind a content Uri, read from the MediaStore data column; null when the
     * provider has none.
     */
    public static String imagelPathFromURI(Context context, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // The query has no selection, so whatever rows the provider returns for this Uri are read,
        // and only the first one is used.
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor gives null; getColumnIndexOrThrow throws when the provider has no
            // data column.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
        } finally {
            // Closing in finally frees the cursor also when the column lookup or getString throws.
            cursor.close();
        }
    }
}
