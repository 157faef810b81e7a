/*
 * Tests the frame screen over a solid green 720x720 picture that setUp places in the static
 * shareBitmap before the activity starts. The frame and sticker strips are filled from the asset
 * folders, and taps add a frame or a sticker view to sFrame. Synthetic touches on sFrame move,
 * scale, select and delete stickers. Save writes sFrame's drawing cache into a folder named after
 * the app on external storage, then starts the preview. savedPicture writes a PNG where save would
 * and is shared with AlbumTest.
 */
package com.daldaren.splitcameramultiphotocloneyourself;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daldaren.splitcameramultiphotocloneyourself.sticker.MRYTCHAE_StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * The frame screen with its frame and sticker strips and its save, then the preview of the saved
 * picture.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameScreenTest {

    MRYTCHAE_FrameActivity activity;
    /**
     * The container holding the picture, the frame and the stickers. Touch and render checks all
     * go through it.
     */
    ViewGroup sFrame;
    ImageView frameIV;

    @Before
    public void setUp() {
        MRYTCHAE_SaveSplitActivity.shareBitmap = Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888);
        MRYTCHAE_SaveSplitActivity.shareBitmap.eraseColor(Color.GREEN);
        activity = Robolectric.setupActivity(MRYTCHAE_FrameActivity.class);
        sFrame = activity.findViewById(R.id.sFrame);
        frameIV = activity.findViewById(R.id.frameIV);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the strip's index-th thumbnail. */
    void tap(int strip, int index) {
        // Each strip child is a row whose first child is the clickable thumbnail.
        ViewGroup row = (ViewGroup) ((ViewGroup) activity.findViewById(strip)).getChildAt(index);
        row.getChildAt(0).performClick();
        idle();
    }

    MRYTCHAE_StickerView addSticker() {
        tap(R.id.hLinSticker, 0);
        // A new sticker is appended as sFrame's last child.
        return (MRYTCHAE_StickerView) sFrame.getChildAt(sFrame.getChildCount() - 1);
    }

    void touch(int action, float x, float y) {
        // A one-pointer event built by the camera test's helper, dispatched to sFrame.
        CameraScreenTest.touch(sFrame, action, x, y);
    }

    void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
        idle();
    }

    /** Taps save and lets the capture, posted 2 s later, run. */
    void save() {
        activity.findViewById(R.id.im_save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    String drawn() {
        // Renders sFrame at its own size. Robolectric's bitmap description lists what was drawn,
        // so drawables can be found by name.
        Bitmap bitmap = Bitmap.createBitmap(sFrame.getWidth(), sFrame.getHeight(), Bitmap.Config.ARGB_8888);
        sFrame.draw(new Canvas(bitmap));
        return shadowOf(bitmap).getDescription();
    }

    @Test
    public void stripsListTheAssetsAndTheFirstFrameClearsTheFrame() throws Exception {
        // Each strip holds one thumbnail per file in its asset folder.
        assertEquals(activity.getAssets().list("frame").length, ((ViewGroup) activity.findViewById(R.id.hFrameLay)).getChildCount());
        assertEquals(activity.getAssets().list("sticker").length, ((ViewGroup) activity.findViewById(R.id.hLinSticker)).getChildCount());
        activity.findViewById(R.id.frmBtn).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hscrollFrame).getVisibility());
        activity.findViewById(R.id.stickerBtn).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.hscrollFrame).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hscSticker).getVisibility());

        tap(R.id.hFrameLay, 1);
        // Frame 1 shows a 300 px wide bitmap, and tapping frame 0 removes the frame drawable
        // altogether.
        assertEquals(300, ((BitmapDrawable) frameIV.getDrawable()).getBitmap().getWidth());
        tap(R.id.hFrameLay, 0);
        assertNull(frameIV.getDrawable());
    }

    @Test
    public void saveWritesFrameAndStickerWithoutHandlesThenOpensThePreview() {
        tap(R.id.hFrameLay, 2);
        addSticker();
        // While the new sticker is being edited, its delete handle is drawn.
        assertTrue(drawn().contains("drawable/sticker_delete"));

        save();
        File saved = MRYTCHAE_FrameActivity.resultingfile;
        // The file lands in the app-named folder as Image-<n>.png, at sFrame's width.
        assertEquals(new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name)), saved.getParentFile());
        assertTrue(saved.getName().matches("Image-\\d+\\.png"));
        assertEquals(sFrame.getWidth(), BitmapFactory.decodeFile(saved.getPath()).getWidth());

        // The drawing cache is what save wrote. It contains the picture, the frame bitmap and the
        // sticker drawn through a matrix, but neither handle.
        String picture = shadowOf(sFrame.getDrawingCache()).getDescription();
        assertTrue(picture, picture.contains(shadowOf(MRYTCHAE_SaveSplitActivity.shareBitmap).getDescription()));
        assertTrue(picture, picture.contains(shadowOf(((BitmapDrawable) frameIV.getDrawable()).getBitmap()).getDescription()));
        assertTrue(picture, picture.contains("transformed by Matrix"));
        assertFalse(picture, picture.contains("sticker_delete"));
        assertFalse(picture, picture.contains("sticker_resize"));
        assertEquals(MRYTCHAE_PreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveNeverReplacesAnEarlierPictureAndAFailedSaveClosesItsDialog() throws Exception {
        // A file holds the save folder's name, so the save fails: its dialog closes, no preview.
        File folder = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name));
        // A plain file in the folder's place makes the save fail.
        assertTrue(folder.createNewFile());
        save();
        assertFalse(activity.dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Every name the random number gives is taken: the next free number is used.
        assertTrue(folder.delete() && folder.mkdirs());
        // Takes every name from Image-0 to Image-9999. The save must land on 10000, and a count of
        // 10001 shows no earlier file was overwritten.
        for (int n = 0; n < 10000; n++) {
            new File(folder, "Image-" + n + ".png").createNewFile();
        }
        save();
        assertEquals(new File(folder, "Image-10000.png"), MRYTCHAE_FrameActivity.resultingfile);
        assertEquals(10001, folder.list().length);
    }

    @Test
    public void stickerMovesScalesTurnsAndIsDeletedByItsHandle() {
        int count = sFrame.getChildCount();
        addSticker();
        // A 160 px sticker centred in the 320 px frame: corners at 80 and 240.
        assertEquals(320, sFrame.getWidth());
        // The drag starts at the sticker's centre, which moves its corners to x 120 and 280.
        drag(160, 160, 200, 160);
        // Moved 40 to the right, then scaled by 1.5 from its bottom-right handle.
        drag(280, 240, 320, 280);
        // Scaling about the new centre (200,160) takes the corners from 80 px out to 120 px out,
        // spanning x 80 to 320 and y 40 to 280. (80,80), the old top-left corner, is no longer a
        // handle.
        touch(MotionEvent.ACTION_DOWN, 80, 80);
        assertEquals(count + 1, sFrame.getChildCount());
        touch(MotionEvent.ACTION_UP, 80, 80);
        idle();
        // The new top-left corner (80,40) holds the delete handle, so the sticker is removed.
        touch(MotionEvent.ACTION_DOWN, 80, 40);
        assertEquals(count, sFrame.getChildCount());
    }

    @Test
    public void touchingAStickerSelectsItAndTouchingThePictureLeavesEditing() {
        MRYTCHAE_StickerView first = addSticker();
        MRYTCHAE_StickerView second = addSticker();
        // The most recently added sticker becomes current.
        assertSame(second, activity.mCurrentView);
        // Moves the second sticker to x 180 to 340, so (100,160) hits only the first, which still
        // spans 80 to 240.
        drag(160, 160, 260, 160);
        touch(MotionEvent.ACTION_DOWN, 100, 160);
        touch(MotionEvent.ACTION_UP, 100, 160);
        assertSame(first, activity.mCurrentView);
        // Only the selected sticker's delete handle works.
        touch(MotionEvent.ACTION_DOWN, 80, 80);
        assertNull(first.getParent());
        assertNotNull(second.getParent());

        touch(MotionEvent.ACTION_DOWN, 260, 160);
        touch(MotionEvent.ACTION_UP, 260, 160);
        assertSame(second, activity.mCurrentView);
        assertTrue(drawn().contains("sticker_delete"));
        // (20,300) lies outside the remaining sticker, so editing ends and the handles vanish from
        // the render.
        touch(MotionEvent.ACTION_DOWN, 20, 300);
        touch(MotionEvent.ACTION_UP, 20, 300);
        idle();
        assertFalse(drawn().contains("sticker_delete"));
    }

    /**
     * Saves a picture the way the frame screen does. FileProvider keeps the roots it resolved in a
     * static cache, and each test has its own external storage folder: the cache is emptied.
     */
    static File savedPicture(String name) throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        File folder = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name));
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A small 64x64 PNG is enough here; the tests use only its path and whether it exists.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void previewSharesThroughTheFileProviderAndDeletesAfterConfirming() throws Exception {
        File file = savedPicture("Image-7.png");
        MRYTCHAE_FrameActivity.resultingfile = file;
        MRYTCHAE_PreviewActivity preview = Robolectric.setupActivity(MRYTCHAE_PreviewActivity.class);
        // Polls up to 100 times, sleeping 20 ms between tries, because a main-looper idle alone
        // may not yet have the drawable set.
        for (int i = 0; i < 100 && preview.imageFinal.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(preview.imageFinal.getDrawable());

        preview.findViewById(R.id.shareBtn).performClick();
        Intent send = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals(preview.getString(R.string.provider), uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/" + preview.getString(R.string.app_name) + "/Image-7.png"));
        // The send intent grants the recipient read access to the URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        preview.findViewById(R.id.deleteBtn).performClick();
        preview.no.performClick();
        assertTrue(file.exists());
        preview.findViewById(R.id.deleteBtn).performClick();
        // Confirming deletes the file and returns to the start screen with CLEAR_TOP set.
        preview.yes.performClick();
        assertFalse(file.exists());
        Intent home = shadowOf(preview).getNextStartedActivity();
        assertEquals(MRYTCHAE_StartActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
