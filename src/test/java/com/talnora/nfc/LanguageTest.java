/*
 * Checks three things: a language picked in the More menu restarts MainActivity in that language;
 * the choice survives a new start through the saved value; and a phone set to Chinese, with
 * nothing saved, shows the Chinese privacy text.
 */
package com.talnora.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest extends AppTest {

    private static MainActivity chooseLanguage(MainActivity activity, int itemId) {
        clickMenu(activity, itemId);
        // Choosing a language starts MainActivity anew rather than recreating it. Robolectric only
        // records the intent, so the new activity is built from that intent here.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        // CLEAR_TASK shows the old screens are finished rather than left in the old language.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        return Robolectric.buildActivity(MainActivity.class, restart).setup().get();
    }

    private static String readTab(MainActivity activity) {
        return ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(0).getText().toString();
    }

    @Test
    public void menuLanguageComesBackAndStaysOnTheNextStart() {
        agreed();
        MainActivity japanese = chooseLanguage(launch().get(), R.id.Japanese);
        assertEquals("読み取り", readTab(japanese));

        // a new start of the app: the process begins in the phone's language
        Locale.setDefault(Locale.ENGLISH);
        Configuration config = app.getResources().getConfiguration();
        config.setLocale(Locale.ENGLISH);
        app.getResources().updateConfiguration(config, null);
        // Running onCreate again replays MyApplication's start, which must read the saved Japanese
        // and override the English just set.
        app.onCreate();
        MainActivity restarted = launch().get();
        assertEquals("読み取り", readTab(restarted));

        assertEquals("Read", readTab(chooseLanguage(restarted, R.id.English)));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chinesePhoneShowsTheChinesePrivacyText() {
        launch();
        assertTrue(privacyText().startsWith("隐私政策"));
    }
}
