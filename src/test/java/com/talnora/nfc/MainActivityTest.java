/*
 * Drives MainActivity through its start: the tabs, the privacy dialog and its Agree and Disagree
 * answers, the More menu's Settings, About and Exit items, the three NFC states (on, off, absent),
 * and hiding the keyboard on a touch outside the focused field. Each test begins with a fresh app,
 * so agreed() is called wherever the privacy dialog would be in the way.
 */
package com.talnora.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void startShowsTabsAndPrivacy() {
        MainActivity activity = launch().get();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals("Read", tabs.getTabAt(0).getText());
        assertEquals("Write", tabs.getTabAt(1).getText());
        assertTrue(privacyText().startsWith("Privacy policy"));

        clickInDialog("Agree");
        assertTrue(app.getSharedPreferences("file", Context.MODE_PRIVATE).getBoolean("AGREE", false));
        // reset forgets the dialogs shown so far, so the null check sees only what the second
        // launch showed.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void disagreeClosesTheApp() {
        MainActivity activity = launch().get();
        clickInDialog("Disagree");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuOpensSettingsAndAboutAndExitFinishesAll() {
        agreed();
        MainActivity activity = launch().get();
        clickMenu(activity, R.id.settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        clickMenu(activity, R.id.about);
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A second open MainActivity shows that Exit finishes every instance, not just the one
        // whose menu was used.
        MainActivity second = launch().get();
        clickMenu(activity, R.id.exit);
        assertTrue(activity.isFinishing());
        assertTrue(second.isFinishing());

        ActivityController<MainActivity> closed = launch();
        // A destroyed screen must leave the static activityList.
        closed.pause().stop().destroy();
        assertFalse(MainActivity.activityList.contains(closed.get()));
    }

    @Test
    public void nfcOnDispatchesTagsToTheAppWhileResumed() {
        agreed();
        NfcAdapter adapter = nfc(true);
        ActivityController<MainActivity> controller = launch();
        assertEquals("NFC is on", ShadowToast.getTextOfLatestToast());
        // Foreground dispatch is enabled for this activity while it is resumed, so tag taps come
        // to it, and it is disabled again on pause.
        assertSame(controller.get(), shadowOf(adapter).getEnabledActivity());
        controller.pause();
        assertSame(controller.get(), shadowOf(adapter).getDisabledActivity());
    }

    @Test
    public void nfcOffOffersTheNfcSettings() {
        agreed();
        // With NFC present but off, the app offers the system NFC settings instead of a toast.
        nfc(false);
        MainActivity activity = launch().get();
        assertEquals("NFC is off. Open the NFC settings?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        clickInDialog("Confirm");
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void noNfcToasts() {
        agreed();
        launch();
        assertEquals("This device has no NFC", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void touchOutsideAFocusedFieldHidesTheKeyboard() {
        agreed();
        MainActivity activity = launch().get();
        // Tab 1 is the Write tab, which holds the address fields.
        selectTab(activity, 1);
        EditText ip = activity.findViewById(R.id.IP0);
        ip.requestFocus();
        // The shadow's current focus is set too, so the activity's getCurrentFocus answers with
        // the field.
        shadowOf(activity).setCurrentFocus(ip);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(ip, 0);
        int[] at = new int[2];
        ip.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // A touch in the middle of the field lands inside the focused view, so the keyboard stays.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                at[0] + ip.getWidth() / 2, at[1] + ip.getHeight() / 2, 0));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // The point (1, 1) is at the window's top-left corner, outside the field, so the keyboard
        // must hide.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
