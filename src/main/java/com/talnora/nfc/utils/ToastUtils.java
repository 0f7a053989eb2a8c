/*
 * Holds one application context in a static field so any code can show a toast without passing a
 * context; MyApplication's init must run first, since before it the field is null.
 */
package com.talnora.nfc.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts from anywhere in the app; MyApplication hands it the application context at start.
 */
public class ToastUtils {
    private static Context context;

    public static void init(Context context) {
        ToastUtils.context = context.getApplicationContext();
    }

    public static void showShort(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(int resId) {
        showShort(context.getString(resId));
    }

    public static void showLong(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
