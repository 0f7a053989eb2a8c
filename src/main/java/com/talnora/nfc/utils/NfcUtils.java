/*
 * Manages an Activity's NFC handling: it finds the adapter, sets up foreground dispatch, and reads
 * and writes fixed pages of NFC-A tags with raw commands. check() gets the adapter and then either
 * calls init() to build the PendingIntent, intent filters and tech list, or asks the user to turn
 * NFC on. enableForegroundDispatch and disableForegroundDispatch use those fields, so init must
 * have run first. Reads send 0x30 (READ) at fixed start pages and turn the 16-byte replies into
 * text through ByteArrayToHexString, hexStrToStr and decodeHEX. Writes send 0xA2 (WRITE) with four
 * bytes per page. Errors appear through the static dialog that tip3Dialog fills.
 */
package com.talnora.nfc.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.provider.Settings;
import android.util.Log;

import com.talnora.nfc.R;

import java.io.IOException;
import java.math.BigInteger;

public class NfcUtils {
    private static final String TAG = "NfcUtils";
    /**
     * Provides the context for strings, dialogs and the settings intent, and is the Activity that
     * foreground dispatch delivers tags to.
     */
    private Activity activity;
    /**
     * Stays null until check() runs; the dispatch methods test it, so calling them before check()
     * does nothing.
     */
    public NfcAdapter mNfcAdapter;
    //前台调度系统
    private IntentFilter[] mIntentFilter = null;
    /**
     * Built by init(); enableForegroundDispatch passes it to the adapter, so it must not be null
     * when the adapter is enabled.
     */
    private PendingIntent mPendingIntent = null;
    /**
     * Each inner array holds one technology, so a tag matches if it supports any one of them.
     */
    private String[][] mTechList = null;

    /**
     * Doubles as a guard: it is non-null while the settings prompt is open, and every button and
     * the cancel path set it back to null so the prompt can appear again.
     */
    private AlertDialog.Builder builder;
    /**
     * Static, so all instances share the last error dialog from tip3Dialog; each tag method
     * dismisses it before it shows a new one.
     */
    public static AlertDialog dialog;

    public NfcUtils(Activity activity) {
        this.activity = activity;
    }

