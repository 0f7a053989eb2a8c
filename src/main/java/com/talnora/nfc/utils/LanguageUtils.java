/*
 * Applies a language code to the default locale and to the application resources;
 * changeAppLanguage also restarts cls in a new, cleared task so every screen is rebuilt in that
 * language, while MyApplication calls applyLanguage alone at start.
 */
package com.talnora.nfc.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageUtils {

    /**
     * Switches the app to the language ("en", "ja" or "zh") and starts cls again as a fresh task,
     * so every screen comes back in that language.
     */
    public static void changeAppLanguage(Context context, String language, Class<?> cls) {
        applyLanguage(context, language);
        Intent intent = new Intent(context, cls);
        // NEW_TASK is needed to start an activity from a context that is not an activity;
        // CLEAR_TASK finishes the screens already open, which still show the old texts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Sets the default locale and the application resources' configuration to the language.
     */
    public static void applyLanguage(Context context, String language) {
        // The code is taken as a bare language, so "zh" gives Chinese with no country.
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getApplicationContext().getResources();
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
