/*
 * Keeps the application context in a static field for getContext and, at start-up, sorts the
 * device into one of three static memory flags by the per-app heap limit in megabytes that
 * ActivityManager.getMemoryClass reports.
 */
package com.daldaren.splitcameramultiphotocloneyourself.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

public class MRYTCHAE_InstaSplitlensApplication extends Application {

    public static boolean isLowMemoryDevice = false;
    public static boolean isMiddleMemoryDevice = false;
    public static boolean islargeMemoryDevice = false;

    static Context context;
    int memoryVolume;


    @Override
    public void onCreate() {

        super.onCreate();
        MRYTCHAE_InstaSplitlensApplication.context = getApplicationContext();
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        memoryVolume = am.getMemoryClass();
        isLowMemoryDevice =
                am.getMemoryClass() <= 32;
        // Only values from 33 to 63 set this flag, for example 48, so the three ranges never
        // overlap.
        if (am.getMemoryClass() > 32 && am.getMemoryClass() < 64) {
            isMiddleMemoryDevice = true;
        }
        islargeMemoryDevice =
                am.getMemoryClass() >= 64;


    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }


}
