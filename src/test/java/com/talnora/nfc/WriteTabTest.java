/*
 * Exercises the Write tab against prepared tags. A button press (read, write in, time) picks the
 * action, and the next tag tap carries it out. The tests check that reading fills the form from
 * the frames at pages 0x40, 0x44 and 0x48, and that writing rewrites only the changed frames with
 * new checksums. They also check that the time is written only when the status at page 0x4C reads
 * 0 1, that the clock runs, and that the form keeps its input rules.
 */
package com.talnora.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.talnora.nfc.stubs.ProjectorTag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class WriteTabTest extends AppTest {
    private ActivityController<MainActivity> main;
    private MainActivity activity;

    @Before
    public void start() {
        agreed();
        nfc(true);
        main = launch();
        activity = main.get();
        selectTab(activity, 1);
    }

    /** A tag whose settings block holds OSD, network and DNS frames, the last two checksums 0. */
    private static ProjectorTag tag(int aspect) {
        ProjectorTag tag = new ProjectorTag(0x50);
        // OSD frame: four header bytes, then aspect, pro, img, standby, high, lamp, laser, lan and
        // power; these read back as positions 1, 3, 2, 1, 0, the text "80", then 4 and 1.
        tag.write(0x40, new byte[]{1, 0, 0, 0, (byte) aspect, 1, 3, 2, 1, 0, 80, 4, 1, 0, 0, 0});
        // Network frame: four header bytes, then the IP, the mask and the gateway, four bytes
        // each; page 0x48 holds the DNS after its own header.
        tag.write(0x44, new byte[]{1, 0, 0, 0, (byte) 192, (byte) 168, 1, 100,
                (byte) 255, (byte) 255, (byte) 255, 0, (byte) 192, (byte) 168, 1, 1});
        tag.write(0x48, new byte[]{1, 0, 0, 0, 8, 8, 4, 4});
        return tag;
    }

    private void tap(int button, ProjectorTag tag) {
        // The button press chooses the action that the tag tap then runs.
        activity.findViewById(button).performClick();
        AppTest.tap(main, tag);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int position(int id) {
        return ((Spinner) activity.findViewById(id)).getSelectedItemPosition();
    }

    @Test
    public void readFillsTheFormFromTheSettingsBlock() {
        tap(R.id.btn_read, tag(5));
        // Aspect 5 shows as position 0, while tag(2)'s aspect 2 is written back unchanged further
        // below.
        assertEquals(0, position(R.id.spinner_aspect));
        assertEquals(1, position(R.id.spinner_pro));
        assertEquals(3, position(R.id.spinner_img));
        assertEquals(2, position(R.id.spinner_standby));
        assertEquals(1, position(R.id.spinner_high));
        assertEquals(0, position(R.id.spinner_lamp));
        assertEquals("80", text(R.id.et_laser));
        assertEquals(4, position(R.id.spinner_lan));
        assertEquals(1, position(R.id.spinner_power));
        assertEquals("192.168.1.100", text(R.id.IP0) + "." + text(R.id.IP1) + "." + text(R.id.IP2) + "." + text(R.id.IP3));
        assertEquals("255.255.255.0", text(R.id.S0) + "." + text(R.id.S1) + "." + text(R.id.S2) + "." + text(R.id.S3));
        assertEquals("192.168.1.1", text(R.id.G0) + "." + text(R.id.G1) + "." + text(R.id.G2) + "." + text(R.id.G3));
        assertEquals("8.8.4.4", text(R.id.DNS0) + "." + text(R.id.DNS1) + "." + text(R.id.DNS2) + "." + text(R.id.DNS3));
        assertEquals("Read successfully", ShadowToast.getTextOfLatestToast());

        // A tag of 0x4C pages, four fewer than tag() builds, is too short for reading and gives
        // the readTooShort alert.
        tap(R.id.btn_read, new ProjectorTag(0x4C));
        assertEquals(app.getString(R.string.readTooShort),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void writeInWritesTheChangedBlocksWithTheirChecksums() {
        ProjectorTag tag = tag(2);
        tap(R.id.btn_read, tag);
        ((EditText) activity.findViewById(R.id.et_laser)).setText("90");
        ((EditText) activity.findViewById(R.id.IP3)).setText("101");
        tap(R.id.btn_write_in, tag);
        // OSD checksum 0x0097 = 151: the settings bytes add to 2+1+3+2+1+0+90+4+1 = 104, and 104 +
        // 151 = 255.
        assertArrayEquals(new byte[]{1, 0, 0, (byte) 0x97, 2, 1, 3, 2, 1, 0, 90, 4, 1, 0, 0, 0},
                tag.read(0x40, 16));
        // Network checksum 0xF9CA = 63946: the twelve address bytes add to 1589, and 1589 + 63946
        // = 65535.
        assertArrayEquals(new byte[]{1, 0, (byte) 0xF9, (byte) 0xCA, (byte) 192, (byte) 168, 1, 101,
                (byte) 255, (byte) 255, (byte) 255, 0, (byte) 192, (byte) 168, 1, 1}, tag.read(0x44, 16));
        // DNS was not edited, so its frame stays as it was, checksum 0 included.
        assertArrayEquals(new byte[]{1, 0, 0, 0, 8, 8, 4, 4}, tag.read(0x48, 8));

        byte[] written = tag.read(0, 0x50 * 4);
        // No button is pressed again, so this tap repeats the write; the form already matches the
        // tag.
        tap(main, tag);
        assertEquals("Nothing changed: no update", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.IP0)).setText("");
        tap(main, tag);
        assertEquals(app.getString(R.string.noNull), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The whole tag is compared byte for byte with its earlier state, so an empty field writes
        // nothing at all.
        assertArrayEquals(written, tag.read(0, 0x50 * 4));

        ((EditText) activity.findViewById(R.id.IP0)).setText("10");
        // A tag of 0x4C pages ends the write with the writeTooShort alert.
        tap(main, new ProjectorTag(0x4C));
        assertEquals(app.getString(R.string.writeTooShort),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private Calendar clockShown() {
        // Polls up to 200 times at 10 ms each, about 2 s, idling the main looper every round,
        // until the year field is filled.
        for (int i = 0; i < 200 && text(R.id.year).isEmpty(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        return Calendar.getInstance();
    }

    @Test
    public void clockShowsTheDateTimeAndWeekday() throws InterruptedException {
        Calendar now = clockShown();
        assertEquals(String.valueOf(now.get(Calendar.YEAR)), text(R.id.year));
        assertEquals(String.format("%02d", now.get(Calendar.MONTH) + 1), text(R.id.month));
        assertEquals(String.format("%02d", now.get(Calendar.DATE)), text(R.id.day));
        // The seconds may tick between the read and this check, so only their two-digit form is
        // checked.
        assertEquals(2, text(R.id.sec).length());
        String[] days = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
        assertEquals(days[now.get(Calendar.DAY_OF_WEEK) - 1], text(R.id.week));

        // a closed screen's clock stops
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> closed = launch();
        Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
        // java.util.Timer names its threads "Timer-" plus a number; only such threads that are new
        // since the launch are kept.
        timers.removeIf(thread -> before.contains(thread) || !thread.getName().startsWith("Timer"));
        assertEquals(1, timers.size());
        closed.pause().stop().destroy();
        Thread timer = timers.iterator().next();
        // Destroy must stop the timer; join waits up to 2 s for its thread to end.
        timer.join(2000);
        assertFalse(timer.isAlive());
    }

    @Test
    public void timeIsWrittenOnlyWhenTheMachineStatusIs01() {
        Calendar now = clockShown();
        ProjectorTag busy = tag(2);
        // A status of 0 2 is not 0 1, so the projector counts as not ready.
        busy.write(0x4C, new byte[]{0, 2});
        tap(R.id.btn_time, busy);
        assertEquals("The projector is not ready to take the time", ShadowToast.getTextOfLatestToast());
        // The frame is left exactly as it was, with no time bytes and no checksum.
        assertArrayEquals(new byte[]{0, 2, 0, 0, 0, 0, 0, 0}, busy.read(0x4C, 8));

        ProjectorTag ready = tag(2);
        ready.write(0x4C, new byte[]{0, 1});
        tap(R.id.btn_time, ready);
        byte[] frame = ready.read(0x4C, 12);
        assertEquals(1, frame[0]);
        assertEquals(1, frame[1]);
        // Byte 4 is the two-digit year, byte 5 the month counted from 1, and byte 10 the weekday
        // counted from 0 for Sunday.
        assertEquals(now.get(Calendar.YEAR) % 100, frame[4]);
        assertEquals(now.get(Calendar.MONTH) + 1, frame[5]);
        assertEquals(now.get(Calendar.DAY_OF_WEEK) - 1, frame[10]);
        int sum = 0;
        for (int i = 4; i <= 10; i++) {
            sum += frame[i];
        }
        // The checksum is bytes 2 and 3, high byte first; it must bring the sum of bytes 4 to 10
        // up to 256, so a sum of 100 needs 156.
        int checksum = (frame[2] & 0xFF) << 8 | frame[3] & 0xFF;
        assertEquals(256, sum + checksum);
    }

    @Test
    public void formRules() {
        EditText ip = activity.findViewById(R.id.IP0);
        // Appending 6 to "25" would give 256, and "a" is not a digit, so both are refused, while
        // "255" is accepted.
        ip.setText("25");
        ip.append("6");
        assertEquals("25", ip.getText().toString());
        ip.append("a");
        assertEquals("25", ip.getText().toString());
        ip.append("5");
        assertEquals("255", ip.getText().toString());

        EditText laser = activity.findViewById(R.id.et_laser);
        Spinner lamp = activity.findViewById(R.id.spinner_lamp);
        // Lamp position 1 hides the laser field and empties it; position 0 shows it again.
        lamp.setSelection(1);
        idle();
        assertEquals(View.GONE, laser.getVisibility());
        assertEquals("", laser.getText().toString());
        lamp.setSelection(0);
        idle();
        assertEquals(View.VISIBLE, laser.getVisibility());

        // All sixteen address fields, IP0 to DNS3, are found by name and filled, so only the laser
        // decides the outcome.
        for (String id : new String[]{"IP", "S", "G", "DNS"}) {
            for (int i = 0; i < 4; i++) {
                ((EditText) activity.findViewById(activity.getResources().getIdentifier(id + i, "id", app.getPackageName()))).setText("1");
            }
        }
        laser.setText("40");
        activity.findViewById(R.id.btn_write_in).performClick();
        assertEquals("The laser % must be 50 to 100", ShadowToast.getTextOfLatestToast());
        laser.setText("120");
        // reset clears the first toast, so seeing the same text again proves a second toast was
        // shown.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_write_in).performClick();
        assertEquals("The laser % must be 50 to 100", ShadowToast.getTextOfLatestToast());
        ip.setText("");
        activity.findViewById(R.id.btn_write_in).performClick();
        // The laser is still 120 here, so an empty field is reported ahead of the laser range.
        assertEquals("Fill in every field", ShadowToast.getTextOfLatestToast());
    }
}
