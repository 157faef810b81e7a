package com.daldaren.splitcameramultiphotocloneyourself.store;

import android.content.Context;

/**
 * Small string settings kept across restarts, in the SharedPreferences file named by file.
 */
public class MRYTCHAE_StoreUtil {

    /**
     * Returns null when nothing is stored under the key.
     */
    public static String get(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void save(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
