/*
 * Saves bitmaps as files under a folder in the root of external storage. getSaveFolder builds the
 * path and creates it, and saveToCameraRoll writes the compressed bitmap into it. A write error is
 * printed and is not passed to the caller.
 */
package com.daldaren.splitcameramultiphotocloneyourself.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.daldaren.splitcameramultiphotocloneyourself.MRYTCHAE_SysConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareOtherApp {

    /**
     * Creates when missing and returns external storage / MRYTCHAE_SysConfig.saved_folder / name.
     */
    public static String getSaveFolder(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), MRYTCHAE_SysConfig.saved_folder + "/" + name);
        // mkdirs also creates missing parent folders. Its result is not checked, so a folder that
        // can't be made only shows up when the file is opened.
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    /**
     * Writes the bitmap as JPEG to getSaveFolder(folder) + "/" + fileName.
     */
    public static void saveToCameraRoll(Context context, String folder, String fileName, Bitmap bitmap) {
        saveToCameraRoll(context, folder, fileName, bitmap, Bitmap.CompressFormat.JPEG);
    }

    public static void saveToCameraRoll(Context context, String folder, String fileName, Bitmap bitmap, Bitmap.CompressFormat format) {
        // An existing file with the same name is overwritten.
        try (FileOutputStream out = new FileOutputStream(getSaveFolder(folder) + "/" + fileName)) {
            // 100 is the highest quality setting; PNG output ignores it.
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
