/*
 * Shows device and app identifiers (client id, device id, Android id, push token) with a copy
 * button for each, plus read-only build, hardware, storage, locale and SIM operator details.
 * Values are read once when the view is built. Each button stores its value as its tag, so a copy
 * sends what was shown then, not a fresh reading.
 */
package com.wa.sdk.wa.common.logcat.ui.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.push.WAPushProxy;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.base.BaseFragment;

public class DeviceFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_device, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        // A null tag means no value was stored at init. Each recognized button copies its own tag,
        // converted with String.valueOf, and any other clicked view is ignored even if it has a
        // tag.
        Object msg = v.getTag();
        if (msg != null) {
            if (R.id.wa_sdk_btn_get_client_id == v.getId()) {
                copyToClipboard(String.valueOf(msg));
            } else if (R.id.wa_sdk_btn_get_imei == v.getId()) {
                copyToClipboard(String.valueOf(msg));
            } else if (R.id.wa_sdk_btn_get_android_id == v.getId()) {
                copyToClipboard(String.valueOf(msg));
            } else if (R.id.wa_sdk_btn_get_firebase_token == v.getId()) {
                copyToClipboard(String.valueOf(msg));
            }
        }
    }

    private void initViews(View view) {
        TextView clientId = (TextView) view.findViewById(R.id.wa_sdk_tv_client_id);
        Button clientIdBtn = (Button) view.findViewById(R.id.wa_sdk_btn_get_client_id);
        clientIdBtn.setOnClickListener(this);
        String msg = WACoreProxy.getClientId(getActivity());
        // A value StringUtil reports as empty disables the button and leaves the text blank, while
        // the tag still holds the value as returned. The same steps repeat for the three
        // identifiers below.
        clientIdBtn.setEnabled(!StringUtil.isEmpty(msg));
        clientIdBtn.setTag(msg);
        clientId.setText(StringUtil.isEmpty(msg) ? "" : msg);

        TextView imei = (TextView) view.findViewById(R.id.wa_sdk_tv_imei);
        Button imeiBtn = (Button) view.findViewById(R.id.wa_sdk_btn_get_imei);
        imeiBtn.setOnClickListener(this);
        msg = WAUtil.getDeviceId(getActivity());
        imeiBtn.setEnabled(!StringUtil.isEmpty(msg));
        imeiBtn.setTag(msg);
        imei.setText(StringUtil.isEmpty(msg) ? "" : msg);

        TextView androidId = (TextView) view.findViewById(R.id.wa_sdk_tv_android_id);
        Button androidIdBtn = (Button) view.findViewById(R.id.wa_sdk_btn_get_android_id);
        androidIdBtn.setOnClickListener(this);
        msg = WAUtil.getAndroidId(getActivity());
        androidIdBtn.setEnabled(!StringUtil.isEmpty(msg));
        androidIdBtn.setTag(msg);
        androidId.setText(StringUtil.isEmpty(msg) ? "" : msg);

        TextView firebaseToken = (TextView) view.findViewById(R.id.wa_sdk_tv_firebase_token);
        Button firebaseTokenBtn = (Button) view.findViewById(R.id.wa_sdk_btn_get_firebase_token);
        firebaseTokenBtn.setOnClickListener(this);
        msg = WAPushProxy.getFireabseDeviceToken();
        firebaseTokenBtn.setEnabled(!StringUtil.isEmpty(msg));
        firebaseTokenBtn.setTag(msg);
        firebaseToken.setText(StringUtil.isEmpty(msg) ? "" : msg);

        // The header and footer views get text appended rather than set, so any text the layout
        // gives them stays in front. The view is freshly inflated on each call, so lines are not
        // added twice.
        TextView headerTextView = (TextView) view.findViewById(R.id.wa_sdk_tv_simulate_client_id_first_16_chars_params);

        headerTextView.append("Version\n");
        headerTextView.append("Build.VERSION.SDK_INT: " + WAUtil.getClientOsVersion() + "\n");
        headerTextView.append("Build.VERSION.RELEASE: " + WAUtil.getClientOsVersionName() + "\n");

        headerTextView.append("\nHardware\n");
        headerTextView.append("Build.BOARD: " + WAUtil.getClientBoard() + "\n");
        headerTextView.append("Build.DEVICE: " + WAUtil.getClientDevice() + "\n");
        headerTextView.append("Build.ID: " + WAUtil.getClientBuildId() + "\n");
        headerTextView.append("Build.BRAND: " + WAUtil.getClientBrand() + "\n");
        headerTextView.append("Build.MODEL: " + WAUtil.getClientModel() + "\n");

        headerTextView.append("\nStorage\n");
        headerTextView.append("Storage Size: " + WAUtil.getStorageSize(getActivity()) + "\n");

        TextView footerTextView = (TextView) view.findViewById(R.id.wa_sdk_tv_simulate_client_id_last_16_chars_params);
        // Footer labels use full-width colons, unlike the ASCII colons in the header.
        footerTextView.append("Build.TIME：" + WAUtil.getClientBuildTime() + "\n");
        footerTextView.append("Country Code：" + WAUtil.getCurrentCountryCode() + "\n");
        footerTextView.append("Language：" + WAUtil.getCurrentLanguage(getActivity()) + "\n");
        footerTextView.append("Device Name：" + WAUtil.getDeviceName() + "\n");

        //sim
        String simOperator = "";
        // A missing telephony service or any exception while reading leaves the operator as an
        // empty string and logs the stack trace, so the SIM line is still printed.
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getActivity()
                    .getSystemService(Activity.TELEPHONY_SERVICE);
            simOperator = telephonyManager.getSimOperator();
        } catch (Exception e) {
            LogUtil.e(WASdkConstants.TAG, LogUtil.getStackTrace(e));
        }
        footerTextView.append("SIM Operator：" + simOperator + "\n");
    }

    /**
     * Places msg on the primary clipboard as plain text labelled "text", replacing whatever was
     * there, then shows a short confirmation toast.
     */
    private void copyToClipboard(CharSequence msg) {
        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", msg);
        cmb.setPrimaryClip(clip);
        showShortToast(R.string.wa_sdk_already_copy_to_clipboard);
    }
}
