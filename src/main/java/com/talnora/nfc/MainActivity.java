/*
 * Runs a two-tab NFC screen. Tab 0 shows product information read from a tag. Tab 1 either loads a
 * tag's 128-character settings string into WriteFragment's static widgets or writes widget values
 * back to the tag as checksummed frames. onNewIntent sends each tag intent through NfcUtils and
 * picks the work from the selected tab and WriteFragment.selectBtn, sharing state with both
 * classes through their static fields. onResume and onPause switch foreground dispatch on and off,
 * and on first launch a non-cancelable privacy dialog must be answered before use.
 */
package com.talnora.nfc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.viewpager.widget.ViewPager;

import com.talnora.nfc.fragment.ReadFragment;
import com.talnora.nfc.fragment.WriteFragment;
import com.talnora.nfc.utils.LanguageUtils;
import com.talnora.nfc.utils.Logger;
import com.talnora.nfc.utils.NfcUtils;
import com.talnora.nfc.utils.SpUserUtils;
import com.talnora.nfc.utils.ToastUtils;
import com.google.android.material.tabs.TabLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads and fills the write-tab widgets as static fields of WriteFragment, so this class reaches
 * them without holding a reference to the fragment.
 */
public class MainActivity extends AppCompatActivity {
    private String TAG = "MainActivity";
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private TabLayout.Tab readTab, writeTab;
    /**
     * Holds the privacy dialog built by showPrivacy so that onClickAgree, which receives only the
     * clicked View, can dismiss it; being static it is shared by every instance.
     */
    public static Dialog dialog;
    private MyFragmentPagerAdapter myFragmentPagerAdapter;
    private WriteFragment writeFragment;
    private NfcUtils nfcUtils;
    /**
     * Scratch results of the write path, each the complement of a field sum against 255 or 65535;
     * every branch assigns them before reading them, so no value carries over between taps.
     */
    private int osdChecksum, netChecksum, dnsChecksum, timeChecksum;
    /**
     * Copy of the tab position taken on each new intent; 0 is the read tab and 1 the write tab,
     * matching the order set up in initViews.
     */
    private int selectMode = 0;

    /**
     * Every MainActivity adds itself on creation, and removes itself when destroyed, so that exit()
     * can finish all of them at once.
     */
    public static List<Activity> activityList = new ArrayList<Activity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered first so that exit(), which the privacy dialog shown at the end of onCreate
        // can trigger, also finishes this instance.
        activityList.add(this);

        // The helper is created and checked before the layout is set, and it must exist before
        // onResume, which dereferences nfcUtils.mNfcAdapter.
        nfcUtils = new NfcUtils(this);
        nfcUtils.check();

        getSupportActionBar().hide();
        setContentView(R.layout.activity_main);
        ImageView more = findViewById(R.id.More);
        more.setOnClickListener((v) ->
                showPopupMenu(more));
        initViews();

