/*
 * Reads the display metrics of the context's resources to give screen sizes and to convert dp to
 * pixels.
 */
package com.daldaren.splitcameramultiphotocloneyourself.sysutillib;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenInfoUtil {

    /**
     * Screen width in pixels.
     */
    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen height in dp, e.g. 1920 px at density 3 gives 640.
     */
    public static int screenHeightDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The cast truncates; for example, 2000 px at density 3 gives 666.
        return (int) (dm.heightPixels / dm.density);
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 10 dp at density
        // 1.55 gives 15.5, which becomes 16.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
