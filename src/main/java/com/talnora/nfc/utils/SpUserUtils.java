/*
 * Reads and writes strings in the app's private preferences file "user"; getString answers null
 * for a key never written, which MyApplication takes as no language chosen.
 */
package com.talnora.nfc.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences, such as the language chosen in the menu.
 */
public class SpUserUtils {
    private static final String NAME = "user";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply returns at once; the value can be read in this process right away while the disk
        // write finishes later.
        sp(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return sp(context).getString(key, null);
    }
}