        // Runs last, so the privacy dialog appears over the fully built tabs.
        PrivacyCheck();
    }

    private void initViews() {

        mViewPager = findViewById(R.id.viewPager);
        myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(myFragmentPagerAdapter);
        mTabLayout = findViewById(R.id.tabLayout);
        // setupWithViewPager creates one tab per adapter page, so getTabAt(0) and getTabAt(1)
        // return tabs only when the adapter supplies at least two pages; this order is what the
        // switch in onNewIntent keys on.
        mTabLayout.setupWithViewPager(mViewPager);
        readTab = mTabLayout.getTabAt(0);
        writeTab = mTabLayout.getTabAt(1);
        // Setting the text after setupWithViewPager replaces the titles the tabs were given from
        // the adapter.
        readTab.setText(R.string.fragment_title1);
        writeTab.setText(R.string.fragment_title2);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The tab selected when the tag arrives picks the action: 0 reads product info into
        // ReadFragment, 1 runs the button chosen on the write tab, and any other position does
        // nothing.
        selectMode = mTabLayout.getSelectedTabPosition();
        switch (selectMode) {
            case 0:
                // read tab
                String nfcMessage = nfcUtils.readProductInfo(intent);
                Log.d(TAG, "message: " + nfcMessage + "-----" + nfcMessage.length());
                Log.d(TAG, "nfcMessage:" + nfcMessage);
                // Hides the prompt image and the close control before setting the text, so the
                // read result takes their place.
                ReadFragment.imgNfc.setVisibility(View.GONE);
                ReadFragment.closeTag.setVisibility(View.GONE);
                ReadFragment.message.setText(nfcMessage);
                break;
            case 1:
                // write tab
                if (WriteFragment.selectBtn == 0) {
                    // 声音、图像、省电、网络、时间 读
                    // read
                    WriteFragment.btnRead.setTextColor(Color.BLACK);
                    WriteFragment.btnWriteIn.setTextColor(Color.WHITE);
                    WriteFragment.btnTime.setTextColor(Color.WHITE);
                    // Reads the tag's whole settings string; afterwards any open NfcUtils dialog
                    // and the write-tab progress dialog are closed, whatever the outcome.
                    String settingMessage = nfcUtils.readSettingInfo(intent);
                    if (NfcUtils.dialog != null && NfcUtils.dialog.isShowing()) {
                        NfcUtils.dialog.dismiss();
                    }
                    Log.d(TAG, "settingMessageLength: " + settingMessage.length());
                    if (WriteFragment.progressDialog != null && WriteFragment.progressDialog.isShowing()) {
                        WriteFragment.progressDialog.cancel();
                    }
                    Log.d(TAG, "写Tab的读：" + settingMessage);
                    // Only a 128-character reply is parsed; each value is two characters decoded
                    // by NfcUtils.decodeHEX, and a shorter or longer reply shows the readTooShort
                    // dialog without changing any widget.
                    if (settingMessage.length() == 128) {

                        // Offsets 8 to 26 hold nine one-byte settings in the order aspect,
                        // projector, image, standby, high land, lamp, laser, language, power. The
                        // write path compares against the same range, so both must keep this
                        // order.
                        int aspPosition = NfcUtils.decodeHEX(settingMessage.substring(8, 10));
                        // A stored aspect value of 5 selects spinner position 0; every other value
                        // maps directly to its position.
                        if (aspPosition == 5) {
                            aspPosition = 0;
                        }
                        final int proPosition = NfcUtils.decodeHEX(settingMessage.substring(10, 12));
                        final int imgPosition = NfcUtils.decodeHEX(settingMessage.substring(12, 14));
                        final int standbyPosition = NfcUtils.decodeHEX(settingMessage.substring(14, 16));
                        final int highPosition = NfcUtils.decodeHEX(settingMessage.substring(16, 18));
                        final int lampPosition = NfcUtils.decodeHEX(settingMessage.substring(18, 20));
                        final int laserPercent = NfcUtils.decodeHEX(settingMessage.substring(20, 22));
                        final int lanPosition = NfcUtils.decodeHEX(settingMessage.substring(22, 24));
                        final int powerPosition = NfcUtils.decodeHEX(settingMessage.substring(24, 26));

                        // Spinner positions come straight from the decoded values, so each
                        // spinner's item order must match the numbering stored on the tag.
                        WriteFragment.spinnerAspectItems.setSelection(aspPosition);
                        WriteFragment.spinnerProjectorItems.setSelection(proPosition);
                        WriteFragment.spinnerImageItems.setSelection(imgPosition);
                        WriteFragment.spinnerStandbyItems.setSelection(standbyPosition);
                        WriteFragment.spinnerHighLandItems.setSelection(highPosition);
                        WriteFragment.spinnerLampItems.setSelection(lampPosition);
                        // The laser value goes into a text field as plain decimal; for example, a
                        // decoded 80 shows as "80".
                        WriteFragment.etLaser.setText(laserPercent + "");
                        WriteFragment.spinnerLanguageItems.setSelection(lanPosition);
                        WriteFragment.spinnerPowerItems.setSelection(powerPosition);

                        // 网络读
                        final int netAdd0 = NfcUtils.decodeHEX(settingMessage.substring(40, 42));
                        final int netAdd1 = NfcUtils.decodeHEX(settingMessage.substring(42, 44));
                        final int netAdd2 = NfcUtils.decodeHEX(settingMessage.substring(44, 46));
                        final int netAdd3 = NfcUtils.decodeHEX(settingMessage.substring(46, 48));

                        final int netSubPro0 = NfcUtils.decodeHEX(settingMessage.substring(48, 50));
                        final int netSubPro1 = NfcUtils.decodeHEX(settingMessage.substring(50, 52));
                        final int netSubPro2 = NfcUtils.decodeHEX(settingMessage.substring(52, 54));
                        final int netSubPro3 = NfcUtils.decodeHEX(settingMessage.substring(54, 56));

                        final int netGw0 = NfcUtils.decodeHEX(settingMessage.substring(56, 58));
                        final int netGw1 = NfcUtils.decodeHEX(settingMessage.substring(58, 60));
                        final int netGw2 = NfcUtils.decodeHEX(settingMessage.substring(60, 62));
                        final int netGw3 = NfcUtils.decodeHEX(settingMessage.substring(62, 64));


                        WriteFragment.ip0.setText(String.valueOf(netAdd0));
                        WriteFragment.ip1.setText(String.valueOf(netAdd1));
                        WriteFragment.ip2.setText(String.valueOf(netAdd2));
                        WriteFragment.ip3.setText(String.valueOf(netAdd3));

                        WriteFragment.s0.setText(String.valueOf(netSubPro0));
                        WriteFragment.s1.setText(String.valueOf(netSubPro1));
                        WriteFragment.s2.setText(String.valueOf(netSubPro2));
                        WriteFragment.s3.setText(String.valueOf(netSubPro3));

                        WriteFragment.g0.setText(String.valueOf(netGw0));
                        WriteFragment.g1.setText(String.valueOf(netGw1));
                        WriteFragment.g2.setText(String.valueOf(netGw2));
                        WriteFragment.g3.setText(String.valueOf(netGw3));

                        // dns read
                        final int netDns0 = NfcUtils.decodeHEX(settingMessage.substring(72, 74));
                        final int netDns1 = NfcUtils.decodeHEX(settingMessage.substring(74, 76));
                        final int netDns2 = NfcUtils.decodeHEX(settingMessage.substring(76, 78));
                        final int netDns3 = NfcUtils.decodeHEX(settingMessage.substring(78, 80));

                        WriteFragment.dns0.setText(String.valueOf(netDns0));
                        WriteFragment.dns1.setText(String.valueOf(netDns1));
                        WriteFragment.dns2.setText(String.valueOf(netDns2));
                        WriteFragment.dns3.setText(String.valueOf(netDns3));

                        // The toast appears only after every widget has been filled from the tag.
                        ToastUtils.showShort(getString(R.string.readTip));
                    } else {
                        nfcUtils.tip3Dialog(R.string.readTooShort);
                    }
                }
                // writeIn
                if (WriteFragment.selectBtn == 1) {

                    WriteFragment.btnRead.setTextColor(Color.WHITE);
                    WriteFragment.btnWriteIn.setTextColor(Color.BLACK);
                    WriteFragment.btnTime.setTextColor(Color.WHITE);
                    // check
                    // 空检查
                    if (WriteFragment.ip0.getText().toString().equals("")) {
                        WriteFragment.ip0.setText("192");
                        nfcUtils.tipDialog();
                        return;
                    }

                    if (WriteFragment.ip1.getText().toString().equals("")) {
                        WriteFragment.ip1.setText("168");
                        nfcUtils.tipDialog();
                        return;
                    }
                    if (WriteFragment.ip2.getText().toString().equals("")) {
                        WriteFragment.ip2.setText("1");
                        nfcUtils.tipDialog();
                        return;
                    }
                    if (WriteFragment.ip3.getText().toString().equals("")) {
                        WriteFragment.ip3.setText("100");
                        nfcUtils.tipDialog();
                        return;
                    }

                    if (WriteFragment.s0.getText().toString().equals("")) {
                        WriteFragment.s0.setText("255");
                        nfcUtils.tipDialog();
                        return;
                    }
                    if (WriteFragment.s1.getText().toString().equals("")) {
                        WriteFragment.s1.setText("255");
                        nfcUtils.tipDialog();
                        return;
                    }
                    if (WriteFragment.s2.getText().toString().equals("")) {
                        WriteFragment.s2.setText("255");
                        nfcUtils.tipDialog();
                        return;
                    }

                    if (WriteFragment.s3.getText().toString().equals("")) {
                        WriteFragment.s3.setText("0");
                        nfcUtils.tipDialog();
                        return;
                    }

                    if (WriteFragment.g0.getText().toString().equals("")) {
                        WriteFragment.g0.setText("192");
                        nfcUtils.tipDialog();
                        return;
                    }

                    if (WriteFragment.g1.getText().toString().equals("")) {
                        WriteFragment.g1.setText("168");
                        nfcUtils.tipDialog();
                        return;
                    }
                    if (WriteFragment.g2.getText().toString().equals("")) {
                        WriteFragment.g2.setText("1");
                        nfcUtils.tipDialog();
                        return;
                    }
                    if (WriteFragment.g3.getText().toString().equals("")) {
                        WriteFragment.g3.setText("1");
                        nfcUtils.tipDialog();
                        return;
                    }


                    if (WriteFragment.dns0.getText().toString().equals("")) {
                        WriteFragment.dns0.setText("192");
                        nfcUtils.tipDialog();
                        return;
                    }
                    if (WriteFragment.dns1.getText().toString().equals("")) {
                        WriteFragment.dns1.setText("168");
                        nfcUtils.tipDialog();
                        return;
                    }
                    if (WriteFragment.dns2.getText().toString().equals("")) {
                        WriteFragment.dns2.setText("1");
                        nfcUtils.tipDialog();
                        return;
                    }
                    if (WriteFragment.dns3.getText().toString().equals("")) {
                        WriteFragment.dns3.setText("1");
                        nfcUtils.tipDialog();
                        return;
                    }

                    // The laser value must be 50 to 100 only when lampPosition is 0. With any other
                    // lamp setting it is forced to 100 before the checksum and frame are built.
                    if (WriteFragment.lampPosition == 0) {
                        // An empty laser field becomes 100 and stops the write, like the empty
                        // network fields.
                        if (WriteFragment.etLaser.getText().toString().isEmpty()) {
                            WriteFragment.etLaser.setText("100");
                            nfcUtils.tipDialog();
                            return;
                        }

                        // The bounds are inclusive: 50 and 100 pass, while 49 and 101 show
                        // tip2Dialog and stop the write.
                        if (Integer.parseInt(WriteFragment.etLaser.getText().toString()) < 50) {
                            nfcUtils.tip2Dialog();
                            return;
                        } else if (Integer.parseInt(WriteFragment.etLaser.getText().toString()) > 100) {
                            nfcUtils.tip2Dialog();
                            return;
                        }
                    } else {
                        WriteFragment.etLaser.setText("100");
                    }

                    // osd write
                    String settingMessage = nfcUtils.readSettingInfo(intent);
                    if (NfcUtils.dialog != null && NfcUtils.dialog.isShowing()) {
                        NfcUtils.dialog.dismiss();
                    }

                    // The current OSD, network and DNS ranges are kept as strings so each block
                    // can be compared with its new value and skipped when identical.
                    if (settingMessage.length() == 128) {
                        beforeWriteOSD = settingMessage.substring(8, 26);
                        beforeWriteNET = settingMessage.substring(40, 64);
                        beforeWriteDNS = settingMessage.substring(72, 80);
                    } else {
                        nfcUtils.tip3Dialog(R.string.writeTooShort);
                        WriteFragment.progressDialog.cancel();
                        return;
                    }
                    // 获取选中标志位
                    int osdSum = WriteFragment.lanPosition + WriteFragment.aspPosition + WriteFragment.proPosition + WriteFragment.imgPosition + WriteFragment.standbyPosition + WriteFragment.highPosition + WriteFragment.powerPosition + WriteFragment.lampPosition + Integer.parseInt(WriteFragment.etLaser.getText().toString());
                    int netSum = Integer.parseInt(WriteFragment.ip0.getText().toString()) + Integer.parseInt(WriteFragment.ip1.getText().toString()) + Integer.parseInt(WriteFragment.ip2.getText().toString()) + Integer.parseInt(WriteFragment.ip3.getText().toString()) + Integer.parseInt(WriteFragment.s0.getText().toString()) + Integer.parseInt(WriteFragment.s1.getText().toString()) + Integer.parseInt(WriteFragment.s2.getText().toString()) + Integer.parseInt(WriteFragment.s3.getText().toString()) + Integer.parseInt(WriteFragment.g0.getText().toString()) + Integer.parseInt(WriteFragment.g1.getText().toString()) + Integer.parseInt(WriteFragment.g2.getText().toString()) + Integer.parseInt(WriteFragment.g3.getText().toString());
                    int dnsSum = Integer.parseInt(WriteFragment.dns0.getText().toString()) + Integer.parseInt(WriteFragment.dns1.getText().toString()) + Integer.parseInt(WriteFragment.dns2.getText().toString()) + Integer.parseInt(WriteFragment.dns3.getText().toString());

                    // osd 设置
                    if (osdSum > 255) {
                        osdChecksum = 65535 - osdSum;
                    } else {
                        osdChecksum = 255 - osdSum;
                    }

                    // 网络设置
                    if (netSum > 255) {
                        netChecksum = 65535 - netSum;
                    } else {
                        netChecksum = 255 - netSum;
                    }

                    if (dnsSum > 255) {
                        dnsChecksum = 65535 - dnsSum;
                    } else {
                        dnsChecksum = 255 - dnsSum;
                    }

                    // Splits each checksum into two bytes. 63947 gives high 249 (0xF9) and low 203
                    // (0xCB), and 65173 gives 254 and 149. For sums from 0 to 255 the high byte is
                    // always 0.
                    int highByte = osdChecksum >> 8;
                    int lowByte = osdChecksum & 0xFF;

                    int highByteNet = netChecksum >> 8;
                    int lowByteNet = netChecksum & 0xFF;

                    int highByteDns = dnsChecksum >> 8;
                    int lowByteDns = dnsChecksum & 0xFF;

                    //OSD
                    byte[] osdBytes = new byte[]{(byte) WriteFragment.aspPosition, (byte) WriteFragment.proPosition, (byte) WriteFragment.imgPosition, (byte) WriteFragment.standbyPosition, (byte) WriteFragment.highPosition,
                            (byte) WriteFragment.lampPosition, (byte) Integer.parseInt(WriteFragment.etLaser.getText().toString()), (byte) WriteFragment.lanPosition,
                            (byte) WriteFragment.powerPosition};
                    // osdBytes lists the nine OSD values in the tag's order so their hex string
                    // can be compared with beforeWriteOSD.
                    String osdHex = nfcUtils.ByteArrayToHexString(osdBytes);
                    boolean osdChanged = true;
                    // Equal strings mean the tag already holds these settings, so no OSD frame is
                    // written and osdChanged records this for the final noUpdate check.
                    if (beforeWriteOSD.equals(osdHex)) { // 不写
                        osdChanged = false;
                    } else {
                        // 16-byte OSD frame: header 0x01 0x00, the checksum high and low bytes,
                        // the nine settings in the same order as osdBytes, and three zero bytes.
                        byte[] osd = new byte[]{0x01, 0x00, (byte) highByte, (byte) lowByte, (byte) WriteFragment.aspPosition, (byte) WriteFragment.proPosition, (byte) WriteFragment.imgPosition, (byte) WriteFragment.standbyPosition, (byte) WriteFragment.highPosition,
                                (byte) WriteFragment.lampPosition, (byte) Integer.parseInt(WriteFragment.etLaser.getText().toString()), (byte) WriteFragment.lanPosition,
                                (byte) WriteFragment.powerPosition, 0x00, 0x00, 0x00};

                        // A failed write shows writeTooShort and returns, so the network and DNS
                        // blocks are not attempted in that pass.
                        boolean isWriteSuccess = nfcUtils.writeOSDInfo(intent, osd);
                        if (!isWriteSuccess) {
                            nfcUtils.tip3Dialog(R.string.writeTooShort);
                            WriteFragment.progressDialog.cancel();
                            return;
                        } else {
                            if (NfcUtils.dialog != null && NfcUtils.dialog.isShowing()) {
                                NfcUtils.dialog.dismiss();
                            }
                            ToastUtils.showShort(getString(R.string.writeInSuccess));
                        }
                    }


                    //NET
                    byte[] netBytes = new byte[]{(byte) Integer.parseInt(WriteFragment.ip0.getText().toString()), (byte) Integer.parseInt(WriteFragment.ip1.getText().toString()), (byte) Integer.parseInt(WriteFragment.ip2.getText().toString()), (byte) Integer.parseInt(WriteFragment.ip3.getText().toString()),
                            (byte) Integer.parseInt(WriteFragment.s0.getText().toString()), (byte) Integer.parseInt(WriteFragment.s1.getText().toString()), (byte) Integer.parseInt(WriteFragment.s2.getText().toString()), (byte) Integer.parseInt(WriteFragment.s3.getText().toString()),
                            (byte) Integer.parseInt(WriteFragment.g0.getText().toString()), (byte) Integer.parseInt(WriteFragment.g1.getText().toString()), (byte) Integer.parseInt(WriteFragment.g2.getText().toString()), (byte) Integer.parseInt(WriteFragment.g3.getText().toString())};
                    // Uses the same compare-then-write scheme as the OSD block. Each (byte) cast
                    // keeps the low eight bits, so 192 becomes the byte 0xC0, which is -64 as a
                    // Java byte.
                    String netHex = nfcUtils.ByteArrayToHexString(netBytes);
                    boolean netChanged = true;
                    if (beforeWriteNET.equals(netHex)) {
                        netChanged = false;
                    } else {
                        // 16-byte network frame: header 0x01 0x00, the two checksum bytes, then
                        // the twelve values in ip, s, g order.
                        byte[] net = new byte[]{0x01, 0x00, (byte) highByteNet, (byte) lowByteNet, (byte) Integer.parseInt(WriteFragment.ip0.getText().toString()), (byte) Integer.parseInt(WriteFragment.ip1.getText().toString()), (byte) Integer.parseInt(WriteFragment.ip2.getText().toString()), (byte) Integer.parseInt(WriteFragment.ip3.getText().toString()),
                                (byte) Integer.parseInt(WriteFragment.s0.getText().toString()), (byte) Integer.parseInt(WriteFragment.s1.getText().toString()), (byte) Integer.parseInt(WriteFragment.s2.getText().toString()), (byte) Integer.parseInt(WriteFragment.s3.getText().toString()),
                                (byte) Integer.parseInt(WriteFragment.g0.getText().toString()), (byte) Integer.parseInt(WriteFragment.g1.getText().toString()), (byte) Integer.parseInt(WriteFragment.g2.getText().toString()), (byte) Integer.parseInt(WriteFragment.g3.getText().toString())

                        };
                        boolean isWriteSuccess = nfcUtils.writeNETInfo(intent, net);

                        // A failure returns here, and an OSD frame written just before stays on
                        // the tag.
                        if (!isWriteSuccess) {
                            nfcUtils.tip3Dialog(R.string.writeTooShort);
                            WriteFragment.progressDialog.cancel();
                            return;
                        } else {
                            if (NfcUtils.dialog != null && NfcUtils.dialog.isShowing()) {
                                NfcUtils.dialog.dismiss();
                            }
                            ToastUtils.showShort(getString(R.string.writeInSuccess));
                        }
                    }


                    //DNS
                    byte[] dnsBytes = new byte[]{(byte) Integer.parseInt(WriteFragment.dns0.getText().toString()), (byte) Integer.parseInt(WriteFragment.dns1.getText().toString()), (byte) Integer.parseInt(WriteFragment.dns2.getText().toString()), (byte) Integer.parseInt(WriteFragment.dns3.getText().toString())};
                    // Compared against beforeWriteDNS the same way; when execution gets past this
                    // block, dnsChanged is true only if a DNS frame was written successfully.
                    String dnsHex = nfcUtils.ByteArrayToHexString(dnsBytes);
                    boolean dnsChanged = true;
                    if (beforeWriteDNS.equals(dnsHex)) {
                        dnsChanged = false;
                    } else {
                        // 8-byte DNS frame: header 0x01 0x00, the two checksum bytes and the four
                        // DNS values.
                        byte[] dns = new byte[]{0x01, 0x00, (byte) highByteDns, (byte) lowByteDns, (byte) Integer.parseInt(WriteFragment.dns0.getText().toString()), (byte) Integer.parseInt(WriteFragment.dns1.getText().toString()), (byte) Integer.parseInt(WriteFragment.dns2.getText().toString()),
                                (byte) Integer.parseInt(WriteFragment.dns3.getText().toString())};

                        boolean isWriteSuccess = nfcUtils.writeDNSInfo(intent, dns);
                        if (!isWriteSuccess) {
                            nfcUtils.tip3Dialog(R.string.writeTooShort);
                            WriteFragment.progressDialog.cancel();
                            return;
                        } else {
                            if (NfcUtils.dialog != null && NfcUtils.dialog.isShowing()) {
                                NfcUtils.dialog.dismiss();
                            }
                            ToastUtils.showShort(getString(R.string.writeInSuccess));
                        }
                    }

                    // Reached only when each block was either written or skipped, so the progress
                    // dialog is closed here.
                    if (WriteFragment.progressDialog != null && WriteFragment.progressDialog.isShowing()) {
                        WriteFragment.progressDialog.cancel();
                    }

                    // noUpdate appears only when all three blocks matched the tag; each block that
                    // was written has already shown its own writeInSuccess toast.
                    if (!osdChanged && !netChanged && !dnsChanged) {
                        ToastUtils.showShort(getString(R.string.noUpdate));
                    }
                }

                // 时间 读写
                if (WriteFragment.selectBtn == 2) {

                    WriteFragment.btnRead.setTextColor(Color.WHITE);
                    WriteFragment.btnWriteIn.setTextColor(Color.WHITE);
                    WriteFragment.btnTime.setTextColor(Color.BLACK);

                    String settingMessage = nfcUtils.readSettingInfo(intent);
                    if (NfcUtils.dialog != null && NfcUtils.dialog.isShowing()) {
                        NfcUtils.dialog.dismiss();
                    }

                    // The status is the two characters at offsets 98 to 100 of the settings
                    // string, and the time frame is written only when they equal "01".
                    if (settingMessage.length() == 128) {
                        machineStatus = settingMessage.substring(98, 100);
                        Log.d(TAG, "ms: " + machineStatus);
                    } else {
                        nfcUtils.tip3Dialog(R.string.writeTooShort);
                        WriteFragment.progressDialog.cancel();
                        return;
                    }
                    // The time checksum adds one to the complement used for the other blocks. For
                    // example, a sum of 100 gives 255 - 100 + 1 = 156 (bytes 0 and 156), and a sum
                    // of 300 gives 65236 (bytes 254 and 212).
                    int timeSum = WriteFragment.twoDigitYear + WriteFragment.month + WriteFragment.day + WriteFragment.hour + WriteFragment.minute + WriteFragment.second + WriteFragment.weekday;

                    if (timeSum > 255) {
                        timeChecksum = 65535 - timeSum + 1;
                    } else {
                        timeChecksum = 255 - timeSum + 1;
                    }
                    int highByte = timeChecksum >> 8;
                    int lowByte = timeChecksum & 0xFF;

                    Log.d(TAG, "year:" + WriteFragment.twoDigitYear);
                    Log.d(TAG, "month:" + WriteFragment.month);
                    Log.d(TAG, "day:" + WriteFragment.day);
                    Log.d(TAG, "hour:" + WriteFragment.hour);
                    Log.d(TAG, "min:" + WriteFragment.minute);
                    Log.d(TAG, "sec:" + WriteFragment.second);
                    Log.d(TAG, "week:" + WriteFragment.week);
                    Log.d(TAG, "highByteTime:" + highByte);
                    Log.d(TAG, "lowByteTime:" + lowByte);

                    // Checked after the checksum is computed but before any write, so a tag whose
                    // status is not "01" is left unchanged and only the timeTip toast appears.
                    if (!machineStatus.equals("01")) {
                        ToastUtils.showShort(getString(R.string.timeTip));
                        WriteFragment.progressDialog.cancel();
                        return;
                    }

                    // 12-byte time frame: header 0x01 0x01, two checksum bytes, year, month, day,
                    // hour, minute, second, weekday, and one zero byte.
                    byte[] time = new byte[]{0x01, 0x01, (byte) highByte, (byte) lowByte, (byte) WriteFragment.twoDigitYear, (byte) WriteFragment.month, (byte) WriteFragment.day,
                            (byte) WriteFragment.hour, (byte) WriteFragment.minute, (byte) WriteFragment.second, (byte) WriteFragment.weekday, 0x00};
                    // timeHex is only logged; the tag receives the byte array itself.
                    String timeHex = nfcUtils.ByteArrayToHexString(time);
                    Log.d(TAG, "timeTemp:" + timeHex);
                    // Unlike the settings blocks, the time frame is not compared with the tag
                    // first; it is written on every pass that gets this far.
                    boolean isWriteSuccess = nfcUtils.writeTimeInfo(intent, time);
                    if (!isWriteSuccess) {
                        nfcUtils.tip3Dialog(R.string.writeTooShort);
                        WriteFragment.progressDialog.cancel();
                        return;
                    } else {
                        WriteFragment.progressDialog.cancel();
                        if (NfcUtils.dialog != null && NfcUtils.dialog.isShowing()) {
                            NfcUtils.dialog.dismiss();
                        }
                        ToastUtils.showShort(getString(R.string.writeInSuccess));
                    }

                    if (WriteFragment.progressDialog != null && WriteFragment.progressDialog.isShowing()) {
                        WriteFragment.progressDialog.cancel();
                    }
                }
                break;
        }
    }

    /**
     * Ranges captured from the tag on the write path just before the new frames are built; they
     * are set only when the read returns 128 characters.
     */
    String beforeWriteOSD;

    String beforeWriteNET;

    String beforeWriteDNS;

    /**
     * Status characters from the settings string, refreshed on every time write before they are
     * tested.
     */
    String machineStatus;

    /**
     * Builds a fresh menu on each tap, anchored to the More icon. Its items open settings or
     * about, finish every registered activity, or switch the app language to the en, ja or zh
     * code.
     */
    private void showPopupMenu(View view) {
        // View当前PopupMenu显示的相对View的位置
        PopupMenu popupMenu = new PopupMenu(this, view);

        // menu布局
        popupMenu.getMenuInflater().inflate(R.menu.main, popupMenu.getMenu());

        //点击事件
        popupMenu.setOnMenuItemClickListener(
                (menuItem) -> {
                    switch (menuItem.getItemId()) {
                        case R.id.settings:
                            settings();

                            break;
                        case R.id.about:
                            about();
                            break;

                        case R.id.exit:
                            exit();
                            break;
                        case R.id.English:
                            showSaveLanguage("en");
                            break;
                        case R.id.Japanese:
                            showSaveLanguage("ja");
                            break;
                        case R.id.Chinese:
                            showSaveLanguage("zh");
                            break;
                        default:
                            break;
                    }
                    // Returning false reports the click as unhandled, after the chosen action has
                    // already run.
                    return false;
                });
        popupMenu.show();
    }

    /**
     * 关闭应用程序
     */
    public static void exit() {
        // Calls finish() on each registered activity; entries are removed from the list in
        // onDestroy, not here.
        for (Activity activity : activityList) {
            activity.finish();
        }
    }

    public void about() {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, AboutActivity.class);
        MainActivity.this.startActivity(intent);
    }

    public void settings() {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, SettingsActivity.class);
        MainActivity.this.startActivity(intent);
    }

    /**
     * 设置语言
     *
     * @param type 语言
     */
    private void showSaveLanguage(String type) {
        // LanguageUtils receives MainActivity.class along with the code; the code is then stored
        // under the key "language" through SpUserUtils.
        LanguageUtils.changeAppLanguage(this, type, MainActivity.class);
        SpUserUtils.putString(this, "language", type);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only finger-down events are inspected, and every event is still passed to super, so
        // hiding the keyboard never consumes the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isShouldHideKeyboard(view, ev)) {
                hideKeyboard(view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判定是否需要隐藏
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent ev) {
        // Returns true only when the focused view is an EditText and the touch lands outside its
        // rectangle in the window. The bounds are strict: for example, left 100 and width 200 give
        // right 300, so x = 300 counts as outside.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            boolean isClickEditText = ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom;

            if (isClickEditText) {//点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard(IBinder token) {
        // A null token, as returned by a view not attached to a window, is ignored.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.e(TAG, "onResume");
        // Three cases: with no adapter only a toast appears; with NFC on the helper is initialised
        // and dispatch enabled; with NFC off the settings dialog and a long toast appear. The
        // final branch repeats the isEnabled check in negated form.
        if (nfcUtils.mNfcAdapter == null) {
            ToastUtils.showShort(getString(R.string.checkNFCText1));
            return;
        } else if (nfcUtils.mNfcAdapter.isEnabled()) {
            nfcUtils.init();
            nfcUtils.enableForegroundDispatch();
        } else if (!nfcUtils.mNfcAdapter.isEnabled()) {
            nfcUtils.showSettingDialog();
            ToastUtils.showLong(getString(R.string.checkNFCText3));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.e(TAG, "onPause");
        // Disables dispatch on every pause, including when onResume skipped enabling it because
        // NFC was off or absent.
        nfcUtils.disableForegroundDispatch();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this instance so a later exit() does not call finish() on an activity that is
        // already destroyed.
        activityList.remove(this);
    }

    public void onClickAgree(View view) {
        // Dismisses the dialog stored by showPrivacy and saves AGREE as true in the "file"
        // preferences, the same key PrivacyCheck reads, so later launches skip the dialog.
        dialog.dismiss();
        SharedPreferences sp = getSharedPreferences("file", Context.MODE_PRIVATE);
        sp.edit().putBoolean("AGREE", true).apply();
    }

    public void onClickDisagree(View view) {
        // Declining finishes every registered activity; AGREE stays false, so the dialog appears
        // again on the next launch.
        exit();
    }

    public String initAssets(String fileName) {
        // Returns null when the asset cannot be opened; try-with-resources closes the stream after
        // reading.
        String result = null;
        try (InputStream is = this.getAssets().open(fileName)) {
            result = getString(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        // Reads line by line and appends a newline after each line. A non-empty result therefore
        // ends with a newline, "\r\n" endings become "\n", and an empty stream gives "".
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }


    public void showPrivacy(String fileName) {
        String content = initAssets(fileName);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_privacy_show, null);
        TextView tv = view.findViewById(R.id.tv_content);
        tv.setText(content);

        // The dialog is shown first and then resized to 4/5 of the display width and 1/2 of its
        // height; for example, a 1080 by 2400 pixel display gives 864 by 1200.
        dialog = new AlertDialog.Builder(this).setView(view).show();
        DisplayMetrics d = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(d); // 获取屏幕尺寸
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值

        p.width = d.widthPixels * 4 / 5;
        p.height = d.heightPixels * 1 / 2;
        // Not cancelable, so back presses and taps outside do not close it, which leaves
        // onClickAgree and onClickDisagree to end it.
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(p);  //设置生效
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Shows the privacy text only while AGREE is false. The file is chosen by the device's default
     * language: zh and ja get their own texts, and any other language gets the English one.
     */
    public void PrivacyCheck() {
        SharedPreferences sp = getSharedPreferences("file", Context.MODE_PRIVATE);
        Boolean AGREE = sp.getBoolean("AGREE", false);
        if (!AGREE) {
            String language = Locale.getDefault().getLanguage();
            if ("zh".equals(language)) {
                showPrivacy("privacy_zh.txt");
            } else if ("ja".equals(language)) {
                showPrivacy("privacy_ja.txt");
            } else showPrivacy("privacy_en.txt");

        }
    }
}
