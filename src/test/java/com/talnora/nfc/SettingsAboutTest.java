/*
 * Checks SettingsActivity's NFC switch in its three cases (off, on, no NFC), that the back button
 * closes both screens, and AboutActivity's instructions and privacy dialog, whose answers set or
 * clear the same AGREE flag that MainActivity reads.
 */
package com.talnora.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsAboutTest extends AppTest {

    @Test
    public void nfcSwitchOpensTheNfcSettingsAndFollowsTheRealState() {
        NfcAdapter adapter = nfc(false);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        Switch nfcSwitch = settings.get().findViewById(R.id.nfcSwitch);
        // setChecked runs the switch's listener; with NFC off, the app can only send the user to
        // the system settings.
        nfcSwitch.setChecked(true);
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(settings.get()).getNextStartedActivity().getAction());
        assertEquals("Turn NFC on in the system settings", ShadowToast.getTextOfLatestToast());

        settings.pause().stop();
        shadowOf(adapter).setEnabled(true);
        // NFC is turned on while the screen is stopped; on return, the switch is enabled and
        // checked to match the adapter.
        settings.restart().start().resume();
        assertTrue(nfcSwitch.isEnabled());
        assertTrue(nfcSwitch.isChecked());

        nfcSwitch.setChecked(false);
        // setChecked calls the listener only when the state changes, so the switch is cleared
        // first to make true a real change.
        nfcSwitch.setChecked(true);
        assertEquals("NFC is on", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nfcSwitchWithoutNfc() {
        // nfc() is not called here, so the phone has no NFC.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((Switch) settings.findViewById(R.id.nfcSwitch)).setChecked(true);
        assertEquals("This device has no NFC", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backClosesSettingsAndAbout() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.back).performClick();
        assertTrue(settings.isFinishing());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void aboutShowsInstructionsAndPrivacy() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.btnInstructions).performClick();
        assertEquals(View.VISIBLE, about.findViewById(R.id.svInstructions).getVisibility());

        about.findViewById(R.id.privacy).performClick();
        assertTrue(privacyText().startsWith("Privacy policy"));
        clickInDialog("Agree");
        assertTrue(app.getSharedPreferences("file", Context.MODE_PRIVATE).getBoolean("AGREE", false));

        about.findViewById(R.id.privacy).performClick();
        clickInDialog("Disagree");
        // The default of true makes this check pass only if AGREE is stored as false, not merely
        // missing.
        assertFalse(app.getSharedPreferences("file", Context.MODE_PRIVATE).getBoolean("AGREE", true));
        assertTrue(about.isFinishing());
    }
}
