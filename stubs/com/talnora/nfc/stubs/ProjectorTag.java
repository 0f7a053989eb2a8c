package com.talnora.nfc.stubs;

import android.content.Intent;
import android.nfc.INfcTag;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.lang.reflect.Proxy;
import java.util.Arrays;

/**
 * Stand-in for the projector's NFC tag, a device that can't be had here. It is a real
 * android.nfc.Tag carrying NfcA whose tag service holds a memory of 4-byte pages: READ (0x30 p)
 * answers the 16 bytes of pages p..p+3, WRITE (0xA2 p b0 b1 b2 b3) stores four bytes and answers
 * the ACK 0x0A, and any other command, or a page past the memory, fails as a tag's transceive does.
 */
public class ProjectorTag {
    private final byte[] memory;

    public ProjectorTag(int pageCount) {
        memory = new byte[pageCount * 4];
    }

    public void write(int page, byte... bytes) {
        System.arraycopy(bytes, 0, memory, page * 4, bytes.length);
    }

    public byte[] read(int page, int length) {
        return Arrays.copyOfRange(memory, page * 4, page * 4 + length);
    }

    private TransceiveResult transceive(byte[] command) {
        int pages = memory.length / 4;
        if (command.length == 2 && command[0] == 0x30 && (command[1] & 0xFF) + 4 <= pages) {
            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, read(command[1] & 0xFF, 16));
        }
        if (command.length == 6 && command[0] == (byte) 0xA2 && (command[1] & 0xFF) < pages) {
            write(command[1] & 0xFF, Arrays.copyOfRange(command, 2, 6));
            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, new byte[]{0x0A});
        }
        return new TransceiveResult(TransceiveResult.RESULT_FAILURE, null);
    }

    /** The tag as Android hands it over when it is tapped. */
    public Tag tag() {
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(),
                new Class<?>[]{INfcTag.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "transceive":
                            return transceive((byte[]) args[1]);
                        case "isPresent":
                        case "isTagUpToDate":
                            return true;
                    }
                    // Every other tag-service call does nothing and answers 0, false or null; NfcA
                    // reads connect's 0 as success, whereas Android's own service would really
                    // connect to the tag.
                    Class<?> type = method.getReturnType();
                    return type == int.class ? 0 : type == boolean.class ? false : type == long.class ? 0L : null;
                });
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0);
        nfcA.putByteArray("atqa", new byte[]{0x44, 0x00});
        return new Tag(new byte[]{4, 1, 2, 3, 4, 5, 6}, new int[]{TagTechnology.NFC_A},
                new Bundle[]{nfcA}, 1, 1L, service);
    }

    /** The intent that delivers a tap of this tag to the foreground activity. */
    public Intent tap() {
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag());
    }
}
