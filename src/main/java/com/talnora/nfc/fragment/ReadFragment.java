/*
 * Read page of the pager. onCreate builds an NfcUtils bound to the host activity, onCreateView
 * inflates the read layout, and onActivityCreated then looks up the message text, NFC image and
 * closeTag views. These are exposed as public static fields.
 */
package com.talnora.nfc.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talnora.nfc.R;
import com.talnora.nfc.utils.NfcUtils;

public class ReadFragment extends Fragment{
    private static final String TAG = "dengReadFragment";

    public static TextView message;

    public static ImageView imgNfc;

    public static TextView closeTag;

    private NfcUtils mNfcUtils;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG,"onCreate");
        mNfcUtils = new NfcUtils(getActivity());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //读取信息展示出来
        message =  getActivity().findViewById(R.id.message);

        imgNfc = getActivity().findViewById(R.id.imgNfc);

        closeTag = getActivity().findViewById(R.id.closeTag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG,"onCreateView");
        return inflater.inflate(R.layout.activity_read_fragment, container, false);
    }

}
