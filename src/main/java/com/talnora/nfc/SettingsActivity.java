/*
 * Settings screen with an NFC switch that never changes the NFC state itself. Toggling it fetches
 * the adapter and, if the state differs from the request, opens the system NFC settings with a
 * toast asking the user to do it by hand. Otherwise it toasts the current state, or that no
 * adapter exists. When the activity restarts, typically after returning from those settings,
 * onRestart syncs the switch with the real adapter state.
 */
package com.talnora.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.talnora.nfc.utils.ToastUtils;

public class SettingsActivity extends AppCompatActivity {

    private Switch nfcSwitch;
    private NfcAdapter nfcAdapter;
    private String TAG = "SettingsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getSupportActionBar().hide();

        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(v -> finish());

        //初始化控件
        nfcSwitch = findViewById(R.id.nfcSwitch);
        nfcSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){//打开
                    enableNfc();
                }else{//关闭
                    disableNfc();
                }
            }
        });

    }

    /**
     * 打开NFC
     */
    private void enableNfc() {
        // If the NFC service is unavailable this is null and the toggle shows no message at all.
        NfcManager nfcManager = (NfcManager) getSystemService(NFC_SERVICE);
        if (nfcManager != null) {
            nfcAdapter = nfcManager.getDefaultAdapter();
            if (nfcAdapter != null) {
                // Settings open only when the adapter's state differs from the requested one.
                if(!nfcAdapter.isEnabled()){
                    Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                    startActivity(intent);
                    ToastUtils.showShort(getString(R.string.ManualOpenNFC));
                }else{
                    ToastUtils.showShort(getString(R.string.checkNFCText2));
                }
            } else {
                ToastUtils.showShort(getString(R.string.checkNFCText1));
            }
        }
    }

    /**
     * 关闭NFC
     */
    private void disableNfc() {
        NfcManager nfcManager = (NfcManager) getSystemService(NFC_SERVICE);
        if (nfcManager != null) {
            nfcAdapter = nfcManager.getDefaultAdapter();
            if (nfcAdapter != null) {
                if (nfcAdapter.isEnabled()) {
                    Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
                    startActivity(intent);
                    ToastUtils.showShort(getString(R.string.ManualCloseNFC));
                } else {
                    ToastUtils.showShort(getString(R.string.checkNFCText3));
                }
            } else {
                ToastUtils.showShort(getString(R.string.checkNFCText1));
            }
        }
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        // nfcAdapter is assigned only in enableNfc or disableNfc, so while it is null the switch
        // is disabled instead of synced.
        if(nfcAdapter !=null){
            boolean enabled = nfcAdapter.isEnabled();
            // setChecked runs the change listener when the value differs, so a switch left checked
            // after the user kept NFC off becomes unchecked here and calls disableNfc, which shows
            // the already-off toast.
            nfcSwitch.setChecked(enabled);
        }else{
            nfcSwitch.setEnabled(false);
        }
    }
}
