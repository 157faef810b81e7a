package com.daldaren.splitcameramultiphotocloneyourself;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The blend screen, started as the camera screen hands off: both halves in the static fields, the
 * layout type and the right half's rectangle in the intent. Robolectric's default graphics mode
 * keeps no pixels for scaled or matrix drawing, so the render is read from the record of what was
 * drawn where.
 */
@RunWith(RobolectricTestRunner.class)
public class BlendScreenTest {

    static final int SIDE = 250;

    static Bitmap shot(int color) {
        Bitmap bitmap = Bitmap.createBitmap(SIDE, SIDE, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    static MRYTCHAE_SaveSplitActivity blend(String type, int left, int top) {
        MRYTCHAE_MainActivity.bitmapleft = shot(Color.RED);
        MRYTCHAE_MainActivity.bitmapright = shot(Color.BLUE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MRYTCHAE_SaveSplitActivity.class)
                .putExtra("type", type)
                .putExtra("imgRight_left", left).putExtra("imgRight_top", top)
                .putExtra("imgRight_right", SIDE).putExtra("imgRight_bottom", SIDE);
        return Robolectric.buildActivity(MRYTCHAE_SaveSplitActivity.class, intent).setup().get();
    }

    static String save(MRYTCHAE_SaveSplitActivity activity) {
        activity.findViewById(R.id.im_save).performClick();
        assertEquals(MRYTCHAE_FrameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        return shadowOf(MRYTCHAE_SaveSplitActivity.shareBitmap).getDescription();
    }

    /** Where the sharp right shot starts in the result: the seam plus half the blur width. */
    static int seam(int size, int seamInShot, int percent) {
        return seamInShot * size / SIDE + (size / 20 * percent / 100) / 2;
    }

    @Test
    public void saveRendersLeftShotThenRightShotFromTheSeamAndSeekRendersAnew() {
        MRYTCHAE_SaveSplitActivity activity = blend("leftright", 100, 0);
        String result = save(activity);
        int size = MRYTCHAE_SysConfig.getImageQuality("high");
        assertEquals(size, MRYTCHAE_SaveSplitActivity.shareBitmap.getWidth());
        int seam = seam(size, 100, 50);
        int red = result.indexOf("erased with 0xffff0000");
        int blue = result.indexOf("erased with 0xff0000ff");
        assertTrue(result, red >= 0 && blue > red);
        assertTrue(result, result.contains("taken from Rect(" + seam + ", 0 - " + size + ", " + size + ")"));

        // Saving again without a change keeps the result; the seek bar makes it render anew.
        Bitmap first = MRYTCHAE_SaveSplitActivity.shareBitmap;
        save(activity);
        assertSame(first, MRYTCHAE_SaveSplitActivity.shareBitmap);
        ((SeekBar) activity.findViewById(R.id.trans_bar)).setProgress(0);
        result = save(activity);
        assertNotSame(first, MRYTCHAE_SaveSplitActivity.shareBitmap);
        assertTrue(result, result.contains("taken from Rect(" + seam(size, 100, 0) + ", 0 - " + size + ", " + size + ")"));
    }

    @Test
    public void switchingTheSplitMeasuresTheRightShotAlongTheNewAxis() {
        MRYTCHAE_SaveSplitActivity activity = blend("leftright", 100, 0);
        activity.img_share.setRightImageBitmap(Bitmap.createBitmap(SIDE, 200, Bitmap.Config.ARGB_8888));
        activity.img_share.setFaceMode(2);
        // The seam at 100 of the shot's 200 px height lands at 250 of 500, plus half the blur width.
        String result = shadowOf(activity.img_share.getResultBitmap(500)).getDescription();
        assertTrue(result, result.contains("taken from Rect(0, 256 - 500, 500)"));
    }

    @Test
    public void topBottomBlendSplitsAlongTheHeight() {
        String result = save(blend("topbottom", 0, 150));
        int size = MRYTCHAE_SysConfig.getImageQuality("high");
        assertTrue(result, result.contains("taken from Rect(0, " + seam(size, 150, 50) + " - " + size + ", " + size + ")"));
    }
}
