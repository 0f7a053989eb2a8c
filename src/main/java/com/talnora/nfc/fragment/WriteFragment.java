/*
 * Builds a settings form with a live clock, sixteen address-section fields, eight option spinners
 * and a laser value field, and exposes all of them as public static fields. onCreate prepares the
 * NFC helper, and onActivityCreated looks up every view, fills the spinners and wires the
 * listeners. A one-second Timer posts to mHandler, which updates the clock views and the static
 * date fields. Spinner listeners copy each selected index into a static position field. Each of
 * the three buttons opens a cancelable progress dialog and sets selectBtn to 0, 1 or 2; the write
 * button does this only after its inputs pass validation.
 */
package com.talnora.nfc.fragment;

import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talnora.nfc.R;
import com.talnora.nfc.utils.IPSectionFilter;
import com.talnora.nfc.utils.NfcUtils;
import com.talnora.nfc.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WriteFragment extends Fragment {

    private static final String TAG = "WriteFragment";
    /**
     * Assigned in onActivityCreated from the activity's view tree and replaced each time a new
     * view is created.
     */
    public static Button btnRead, btnWriteIn, btnTime;
    /**
     * Rewritten on every clock tick: month is 1 to 12, hour is 0 to 23, and week holds the raw
     * Calendar.DAY_OF_WEEK value, where Sunday is 1 and Saturday is 7.
     */
    public static int month, day, hour, minute, second, week;
    /**
     * Each button press builds and shows a new dialog and keeps only the latest one here.
     */
    public static ProgressDialog progressDialog;
    /**
     * Button that armed the dialog: 0 for read, 1 for write-in, 2 for time. It keeps its value
     * until another press changes it, and a write press that fails validation leaves it as it was.
     */
    public static int selectBtn;
    private List<View> btns;

    private NfcUtils nfcUtils;
    private IntentFilter[] mWriteTagFilters;
    String[][] mNdefLists;

    /**
     * Zero-based indexes of the current spinner selections, set only by the listeners in
     * onActivityCreated. Each stays 0 until its spinner reports a selection.
     */
    public static int aspPosition;
    public static int proPosition;
    public static int imgPosition;
    public static int standbyPosition;
    public static int highPosition;
    public static int powerPosition;
    public static int lampPosition;
    public static int lanPosition;
    /**
     * Created in onActivityCreated and cancelled in onDestroyView, so each view has one running
     * timer.
     */
    private Timer timer;
    private TextView tv_day;
    private TextView tv_hour;
    private TextView tv_min;
    private TextView tv_month;
    private TextView tv_sec;
    private TextView tv_year;
    private TextView tv_week;
    /**
     * The year string from its third character on, parsed as an int, so a four-digit year gives
     * its last two digits and a leading zero is dropped ("07" becomes 7).
     */
    public static int twoDigitYear;
    /**
     * DAY_OF_WEEK minus one, so Sunday is 0 and Saturday is 6.
     */
    public static int weekday;
    // Refreshes the clock views once per timer tick
    private Handler mHandler = new Handler() {
        // Runs on the looper of the thread that constructed the fragment, not on the Timer thread,
        // so it may touch the TextViews.
        @Override
        public void handleMessage(Message msg) {
            // The timer task sends only what == 0, and any other message is ignored.
            if (msg.what == 0) {
                Calendar calendar = Calendar.getInstance();
                String year = String.valueOf(calendar.get(Calendar.YEAR));
                twoDigitYear = Integer.parseInt(year.substring(2));
                // Calendar.MONTH counts from 0, so January arrives as 0 and is shown as 1.
                month = calendar.get(Calendar.MONTH) + 1;
                StringBuffer stringBuffer_month = new StringBuffer();
                // Pads to two digits: 7 becomes "07", while 12 stays "12". The same pattern
                // follows for day, hour, minute and second.
                if (month < 10) {
                    stringBuffer_month.append("0" + month);
                } else {
                    stringBuffer_month.append(month);
                }
                day = calendar.get(Calendar.DATE);
                StringBuffer stringBuffer_day = new StringBuffer();
                if (day < 10) {
                    stringBuffer_day.append("0" + day);
                } else {
                    stringBuffer_day.append(day);
                }
                // HOUR_OF_DAY is the 24-hour field, so 3 pm gives 15.
                hour = calendar.get(Calendar.HOUR_OF_DAY);
                StringBuffer stringBuffer_hour = new StringBuffer();
                if (hour < 10) {
                    stringBuffer_hour.append("0" + hour);
                } else {
                    stringBuffer_hour.append(hour);
                }
                minute = calendar.get(Calendar.MINUTE);
                StringBuffer stringBuffer_min = new StringBuffer();
                if (minute < 10) {
                    stringBuffer_min.append("0" + minute);
                } else {
                    stringBuffer_min.append(minute);
                }
                second = calendar.get(Calendar.SECOND);
                StringBuffer stringBuffer_sec = new StringBuffer();
                if (second < 10) {
                    stringBuffer_sec.append("0" + second);
                } else {
                    stringBuffer_sec.append(second);
                }
                week = calendar.get(Calendar.DAY_OF_WEEK);
                // Wednesday is DAY_OF_WEEK 4, which gives weekday 3 and the Wednesday string
                // below.
                weekday = week - 1;
                String WEEK = String.valueOf(weekday);
                // The index is compared as a string. DAY_OF_WEEK only yields 1 to 7, so one of the
                // seven branches always matches.
                if ("0".equals(WEEK)) {
                    WEEK = getString(R.string.Sunday);
                } else if ("1".equals(WEEK)) {
                    WEEK = getString(R.string.Monday);
                } else if ("2".equals(WEEK)) {
                    WEEK = getString(R.string.Tuesday);
                } else if ("3".equals(WEEK)) {
                    WEEK = getString(R.string.Wednesday);
                } else if ("4".equals(WEEK)) {
                    WEEK = getString(R.string.Thursday);
                } else if ("5".equals(WEEK)) {
                    WEEK = getString(R.string.Friday);
                } else if ("6".equals(WEEK)) {
                    WEEK = getString(R.string.Saturday);
                }
                // The view shows the full year string, while the static field keeps only two
                // digits.
                tv_year.setText(year);
                tv_month.setText(String.valueOf(stringBuffer_month));
                tv_day.setText(String.valueOf(stringBuffer_day));
                tv_hour.setText(String.valueOf(stringBuffer_hour));
                tv_min.setText(String.valueOf(stringBuffer_min));
                tv_sec.setText(String.valueOf(stringBuffer_sec));
                tv_week.setText(WEEK);
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_write_fragment, container, false);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is built from the host activity, which is already available in onCreate.
        nfcUtils = new NfcUtils(getActivity());
        mWriteTagFilters = new IntentFilter[]{
                new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED)};

        mNdefLists = new String[][]{new String[]{Ndef.class.getName()}};
    }

    public static EditText etLaser;
    public static Spinner spinnerAspectItems;
    public static Spinner spinnerLanguageItems;
    public static Spinner spinnerProjectorItems;
    public static Spinner spinnerImageItems;
    public static Spinner spinnerStandbyItems;
    public static Spinner spinnerHighLandItems;
    public static Spinner spinnerPowerItems;
    public static Spinner spinnerLampItems;

    public static EditText ip0;
    public static EditText ip1;
    public static EditText ip2;
    public static EditText ip3;
    public static EditText s0;
    public static EditText s1;
    public static EditText s2;
    public static EditText s3;
    public static EditText g0;
    public static EditText g1;
    public static EditText g2;
    public static EditText g3;
    public static EditText dns0;
    public static EditText dns1;
    public static EditText dns2;
    public static EditText dns3;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each new view starts its own timer in onActivityCreated; this view's timer ends with it.
        timer.cancel();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The timer starts before the clock views are found. This works because each tick only
        // posts a message, and the handler runs it on its looper after this method has returned
        // and the tv_ fields are set.
        super.onActivityCreated(savedInstanceState);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // No message is posted while the fragment is detached, because the handler calls
                // getString, which needs the fragment to be attached.
                if (isAdded()) {
                    Message message = new Message();
                    message.what = 0;
                    mHandler.sendMessage(message);
                }
            }
        }, 0, 1000);
        // Views are found through the activity rather than the fragment's own root. The layout
        // inflated in onCreateView is attached by this point, so the lookups succeed.
        tv_year = getActivity().findViewById(R.id.year);
        tv_month = getActivity().findViewById(R.id.month);
        tv_day = getActivity().findViewById(R.id.day);
        tv_hour = getActivity().findViewById(R.id.hour);
        tv_min = getActivity().findViewById(R.id.min);
        tv_sec = getActivity().findViewById(R.id.sec);
        tv_week = getActivity().findViewById(R.id.week);


        btnRead = getActivity().findViewById(R.id.btn_read);
        btnWriteIn = getActivity().findViewById(R.id.btn_write_in);
        btnTime = getActivity().findViewById(R.id.btn_time);

        // Sixteen fields in four groups of four (ip, s, g, dns), each holding one section of an
        // address.
        ip0 = getActivity().findViewById(R.id.IP0);
        ip1 = getActivity().findViewById(R.id.IP1);
        ip2 = getActivity().findViewById(R.id.IP2);
        ip3 = getActivity().findViewById(R.id.IP3);
        s0 = getActivity().findViewById(R.id.S0);
        s1 = getActivity().findViewById(R.id.S1);
        s2 = getActivity().findViewById(R.id.S2);
        s3 = getActivity().findViewById(R.id.S3);
        g0 = getActivity().findViewById(R.id.G0);
        g1 = getActivity().findViewById(R.id.G1);
        g2 = getActivity().findViewById(R.id.G2);
        g3 = getActivity().findViewById(R.id.G3);
        dns0 = getActivity().findViewById(R.id.DNS0);
        dns1 = getActivity().findViewById(R.id.DNS1);
        dns2 = getActivity().findViewById(R.id.DNS2);
        dns3 = getActivity().findViewById(R.id.DNS3);

        // Each field gets its own IPSectionFilter instance, which replaces any filters set in the
        // layout.
        ip0.setFilters(new InputFilter[]{new IPSectionFilter()});
        ip1.setFilters(new InputFilter[]{new IPSectionFilter()});
        ip2.setFilters(new InputFilter[]{new IPSectionFilter()});
        ip3.setFilters(new InputFilter[]{new IPSectionFilter()});
        s0.setFilters(new InputFilter[]{new IPSectionFilter()});
        s1.setFilters(new InputFilter[]{new IPSectionFilter()});
        s2.setFilters(new InputFilter[]{new IPSectionFilter()});
        s3.setFilters(new InputFilter[]{new IPSectionFilter()});
        g0.setFilters(new InputFilter[]{new IPSectionFilter()});
        g1.setFilters(new InputFilter[]{new IPSectionFilter()});
        g2.setFilters(new InputFilter[]{new IPSectionFilter()});
        g3.setFilters(new InputFilter[]{new IPSectionFilter()});
        dns0.setFilters(new InputFilter[]{new IPSectionFilter()});
        dns1.setFilters(new InputFilter[]{new IPSectionFilter()});
        dns2.setFilters(new InputFilter[]{new IPSectionFilter()});
        dns3.setFilters(new InputFilter[]{new IPSectionFilter()});

        etLaser = getActivity().findViewById(R.id.et_laser);

        spinnerAspectItems = getActivity().findViewById(R.id.spinner_aspect);
        spinnerLanguageItems = getActivity().findViewById(R.id.spinner_lan);
        spinnerProjectorItems = getActivity().findViewById(R.id.spinner_pro);
        spinnerImageItems = getActivity().findViewById(R.id.spinner_img);
        spinnerStandbyItems = getActivity().findViewById(R.id.spinner_standby);
        spinnerHighLandItems = getActivity().findViewById(R.id.spinner_high);
        spinnerPowerItems = getActivity().findViewById(R.id.spinner_power);
        spinnerLampItems = getActivity().findViewById(R.id.spinner_lamp);

        // Each spinner is filled from a string-array resource. The closed spinner uses
        // simple_spinner_item and the open list uses checked list items. The same three steps
        // repeat for the other seven spinners.
        ArrayAdapter<CharSequence> adapterAspectItems = ArrayAdapter.createFromResource(getActivity(), R.array.aspect, android.R.layout.simple_spinner_item);
        adapterAspectItems.setDropDownViewResource(android.R.layout.simple_list_item_checked);
        spinnerAspectItems.setAdapter(adapterAspectItems);

        ArrayAdapter<CharSequence> adapterLanguageItems = ArrayAdapter.createFromResource(getActivity(), R.array.language, android.R.layout.simple_spinner_item);
        adapterLanguageItems.setDropDownViewResource(android.R.layout.simple_list_item_checked);
        spinnerLanguageItems.setAdapter(adapterLanguageItems);

        ArrayAdapter<CharSequence> adapterProjectorItems = ArrayAdapter.createFromResource(getActivity(), R.array.projector, android.R.layout.simple_spinner_item);
        adapterProjectorItems.setDropDownViewResource(android.R.layout.simple_list_item_checked);
        spinnerProjectorItems.setAdapter(adapterProjectorItems);

        ArrayAdapter<CharSequence> adapterImageItems = ArrayAdapter.createFromResource(getActivity(), R.array.img, android.R.layout.simple_spinner_item);
        adapterImageItems.setDropDownViewResource(android.R.layout.simple_list_item_checked);
        spinnerImageItems.setAdapter(adapterImageItems);

        ArrayAdapter<CharSequence> adapterStandbyItems = ArrayAdapter.createFromResource(getActivity(), R.array.standby, android.R.layout.simple_spinner_item);
        adapterStandbyItems.setDropDownViewResource(android.R.layout.simple_list_item_checked);
        spinnerStandbyItems.setAdapter(adapterStandbyItems);

        ArrayAdapter<CharSequence> adapterHighItems = ArrayAdapter.createFromResource(getActivity(), R.array.high, android.R.layout.simple_spinner_item);
        adapterHighItems.setDropDownViewResource(android.R.layout.simple_list_item_checked);
        spinnerHighLandItems.setAdapter(adapterHighItems);

        ArrayAdapter<CharSequence> adapterPowerItems = ArrayAdapter.createFromResource(getActivity(), R.array.power, android.R.layout.simple_spinner_item);
        adapterPowerItems.setDropDownViewResource(android.R.layout.simple_list_item_checked);
        spinnerPowerItems.setAdapter(adapterPowerItems);

        ArrayAdapter<CharSequence> adapterLampItems = ArrayAdapter.createFromResource(getActivity(), R.array.lamp, android.R.layout.simple_spinner_item);
        adapterLampItems.setDropDownViewResource(android.R.layout.simple_list_item_checked);
        spinnerLampItems.setAdapter(adapterLampItems);

        // Reading needs no input checks: it shows the dialog, sets selectBtn to 0 and shows a tip.
        btnRead.setOnClickListener(v -> {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(getString(R.string.readWriteNFC));
            progressDialog.setMessage(getString(R.string.otherFragment_closeNFC));
            progressDialog.setCancelable(true);
            progressDialog.show();
            selectBtn = 0;
            ToastUtils.showShort(getActivity().getString(R.string.settingTip3));

        });

        btnWriteIn.setOnClickListener(v -> {
            // All sixteen address sections must be non-empty. If any one is blank, only the
            // settingTip toast appears, no dialog opens and selectBtn keeps its previous value.
            if (ip0.getText().toString().equals("") || ip1.getText().toString().equals("") || ip2.getText().toString().equals("") || ip3.getText().toString().equals("") ||
                    s0.getText().toString().equals("") || s1.getText().toString().equals("") || s2.getText().toString().equals("") || s3.getText().toString().equals("") ||
                    g0.getText().toString().equals("") || g1.getText().toString().equals("") || g2.getText().toString().equals("") || g3.getText().toString().equals("") ||
                    dns0.getText().toString().equals("") || dns1.getText().toString().equals("") || dns2.getText().toString().equals("") || dns3.getText().toString().equals("")) {

                ToastUtils.showShort(getActivity().getString(R.string.settingTip));

            } else {

                // Lamp index 0 is the only case where the laser field is visible and must hold a
                // value from 50 to 100 inclusive.
                if (lampPosition == 0) {
                    if (etLaser.getText().toString().isEmpty()) {
                        ToastUtils.showShort(getActivity().getString(R.string.settingTip));
                    } else if (Integer.parseInt(etLaser.getText().toString()) < 50) {
                        etLaser.setTextColor(Color.RED);
                        ToastUtils.showShort(getActivity().getString(R.string.settingTip2));
                        etLaser.setText("50");
                    } else if (Integer.parseInt(etLaser.getText().toString()) > 100) {
                        etLaser.setTextColor(Color.RED);
                        ToastUtils.showShort(getActivity().getString(R.string.settingTip2));
                    } else {
                        // A value in range arms the write: the dialog is shown, the text color
                        // goes back to black and selectBtn becomes 1.
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setTitle(getString(R.string.readWriteNFC));
                        progressDialog.setMessage(getString(R.string.otherFragment_closeNFC));
                        progressDialog.setCancelable(true);
                        progressDialog.show();
                        etLaser.setTextColor(Color.BLACK);
                        ToastUtils.showShort(getActivity().getString(R.string.settingTip3));
                        selectBtn = 1;
                    }
                } else {
                    // For any other lamp index, the lamp listener has cleared and hidden the laser
                    // field. An empty field is therefore filled with "100" so the value is always
                    // set once write is armed.
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setTitle(getString(R.string.readWriteNFC));
                    progressDialog.setMessage(getString(R.string.otherFragment_closeNFC));
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                    ToastUtils.showShort(getActivity().getString(R.string.settingTip3));
                    if (etLaser.getText().toString().equals("")) {
                        etLaser.setText("100");
                    }

                    selectBtn = 1;
                }

            }
        });

        // Writing the time has no input checks: it shows its own dialog title and sets selectBtn
        // to 2.
        btnTime.setOnClickListener(v -> {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(getString(R.string.writeTime));
            progressDialog.setMessage(getString(R.string.otherFragment_closeNFC));
            progressDialog.setCancelable(true);
            progressDialog.show();
            selectBtn = 2;
            ToastUtils.showShort(getActivity().getString(R.string.settingTip3));

        });

        btns = new ArrayList<>();
        btns.add(btnRead);
        btns.add(btnWriteIn);
        btns.add(btnTime);

        // The listeners only record indexes. Spinner also reports its initial selection after
        // layout, which gives each position field its starting value.
        spinnerLanguageItems.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                Log.d("h_bl", "position=" + position);
                // The language index is logged on each selection before being stored.
                lanPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {


            }
        });
        spinnerAspectItems.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // The stored index follows the order of the aspect string array.
                aspPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {


            }
        });
        spinnerProjectorItems.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // The stored index follows the order of the projector string array.
                proPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {


            }
        });

        spinnerImageItems.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // The stored index follows the order of the img string array.
                imgPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {


            }
        });

        spinnerStandbyItems.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // The stored index follows the order of the standby string array.
                standbyPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {


            }
        });

        spinnerHighLandItems.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // The stored index follows the order of the high string array.
                highPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {


            }
        });

        spinnerPowerItems.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // The stored index follows the order of the power string array.
                powerPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerLampItems.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {

                // The write button's laser check reads this value, so the stored index must be set
                // before the field's visibility changes.
                lampPosition = position;
                // Index 0 shows the laser field. Any other index empties and hides it, and GONE
                // also frees its space in the layout. Because the field is emptied, a later write
                // press puts "100" in it.
                if (lampPosition == 0) {
                    etLaser.setVisibility(View.VISIBLE);
                } else {
                    etLaser.setText("");
                    etLaser.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }
}
