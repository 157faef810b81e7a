/*
 * Robolectric tests for stored settings and bitmap helpers: camera rotations kept in the "Setting"
 * preferences, image sizes derived from the device memory class, scaling to fit or to cover a
 * size, saving a shot to the app folder, the face catalog, and cutting a bitmap into grid pieces.
 * The memory-class test changes the emulated device and puts it back in a finally block, so later
 * code sees the original value.
 */
package com.daldaren.splitcameramultiphotocloneyourself;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.daldaren.splitcameramultiphotocloneyourself.application.MRYTCHAE_InstaSplitlensApplication;
import com.daldaren.splitcameramultiphotocloneyourself.bitmap.MRYTCHAE_BitmapCut;
import com.daldaren.splitcameramultiphotocloneyourself.bitmap.MRYTCHAE_BitmapUtil;
import com.daldaren.splitcameramultiphotocloneyourself.resource.TRes;
import com.daldaren.splitcameramultiphotocloneyourself.resource.manager.FaceManager;
import com.daldaren.splitcameramultiphotocloneyourself.share.ShareOtherApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndBitmapsTest {

    @Test
    public void cameraRotationsAreStoredPerCamera() {
        // -1 is what the getter returns before any rotation has been stored.
        assertEquals(-1, MRYTCHAE_SysConfig.getBackCameraRotation());
        MRYTCHAE_SysConfig.setBackCameraRotation(270);
        MRYTCHAE_SysConfig.setFrontCameraRotation(90);
        assertEquals(270, MRYTCHAE_SysConfig.getBackCameraRotation());
        assertEquals(90, MRYTCHAE_SysConfig.getFrontCameraRotation());
        // The value is kept in the "Setting" preferences as a string, so it is read back with
        // getString, not getInt.
        assertEquals("270", RuntimeEnvironment.getApplication().getSharedPreferences("Setting", Context.MODE_PRIVATE).getString("BackCameraRotation", null));
    }

    /**
     * Sets the memory class the shadow ActivityManager reports, then runs the application's
     * onCreate again so the values derived from the memory class are recomputed.
     */
    static void memoryClass(int megabytes) {
        MRYTCHAE_InstaSplitlensApplication app = (MRYTCHAE_InstaSplitlensApplication) RuntimeEnvironment.getApplication();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryClass(megabytes);
        app.onCreate();
    }

    @Test
    public void imageQualityFollowsTheMemoryClass() {
        // Saved first so the finally block can restore the device as it was.
        int before = ((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        try {
            // At 32 MB the three levels are 720, 600 and 480.
            memoryClass(32);
            assertEquals(720, MRYTCHAE_SysConfig.getImageQuality("high"));
            assertEquals(600, MRYTCHAE_SysConfig.getImageQuality("middle"));
            assertEquals(480, MRYTCHAE_SysConfig.getImageQuality("lower"));
            // At 48 MB the sizes step up: high 800, lower 612.
            memoryClass(48);
            assertEquals(800, MRYTCHAE_SysConfig.getImageQuality("high"));
            assertEquals(612, MRYTCHAE_SysConfig.getImageQuality("lower"));
            memoryClass(64);
            // At 64 MB the maximum is 960, and an unknown key such as "other" also gets the
            // maximum.
            assertEquals(960, MRYTCHAE_SysConfig.getmaxImageQuality());
            assertEquals(800, MRYTCHAE_SysConfig.getImageQuality("lower"));
            assertEquals(960, MRYTCHAE_SysConfig.getImageQuality("other"));
        } finally {
            memoryClass(before);
        }
    }

    @Test
    public void zoomFitsAndMinZoomCoversTheSize() throws Exception {
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // Fit scales the longer side to the target: 400x300 to 200 gives 200x150, keeping 4:3.
        Bitmap fit = MRYTCHAE_BitmapUtil.sampeZoomFromBitmap(picture, 200);
        assertEquals(200, fit.getWidth());
        assertEquals(150, fit.getHeight());
        // Cover scales the shorter side to the target instead: 300 becomes 200 and 400 becomes
        // 266.67, which comes out as 267; the colour check shows pixels are copied, not just the
        // size.
        Bitmap cover = MRYTCHAE_BitmapUtil.sampeMinZoomFromBitmap(picture, 200);
        assertEquals(267, cover.getWidth());
        assertEquals(200, cover.getHeight());
        assertEquals(Color.RED, cover.getPixel(100, 100));
        // Always a new bitmap: the blend screen recycles it while the source is still shown.
        Bitmap same = MRYTCHAE_BitmapUtil.sampeMinZoomFromBitmap(fit, 150);
        assertNotSame(fit, same);
        same.recycle();
        assertFalse(fit.isRecycled());

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The file versions decode the saved JPEG and give the same shapes: 100x75 to fit, height
        // 100 to cover.
        Bitmap fitFile = MRYTCHAE_BitmapUtil.sampeZoomFromFile(file.getPath(), 100);
        assertEquals(100, fitFile.getWidth());
        assertEquals(75, fitFile.getHeight());
        assertEquals(100, MRYTCHAE_BitmapUtil.sampeMinZoomFromFile(file.getPath(), 100).getHeight());
    }

    @Test
    public void shotIsSavedWhereTheCameraScreenReadsItBack() throws Exception {
        Bitmap shot = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        Context context = RuntimeEnvironment.getApplication();
        // Without a format argument the shot is written as JPEG.
        ShareOtherApp.saveToCameraRoll(context, ".tmp", "tmppictureleft", shot);
        String path = ShareOtherApp.getSaveFolder(".tmp") + "/" + "tmppictureleft";
        // The path is the saved folder, then the sub-folder, then the file name.
        assertTrue(path.endsWith("/" + MRYTCHAE_SysConfig.saved_folder + "/.tmp/tmppictureleft"));
        Bitmap back = BitmapFactory.decodeFile(path);
        assertEquals(120, back.getWidth());
        // JPEG is lossy, so the colour is checked with a margin rather than for exact blue.
        assertTrue(Color.blue(back.getPixel(60, 60)) > 240 && Color.red(back.getPixel(60, 60)) < 16);
        try (FileInputStream in = new FileInputStream(path)) {
            // FF D8 is the JPEG start-of-image marker, proving the default format.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        ShareOtherApp.saveToCameraRoll(context, ".tmp", "tmppictureright", shot, Bitmap.CompressFormat.PNG);
        try (FileInputStream in = new FileInputStream(ShareOtherApp.getSaveFolder(".tmp") + "/tmppictureright")) {
            // 0x89 followed by 'P' opens the PNG signature, so the format argument is honoured.
            assertEquals(0x89, in.read());
            assertEquals('P', in.read());
        }
    }

    @Test
    public void faceCatalogGivesItemsByIndexAndNameWithTheirIcons() {
        FaceManager faces = new FaceManager();
        // Four faces; index 2 is named face_003, so names count from 1 while indexes count from 0.
        assertEquals(4, faces.getCount());
        assertEquals("face_003", faces.getRes(2).getName());
        TRes face = faces.getRes("face_004");
        // Lookup by name returns the same object as by index, and an unknown name gives null.
        assertSame(faces.getRes(3), face);
        assertEquals(64, face.getIconBitmap().getWidth());
        assertNull(faces.getRes("face_005"));
    }

    @Test
    public void bitmapCutMakesRowMajorPiecesWithOrWithoutMargins() {
        Bitmap bitmap = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[90 * 90];
        for (int y = 0; y < 90; y++) {
            for (int x = 0; x < 90; x++) {
                // Each pixel encodes its own coordinates as red = x and green = y, so a piece's
                // top-left pixel tells where it was cut from.
                pixels[y * 90 + x] = Color.rgb(x, y, 0);
            }
        }
        bitmap.setPixels(pixels, 0, 90, 0, 0, 90, 90);

        List<Bitmap> nine = MRYTCHAE_BitmapCut.getNineGridImage(bitmap);
        assertEquals(9, nine.size());
        assertEquals(30, nine.get(5).getWidth());
        // Pieces come row by row: index 5 is row 1, column 2, whose corner is at x 60, y 30.
        assertEquals(Color.rgb(60, 30, 0), nine.get(5).getPixel(0, 0));

        List<Bitmap> spaced = MRYTCHAE_BitmapCut.getNineGridImage(bitmap, 3);
        // With a 3-pixel gap between pieces each is (90 - 2*3) / 3 = 28 wide, and the centre piece
        // starts at 28 + 3 = 31 on both axes.
        assertEquals(28, spaced.get(4).getWidth());
        assertEquals(Color.rgb(31, 31, 0), spaced.get(4).getPixel(0, 0));

        // Three columns by two rows gives 6 pieces of 30x45; piece 5 is row 1, column 2, starting
        // at x 60, y 45.
        List<Bitmap> wide = MRYTCHAE_BitmapCut.createImagePieces(bitmap, 3, 2);
        assertEquals(6, wide.size());
        assertEquals(45, wide.get(5).getHeight());
        assertEquals(Color.rgb(60, 45, 0), wide.get(5).getPixel(0, 0));
    }
}
