/*
 * Base for the Robolectric tests: it holds the test Application and helpers that set the emulated
 * phone up (NFC present and on or off, privacy already agreed) and drive the app as a user would,
 * launching MainActivity, tapping tags and choosing tabs, menu items and dialog buttons. Each UI
 * helper ends by idling the main looper, so work the app posted has run before the test checks
 * anything.
 */
package com.talnora.nfc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;

import com.google.android.material.tabs.TabLayout;
import com.talnora.nfc.stubs.ProjectorTag;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What the app's tests share: the phone's NFC, the launcher's start, the menu and the tabs. */
abstract class AppTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** A phone with NFC, switched on or off. */
    NfcAdapter nfc(boolean enabled) {
        // Without this feature the phone counts as having no NFC; tests that never call nfc() rely
        // on that.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
        shadowOf(adapter).setEnabled(enabled);
        return adapter;
    }

    void agreed() {
        // This is the same file and key that the privacy dialog's Agree sets, so a later launch
        // skips the dialog; commit writes before it returns.
        app.getSharedPreferences("file", Context.MODE_PRIVATE).edit().putBoolean("AGREE", true).commit();
    }

    /** MainActivity started as the launcher starts it. */
    ActivityController<MainActivity> launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start, postCreate, resume and visible, which leaves the activity in
        // the foreground.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view that shows this text in the latest dialog. */
    static void clickInDialog(String text) {
        ArrayList<View> views = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            // findViewsWithText finds any text that contains the words, ignoring case, so "Agree"
            // also matches "Disagree"; only an exact match is clicked.
            if (((TextView) view).getText().toString().equals(text)) {
                view.performClick();
            }
        }
        idle();
    }

    /** Delivers a tap of the tag to MainActivity, as Android does. */
    static void tap(ActivityController<MainActivity> main, ProjectorTag tag) {
        // newIntent hands the ACTION_TECH_DISCOVERED intent carrying the Tag to the running
        // activity's onNewIntent.
        main.newIntent(tag.tap());
        idle();
    }

    /** The text of the privacy dialog last shown. */
    static String privacyText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
    }

    static void selectTab(MainActivity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(position).select();
        idle();
    }

    /** Opens the More menu and clicks the item with that id, as a finger does. */
    static void clickMenu(MainActivity activity, int itemId) {
        activity.findViewById(R.id.More).performClick();
        idle();
        // The popup menu has its own window, outside the activity's views, so the newest window
        // view is searched for its list.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView list = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < list.getCount(); i++) {
            // Items are matched by id, not by title, so the helper works whatever language is
            // active.
            if (((MenuItemImpl) list.getItemAtPosition(i)).getItemId() == itemId) {
                list.performItemClick(list.getChildAt(i), i, itemId);
            }
        }
        idle();
    }

    private static ListView findList(View view) {
        // The search is depth-first and the first ListView found wins; it answers null when the
        // tree has none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
