/*
 * Runs at process start, before any screen: ToastUtils gets its context, then a language saved
 * under "language" is applied so the first screen already uses it; with none saved, the phone's
 * locale stays.
 */
package com.talnora.nfc;

import android.app.Application;

import com.talnora.nfc.utils.LanguageUtils;
import com.talnora.nfc.utils.SpUserUtils;
import com.talnora.nfc.utils.ToastUtils;

/**
 * Gives ToastUtils its context and applies the language saved from the menu when the app starts.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtils.init(this);
        String language = SpUserUtils.getString(this, "language");
        if (language != null) {
            LanguageUtils.applyLanguage(this, language);
        }
    }
}
