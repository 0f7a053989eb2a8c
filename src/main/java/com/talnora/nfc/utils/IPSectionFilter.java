/*
 * Lets an edit of one address field through only when the text it would leave is empty or a number
 * of one to three digits up to 255.
 */
package com.talnora.nfc.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * One part of an address: an edit is refused when the field would then hold anything but a
 * number from 0 to 255. Emptying the field is allowed.
 */
public class IPSectionFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty() || (result.matches("[0-9]{1,3}") && Integer.parseInt(result) <= 255)) {
            return null;
        }
        // Returning "" drops the typed characters, so typing 6 after "25" leaves "25"; leading
        // zeros pass, so "007" is kept.
        return "";
    }
}
