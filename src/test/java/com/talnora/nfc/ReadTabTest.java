/*
 * Taps prepared projector tags on the Read tab: a full tag must print the product info and the
 * error log in ReadFragment's message view, and a tag too short for those pages must bring up the
 * readTooShort alert.
 */
package com.talnora.nfc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.talnora.nfc.fragment.ReadFragment;
import com.talnora.nfc.stubs.ProjectorTag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ReadTabTest extends AppTest {
    private ActivityController<MainActivity> main;

    @Before
    public void start() {
        agreed();
        nfc(true);
        main = launch();
    }

    @Test
    public void tapShowsProductInfoAndErrorLog() {
        ProjectorTag tag = new ProjectorTag(0x50);
        tag.write(0x20, "ACME".getBytes());
        tag.write(0x24, "PJ-500".getBytes());
        // Page 0x28 starts with 0x04 0x00, read high byte first as light hours 0x0400 = 1024,
        // followed by the text "1.2".
        tag.write(0x28, new byte[]{0x04, 0x00, '1', '.', '2'});
        tag.write(0x2C, "7".getBytes());
        tag.write(0x30, "SN2026".getBytes());
        // The serial number spans pages 0x30 and 0x34 and is shown joined: SN2026 + 0042.
        tag.write(0x34, "0042".getBytes());
        // There are two error codes, 0x03E8 = 1000 and 0x044D = 1101; the zero codes after them
        // show as ----.
        tag.write(0x38, new byte[]{0x03, (byte) 0xE8, 0x04, 0x4D});
        tap(main, tag);

        assertEquals("Product info\nBrand: ACME\nModel: PJ-500\nLight hours: 1024\nMajor version: 1.2\n"
                        + "Minor version: 7\nSerial number: SN20260042\n\nError log\n"
                        + "1000 Power failure\n1101 Fan 1 error\n----\n----\n----\n----\n----\n----\n----\n",
                ReadFragment.message.getText().toString().replace("\0", ""));
    }

    @Test
    public void failedReadShowsReadTooShort() {
        // With only 0x20 pages, the memory ends before page 0x20, where the brand starts, so the
        // read fails.
        tap(main, new ProjectorTag(0x20));
        assertEquals(app.getString(R.string.readTooShort),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
