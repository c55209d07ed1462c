/*
 * Handles a tap on a row of CrashFragment's crash-file list. It reads the tapped file whole as
 * UTF-8 and shows the text in a DetailDialog.
 */
package com.wa.sdk.wa.common.logcat.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.common.logcat.ui.widget.DetailDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Shows the text of the crash log that was tapped.
 */
class CrashItemClickListener implements AdapterView.OnItemClickListener {

    final CrashFragment fragment;

    CrashItemClickListener(CrashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's items are Files, and the tapped position indexes the adapter directly.
        File file = fragment.adapter.getItem(position);
        try {
            DetailDialog dialog = new DetailDialog(fragment.getActivity());
            dialog.setMessage(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            dialog.show();
        } catch (IOException e) {
            LogUtil.e(WASdkConstants.TAG, LogUtil.getStackTrace(e));
        }
    }
}