    public void check() {
        // Three outcomes: no adapter shows a toast and still runs init(); adapter off shows the
        // settings prompt and skips init(); adapter on shows a toast and runs init(). In the
        // second case, check() must run again after NFC is turned on, or enableForegroundDispatch
        // will pass a null PendingIntent.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        if (mNfcAdapter == null) {
            ToastUtils.showShort(activity.getString(R.string.checkNFCText1));
            init();
        } else if (!mNfcAdapter.isEnabled()) {
            showSettingDialog();
        } else {
            Logger.e(TAG, "");
            ToastUtils.showShort(activity.getString(R.string.checkNFCText2));
            init();
        }
    }

    public void init(){
        // Targets this same Activity class; SINGLE_TOP lets a tag intent reach the running
        // instance instead of starting a second one while it is on top.
        Intent target = new Intent(activity, activity.getClass());
        target.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Must be mutable because the system adds the tag extras to this intent when it fires.
        mPendingIntent = PendingIntent.getActivity(activity, 0, target, PendingIntent.FLAG_MUTABLE);
        //创建IntentFilter：定义NFC action发出的信息类型
        //项目中需要完成什么操作，就要写对应的action
        IntentFilter ndef = new  IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            ndef.addDataType("*/*");
        }catch (IntentFilter.MalformedMimeTypeException e){
            e.printStackTrace();
        }
        // Covers the NDEF, tech and plain tag discovery actions, so any kind of tag event is
        // routed to this Activity while dispatch is on.
        mIntentFilter = new IntentFilter[]{
                ndef,
                new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
                new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)
        };
        //指定要过滤的NFC tech类型
        Log.d(TAG, "init");

            mTechList = new String[][]{
                    {IsoDep.class.getName()}, {NfcA.class.getName()}, {NfcB.class.getName()},
                    {NfcF.class.getName()}, {NfcV.class.getName()}, {Ndef.class.getName()}, {NdefFormatable.class.getName()},
                    {MifareClassic.class.getName()}, {MifareUltralight.class.getName()}};

    }
    //让当前的Activity赋予处理NFC消息的优先权
    @SuppressLint("WrongConstant")
    public void enableForegroundDispatch() {
        // The isEnabled check means the PendingIntent, filters and tech list are only used once
        // check() has found an enabled adapter.
        if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
            mNfcAdapter.enableForegroundDispatch(activity, mPendingIntent, mIntentFilter, mTechList);
        }
    }
    //让当前的Activity失去处理NFC消息的优先权
    @SuppressLint("WrongConstant")
    public void disableForegroundDispatch() {
        // Pairs with enableForegroundDispatch; it has the same guard, so it is safe to call even
        // when NFC is missing or off.
        if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
            mNfcAdapter.disableForegroundDispatch(activity);
        }
    }

    //提示用户打开NFC设置
    public void showSettingDialog() {
        // Skips the call while a prompt built by an earlier call is still open, so repeated calls
        // don't stack dialogs.
        if (builder == null) {
            builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getString(R.string.openPermissions));
            builder.setPositiveButton(activity.getString(R.string.confirm), (dialogInterface, which) -> {
                // Opens the system NFC settings page; the user comes back to this Activity and
                // check() can be run again.
                Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                activity.startActivity(intent);
                builder = null;
            });

            builder.setNegativeButton(activity.getString(R.string.cancel), (dialogInterface, which) -> {
                builder = null;
            });
            builder.setOnCancelListener(dialogInterface -> builder = null);
            builder.create().show();
        }
    }
    /**
     * 获取NFC标签
     */
    public Tag getNFCTag(Intent intent) {
        // Returns null when the intent carries no tag; every read and write method treats null as
        // a failed read and shows the error dialog.
        return intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
    }
    /**
     * 读产品信息
     */
    public String readProductInfo(Intent intent) {
        // Builds a report in order: product header, brand, model, hours, major version, minor
        // version, serial, then nine error log entries. If any step throws, the text gathered up
        // to that point is still returned, together with an error dialog.
        StringBuffer sb = new StringBuffer();
        Tag tag = getNFCTag(intent);
        if (tag!= null) {
            // A tag without NfcA support skips everything, so the method returns an empty string
            // and shows no dialog.
            NfcA nfcA = NfcA.get(tag);
            if (nfcA != null) {
                try {
                    // Connects only if needed, because connecting an already connected tag throws;
                    // the finally block always closes it.
                    if (!nfcA.isConnected()) {
                        nfcA.connect();
                    }
                    sb.append(activity.getString(R.string.productInfo)+"\n");
                    //产品品牌
                    byte[] brand = nfcA.transceive(new byte[] {(byte) 0x30, (byte) 0x20});
                    sb.append(activity.getString(R.string.brand)+hexStrToStr(ByteArrayToHexString(brand))+"\n");
                    //产品型号
                    byte[] model = nfcA.transceive(new byte[] {(byte) 0x30, (byte) 0x24});
                    sb.append(activity.getString(R.string.model)+hexStrToStr(ByteArrayToHexString(model))+"\n");
                    //产品使用时间
                    byte[] hoursAndMajor = nfcA.transceive(new byte[] {(byte) 0x30, (byte) 0x28});
                    // Page 0x28 holds two fields. The first two bytes form an unsigned hour count,
                    // for example 01 F4, which gives "01F4" and then 500. The remaining 14 bytes,
                    // hex characters 4 to 32, are text. A reply shorter than 16 bytes makes
                    // substring throw, which leads to the readTooShort dialog.
                    sb.append(activity.getString(R.string.LightTime)+decodeHEX(ByteArrayToHexString(hoursAndMajor).substring(0, 4))+"\n");
                    sb.append(activity.getString(R.string.major)+hexStrToStr(ByteArrayToHexString(hoursAndMajor).substring(4, 32))+"\n");
                    //产品小版本
                    byte[] minor = nfcA.transceive(new byte[] {(byte) 0x30, (byte) 0x2C});
                    sb.append(activity.getString(R.string.minor)+hexStrToStr(ByteArrayToHexString(minor))+"\n");
                    //产品序号
                    byte[] serial = nfcA.transceive(new byte[] {(byte) 0x30, (byte) 0x30});
                    // The serial spans two reads, pages 0x30 and 0x34, and the two parts are
                    // joined with no separator before the newline.
                    sb.append(activity.getString(R.string.serial)+hexStrToStr(ByteArrayToHexString(serial)));
                    byte[] serialEnd = nfcA.transceive(new byte[] {(byte) 0x30, (byte) 0x34});
                    sb.append(hexStrToStr(ByteArrayToHexString(serialEnd))+"\n");
                    //产品日志
                    sb.append("\n"+activity.getString(R.string.log)+"\n");
                    // Pages 0x38 to 0x3B hold eight 2-byte log codes. A ninth code sits at the
                    // start of page 0x3C.
                    byte[] errorLog = nfcA.transceive(new byte[] {(byte) 0x30, (byte) 0x38});
                    // decodeHEX keeps only the low 32 bits, so this debug line shows just the last
                    // four bytes as a signed int, not the whole block.
                    Log.d(TAG, "errLog:"+decodeHEX(ByteArrayToHexString(errorLog)));
                    //1
                    String uid1 = String.valueOf(decodeHEX(ByteArrayToHexString(errorLog).substring(0, 4)));
                    if (uid1.equals("0")) {
                        sb.append("----\n");
                    } else {
                        // Codes that errorData doesn't know map to an empty string, so only the
                        // number is shown.
                        sb.append(uid1 + "" + (errorData(uid1)) + "\n");
                    }
                    //2
                    String uid2 = String.valueOf(decodeHEX(ByteArrayToHexString(errorLog).substring(4, 8)));
                    if (uid2.equals("0")) {
                        sb.append("----\n");
                    } else {
                        sb.append(uid2 + "" + (errorData(uid2)) + "\n");
                    }
                    //3
                    String uid3 = String.valueOf(decodeHEX(ByteArrayToHexString(errorLog).substring(8, 12)));
                    if (uid3.equals("0")) {
                        sb.append("----\n");
                    } else {
                        sb.append(uid3 + "" + (errorData(uid3)) + "\n");
                    }
                    //4
                    String uid4 = String.valueOf(decodeHEX(ByteArrayToHexString(errorLog).substring(12, 16)));
                    if (uid4.equals("0")) {
                        sb.append("----\n");
                    } else {
                        sb.append(uid4 + "" + (errorData(uid4)) + "\n");
                    }
                    //5
                    String uid5 = String.valueOf(decodeHEX(ByteArrayToHexString(errorLog).substring(16, 20)));
                    if (uid5.equals("0")) {
                        sb.append("----\n");
                    } else {
                        sb.append(uid5 + "" + (errorData(uid5)) + "\n");
                    }
                    //6
                    String uid6 = String.valueOf(decodeHEX(ByteArrayToHexString(errorLog).substring(20, 24)));
                    if (uid6.equals("0")) {
                        sb.append("----\n");
                    } else {
                        sb.append(uid6 + "" + (errorData(uid6)) + "\n");
                    }
                    //7
                    String uid7 = String.valueOf(decodeHEX(ByteArrayToHexString(errorLog).substring(24, 28)));
                    if (uid7.equals("0")) {
                        sb.append("----\n");
                    } else {
                        sb.append(uid7 + "" + (errorData(uid7)) + "\n");
                    }
                    //8
                    String uid8 = String.valueOf(decodeHEX(ByteArrayToHexString(errorLog).substring(28, 32)));
                    if (uid8.equals("0")) {
                        sb.append("----\n");
                    } else {
                        sb.append(uid8 + "" + (errorData(uid8)) + "\n");
                    }
                    //第九条
                    byte[] ninthError = nfcA.transceive(new byte[] {(byte) 0x30, (byte) 0x3C});
                    // Only the first two bytes of this block are used; the other 14 bytes are
                    // ignored.
                    String uid9 = String.valueOf(decodeHEX(ByteArrayToHexString(ninthError).substring(0, 4)));
                    if (uid9.equals("0")) {
                        sb.append("----\n");
                    } else {
                        sb.append(uid9 + "" + (errorData(uid9)) + "\n");
                    }
                    //弹窗消息
                    if (dialog!= null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    ToastUtils.showShort(R.string.readTip);
                } catch (Exception e) {
                    // Any exception, including a short reply or a non-hex string, ends here. Lines
                    // appended before the failure remain in the returned text.
                    if (dialog!= null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    tip3Dialog(R.string.readTooShort);
                } finally {
                    try {
                        // Closing in finally frees the tag for the next operation even after an
                        // error. A failure to close is only printed.
                        nfcA.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            if (dialog!= null && dialog.isShowing()) {
                dialog.dismiss();
            }
            tip3Dialog(R.string.readTooShort);
        }
        return sb.toString();
    }
    /**
     * 读设置信息
     */
    public String readSettingInfo(Intent intent) {
        // Reads pages 0x40 to 0x4F as four 16-byte blocks and returns them as one uppercase hex
        // string of 128 characters, leaving the decoding to the caller. These pages cover the ones
        // written by writeOSDInfo, writeNETInfo, writeDNSInfo and writeTimeInfo.
        StringBuilder sb = new StringBuilder();
        Tag tag = getNFCTag(intent);
        if (tag!= null) {
            NfcA nfcA = NfcA.get(tag);
            if (nfcA != null) {
                try {
                    if (!nfcA.isConnected()) {
                        nfcA.connect();
                    }
                    byte[] state1 = nfcA.transceive(new byte[]{(byte) 0x30, (byte) 0x40});
                    byte[] state2 = nfcA.transceive(new byte[]{(byte) 0x30, (byte) 0x44});
                    byte[] state3 = nfcA.transceive(new byte[]{(byte) 0x30, (byte) 0x48});
                    byte[] state4 = nfcA.transceive(new byte[]{(byte) 0x30, (byte) 0x4C});
                    // Appends only after all four reads succeed, so a failure partway leaves the
                    // result empty, never partial. A zero-length reply would add the literal "-1"
                    // from ByteArrayToHexString.
                    sb.append(ByteArrayToHexString(state1) + ByteArrayToHexString(state2)
                            + ByteArrayToHexString(state3) + ByteArrayToHexString(state4));
                } catch (Exception e) {
                    // 读取失败时返回空串，调用方按长度不足提示错误，标签在finally中关闭
                } finally {
                    try {
                        nfcA.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else {
            if (dialog!= null && dialog.isShowing()) {
                dialog.dismiss();
            }
            tip3Dialog(R.string.readTooShort);
        }
        return sb.toString();
    }

    /**
     * 写OSD信息
     */
    public boolean writeOSDInfo(Intent intent, byte[] val) {
        // Writes val[0..15] to pages 64 to 67 (0x40 to 0x43), four bytes per page. A val shorter
        // than 16 bytes throws inside the loop, and the method returns false.
        boolean success = true;
        Tag tag = getNFCTag(intent);
        if (tag!= null) {
            NfcA nfcA = NfcA.get(tag);
            if (nfcA != null) {
                try {
                    if (!nfcA.isConnected()) {
                        nfcA.connect();
                    }
                    // The loop keeps going after a bad reply, so later pages are still written
                    // even when an earlier one failed. Any failure makes the whole result false.
                    for (int i = 0; i < 4; i++) {
                        byte[] b = new byte[6];
                        b[0] = (byte) 0xA2;
                        // The page number is i + 64. For example, i = 2 writes val[8..11] to page
                        // 66.
                        b[1] = (byte) (i + 64);
                        b[2] = val[i * 4 + 0];
                        b[3] = val[i * 4 + 1];
                        b[4] = val[i * 4 + 2];
                        b[5] = val[i * 4 + 3];
                        byte[] response = nfcA.transceive(b);
                        // A reply counts as an acknowledgement only if its first byte is 0x0A. The
                        // length test runs first, so an empty reply never reaches response[0].
                        if (response.length <= 0 || response[0] != 0x0a) {
                            success = false;
                        }
                        // bytesToHexString returns null for an empty reply, so the log then reads
                        // "response=null".
                        Logger.d(TAG, "response.length=" + response.length + ",response=" + bytesToHexString(response));
                    }
                } catch (Exception e) {
                    success = false;
                } finally {
                    try {
                        nfcA.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else {
            if (dialog!= null && dialog.isShowing()) {
                dialog.dismiss();
            }
            tip3Dialog(R.string.readTooShort);
        }
        return success;
    }

    /**
     * 写网络信息
     */
    public boolean writeNETInfo(Intent intent, byte[] val) {
        // Writes val[0..15] to pages 68 to 71 (0x44 to 0x47), the second block that
        // readSettingInfo reads back. Checking and failure handling match writeOSDInfo.
        boolean success = true;
        Tag tag = getNFCTag(intent);
        if (tag!= null) {
            NfcA nfcA = NfcA.get(tag);
            if (nfcA != null) {
                try {
                    if (!nfcA.isConnected()) {
                        nfcA.connect();
                    }
                    for (int i = 0; i < 4; i++) {
                        byte[] b = new byte[6];
                        b[0] = (byte) 0xA2;
                        // The page number is i + 68. For example, i = 3 writes val[12..15] to page
                        // 71.
                        b[1] = (byte) (i + 68);
                        b[2] = val[i * 4 + 0];
                        b[3] = val[i * 4 + 1];
                        b[4] = val[i * 4 + 2];
                        b[5] = val[i * 4 + 3];
                        byte[] response = nfcA.transceive(b);
                        if (response.length <= 0 || response[0] != 0x0a) {
                            success = false;
                        }
                        Logger.d(TAG, "response.length=" + response.length + ",response=" + bytesToHexString(response));
                    }
                } catch (Exception e) {
                    success = false;
                } finally {
                    try {
                        nfcA.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else {
            if (dialog!= null && dialog.isShowing()) {
                dialog.dismiss();
            }
            tip3Dialog(R.string.readTooShort);
        }
        return success;
    }

    /**
     * 写DNS信息
     */
    public boolean writeDNSInfo(Intent intent, byte[] val) {
        // Writes only two pages, 72 and 73 (0x48 and 0x49), so only val[0..7] is used. Pages 74
        // and 75, which readSettingInfo's third block also returns, are not touched.
        boolean success = true;
        Tag tag = getNFCTag(intent);
        if (tag!= null) {
            NfcA nfcA = NfcA.get(tag);
            if (nfcA != null) {
                try {
                    if (!nfcA.isConnected()) {
                        nfcA.connect();
                    }
                    for (int i = 0; i < 2; i++) {
                        byte[] b = new byte[6];
                        b[0] = (byte) 0xA2;
                        // The page number is i + 72, so i = 1 writes val[4..7] to page 73.
                        b[1] = (byte) (i + 72);
                        b[2] = val[i * 4 + 0];
                        b[3] = val[i * 4 + 1];
                        b[4] = val[i * 4 + 2];
                        b[5] = val[i * 4 + 3];
                        byte[] response = nfcA.transceive(b);
                        if (response.length <= 0 || response[0] != 0x0a) {
                            success = false;
                        }
                        Logger.d(TAG, "response.length=" + response.length + ",response=" + bytesToHexString(response));
                    }
                } catch (Exception e) {
                    success = false;
                } finally {
                    try {
                        nfcA.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else {
            if (dialog!= null && dialog.isShowing()) {
                dialog.dismiss();
            }
            tip3Dialog(R.string.readTooShort);
        }
        return success;
    }

    /**
     * 写时间信息
     */
    public boolean writeTimeInfo(Intent intent, byte[] val) {
        // Writes three pages, 76 to 78 (0x4C to 0x4E), from val[0..11]. The fourth page of
        // readSettingInfo's last block is not written.
        boolean success = true;
        Tag tag = getNFCTag(intent);
         if (tag!= null) {
            NfcA nfcA = NfcA.get(tag);
            if (nfcA != null) {
                try {
                    if (!nfcA.isConnected()) {
                        nfcA.connect();
                    }

                    for (int i = 0; i < 3; i++) {
                        byte[] b = new byte[6];
                        b[0] = (byte) 0xA2;
                        // The page number is i + 76. For example, i = 2 writes val[8..11] to page
                        // 78.
                        b[1] = (byte) (i + 76);
                        b[2] = val[i * 4 + 0];
                        b[3] = val[i * 4 + 1];
                        b[4] = val[i * 4 + 2];
                        b[5] = val[i * 4 + 3];
                        byte[] response = nfcA.transceive(b);
                        if (response.length <= 0 || response[0] != 0x0a) {
                            success = false;
                        }
                        Logger.d(TAG, "response.length=" + response.length + ",response=" + bytesToHexString(response));
                    }
                } catch (Exception e) {
                    success = false;
                } finally {
                    try {
                        nfcA.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
         }else {
        if (dialog!= null && dialog.isShowing()) {
            dialog.dismiss();
             }
             tip3Dialog(R.string.readTooShort);
         }
        return success;
    }
    /**
     * 16进制表示的字符串转换为字符串
     */
    public static String hexStrToStr(String hexStr) {
        // Position in this string gives each character's nibble value. Only uppercase is accepted,
        // which matches ByteArrayToHexString's output.
        String str = "0123456789ABCDEF";
        if(hexStr==null||hexStr.length()==0){
            // Returns the "-1" marker for null or empty input, and that marker then shows up in
            // the report text.
            return "-1";
        }
        // Rejects anything but uppercase hex. The "-1" that ByteArrayToHexString returns for an
        // empty reply fails this test, and the exception leads to readProductInfo's error dialog.
        if (!hexStr.matches("[0-9A-F]*")) {
            throw new IllegalArgumentException("not hex: " + hexStr);
        }
        char[] hexs = hexStr.toCharArray();
        // Integer division drops a trailing odd character, so "4142A" decodes the same as "4142".
        byte[] bytes = new byte[hexStr.length() / 2];
        int n;
        for (int i = 0; i < bytes.length; i++) {
            n = str.indexOf(hexs[2 * i]) * 16;
            n += str.indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte) (n & 0xff);
        }
        // Decodes with the platform default charset. For example, "4142" becomes the bytes 0x41
        // 0x42, then "AB"; zero bytes become NUL characters.
        return new String(bytes);
    }
    //十六进制转十进制
    public static int decodeHEX(String hexString) {

        // Null or empty input gives -1. Non-hex input makes BigInteger throw
        // NumberFormatException.
        if(hexString==null||hexString.length()==0){
            return -1;
        }
        // BigInteger reads the digits as unsigned, so "FFFF" gives 65535, not -1. intValue keeps
        // only the low 32 bits of longer strings.
        BigInteger result = new BigInteger(hexString, 16);
        return result.intValue();
    }
    /**
     * byte数组转string
     */
    public String ByteArrayToHexString(byte[] byteArray) {
        // Produces two uppercase characters per byte. Null or empty input returns "-1", not an
        // empty string.
        String[] Hex_Decode = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};
        String result = "";

        if(byteArray==null||byteArray.length==0){
            return "-1";
        }

        for (int i = 0; i < byteArray.length; i++) {
            // Masking before the shift avoids sign extension. Byte 0xA5, which is -91, gives index
            // 10 and then 5, so the output is "A5".
            result += Hex_Decode[(byteArray[i] & 0xF0) >> 4];
            result += Hex_Decode[byteArray[i] & 0x0F];
        }
        return result;
    }

    /**
     * Makes a lowercase hex string for log output only, using Character.forDigit. Null or empty
     * input returns null.
     */
    private String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        char[] buffer = new char[2];
        for (int i = 0; i < src.length; i++) {
            // The byte is promoted to a sign-extended int before >>>, but the 0x0F mask keeps only
            // the high nibble.
            buffer[0] = Character.forDigit((src[i] >>> 4) & 0x0F, 16);
            buffer[1] = Character.forDigit(src[i] & 0x0F, 16);
            stringBuilder.append(buffer);
        }
        return stringBuilder.toString();
    }

    /*空值提示*/
    public void tipDialog() {
        // Builds a new, unstored dialog on every call, so repeated calls can stack copies; none of
        // them is tracked in the static dialog field.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.tips);
        builder.setMessage(R.string.noNull);
        builder.setIcon(R.mipmap.nfc);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok, (dialogInterface, which) -> {
                dialogInterface.dismiss();
        });
        builder.create().show();
    }
    /*设置提示*/
    public void tip2Dialog() {
        // Same fresh-dialog pattern as tipDialog, with a fixed title and message for the settings
        // error.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.lasermistake);
        builder.setMessage(R.string.settingTip2);
        builder.setIcon(R.mipmap.nfc);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok, (dialogInterface, which) -> {
            dialogInterface.dismiss();
        });
        builder.create().show();
    }
    /*操作错误提示*/
    public void tip3Dialog(int id) {
        // Takes the message as a string resource id.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.OperationError);
        builder.setMessage(id);
        builder.setIcon(R.mipmap.nfc);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok, (dialogInterface, which) -> {
            dialogInterface.dismiss();
        });
        // Storing the dialog in the static field lets the next tag operation dismiss it; tipDialog
        // and tip2Dialog are not tracked this way.
        dialog = builder.create();
        dialog.show();
    }
    /**
     * Maps a decimal code string from decodeHEX to a message. For example, raw bytes 04 4D give
     * 1101, which maps to fan1. Several codes share one message: 2001 and 2101, 4101 to 4104, 4300
     * and 4301, 6000 and 6001. Any unmatched code returns an empty string.
     */
    private String errorData(String uid) {
        String errorData = "";
        if (uid.equals("1000")) {
            errorData = activity.getString(R.string.powerFailure);
        } else if (uid.equals("1001")) {
            errorData = activity.getString(R.string.HDMIFailure);
        } else if (uid.equals("1002")) {
            errorData = activity.getString(R.string.panelFailure);
        } else if (uid.equals("1003")) {
            errorData = activity.getString(R.string.irisFailure);
        } else if (uid.equals("1004")) {
            errorData = activity.getString(R.string.highAltitudeFailure);
        } else if (uid.equals("1005")) {
            errorData = activity.getString(R.string.powerManegmentShutdown);
        } else if (uid.equals("1006")) {
            errorData = activity.getString(R.string.aCCheckFail);
        } else if (uid.equals("1101")) {
            errorData = activity.getString(R.string.fan1);
        } else if (uid.equals("1102")) {
            errorData = activity.getString(R.string.fan2);
        } else if (uid.equals("1103")) {
            errorData = activity.getString(R.string.fan3);
        } else if (uid.equals("1104")) {
            errorData = activity.getString(R.string.fan4);
        } else if (uid.equals("1105")) {
            errorData = activity.getString(R.string.fan5);
        } else if (uid.equals("1106")) {
            errorData = activity.getString(R.string.fan6);
        } else if (uid.equals("1107")) {
            errorData = activity.getString(R.string.fan7);
        } else if (uid.equals("1108")) {
            errorData = activity.getString(R.string.fan8);
        } else if (uid.equals("1109")) {
            errorData = activity.getString(R.string.fan9);
        } else if (uid.equals("1110")) {
            errorData = activity.getString(R.string.fan10);
        } else if (uid.equals("1111")) {
            errorData = activity.getString(R.string.fan11);
        } else if (uid.equals("1112")) {
            errorData = activity.getString(R.string.fan12);
        } else if (uid.equals("1113")) {
            errorData = activity.getString(R.string.fan13);

        } else if (uid.equals("2001")) {
            errorData = activity.getString(R.string.externalTemperatureAError);
        } else if (uid.equals("2002")) {
            errorData = activity.getString(R.string.insideTemperatureBError);
        } else if (uid.equals("2003")) {
            errorData = activity.getString(R.string.insideTemperatureCError);
        } else if (uid.equals("2004")) {
            errorData = activity.getString(R.string.insideTemperatureDError);
        } else if (uid.equals("2101")) {
            errorData = activity.getString(R.string.externalTemperatureAError);
        } else if (uid.equals("2102")) {
            errorData = activity.getString(R.string.insideTemperatureBError);
        } else if (uid.equals("2103")) {
            errorData = activity.getString(R.string.insideTemperatureCError);
        } else if (uid.equals("2104")) {
            errorData = activity.getString(R.string.insideTemperatureDError);
        } else if (uid.equals("2201")) {
            errorData = activity.getString(R.string.temperatureBAError);
        } else if (uid.equals("2202")) {
            errorData = activity.getString(R.string.temperatureCAError);

        } else if (uid.equals("4300")) {
            errorData = activity.getString(R.string.colorWheelFail);

        } else if (uid.equals("4301")) {
            errorData = activity.getString(R.string.colorWheelFail);

        } else if (uid.equals("4700")) {
            errorData = activity.getString(R.string.linkError);
        } else if (uid.equals("4101")) {
            errorData = activity.getString(R.string.deviceError);
        } else if (uid.equals("4102")) {
            errorData = activity.getString(R.string.deviceError);
        } else if (uid.equals("4103")) {
            errorData = activity.getString(R.string.deviceError);
        } else if (uid.equals("4104")) {
            errorData = activity.getString(R.string.deviceError);

        } else if (uid.equals("4200")) {
            errorData = activity.getString(R.string.lightError);

        } else if (uid.equals("4601")) {
            errorData = activity.getString(R.string.drive1Error);
        } else if (uid.equals("4602")) {
            errorData = activity.getString(R.string.drive2Error);
        } else if (uid.equals("4603")) {
            errorData = activity.getString(R.string.drive3Error);
        } else if (uid.equals("4401")) {
            errorData = activity.getString(R.string.TH1);
        } else if (uid.equals("4402")) {
            errorData = activity.getString(R.string.TH2);
        } else if (uid.equals("4403")) {
            errorData = activity.getString(R.string.TH3);
        } else if (uid.equals("4404")) {
            errorData = activity.getString(R.string.TH4);
        } else if (uid.equals("4405")) {
            errorData = activity.getString(R.string.TH5);
        } else if (uid.equals("4406")) {
            errorData = activity.getString(R.string.TH6);
        } else if (uid.equals("6000") || uid.equals("6001")) {
            errorData = activity.getString(R.string.cWF);
        } else if (uid.equals("6100")) {
            errorData = activity.getString(R.string.SSLLighterr1);
        } else if (uid.equals("6101")) {
            errorData = activity.getString(R.string.SSLLighterr2);
        } else if (uid.equals("6201")) {
            errorData = activity.getString(R.string.TH3LightUniterr);
        } else if (uid.equals("6202")) {
            errorData = activity.getString(R.string.TH6LightY1err);
        } else if (uid.equals("6203")) {
            errorData = activity.getString(R.string.TH7LightY2err);
        } else if (uid.equals("6204")) {
            errorData = activity.getString(R.string.TH8LDBerr);
        } else if (uid.equals("6205")) {
            errorData = activity.getString(R.string.TH9LDUnitintakeerr);
        } else if (uid.equals("6300")) {
            errorData = activity.getString(R.string.SSLTOPWCONNECT);
        } else if (uid.equals("1200")) {
            errorData = activity.getString(R.string.lens);
        }

        return errorData;
    }


}
