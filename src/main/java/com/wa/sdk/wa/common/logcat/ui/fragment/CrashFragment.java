/*
 * Lists the files in the crash folder under the app's external cache directory and lets the user
 * delete them all. The list is read once each time the view is built, and both reading and
 * deleting do nothing unless external storage is mounted and the folder exists.
 */
package com.wa.sdk.wa.common.logcat.ui.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.wa.sdk.common.utils.FileUtil;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.common.logcat.adapter.CrashAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CrashFragment extends BaseFragment implements View.OnClickListener {

    private ListView crashList;
    /**
     * Kept across view recreation; when reused it is cleared first so reloading the files doesn't
     * duplicate entries.
     */
    CrashAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_crash, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wa_sdk_btn_crash_delete_all) {
            deleteAllCrashes();
        }
    }

    private void initViews(View view) {
        crashList = (ListView) view.findViewById(R.id.wa_sdk_lv_crash);

        View delete = view.findViewById(R.id.wa_sdk_btn_crash_delete_all);
        delete.setOnClickListener(this);

        // Item clicks go to a separate listener that receives this fragment.
        crashList.setOnItemClickListener(new CrashItemClickListener(this));

        if (adapter == null) {
            adapter = new CrashAdapter(getActivity());
        } else {
            adapter.clear();
        }
        crashList.setAdapter(adapter);

        loadCrashFiles();
    }

    private void loadCrashFiles() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Same path as deleteAllCrashes; change both together.
            File dir = new File(FileUtil.getExternalCacheDir(getActivity()), "/log/crash");
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                List<File> data = new ArrayList<>();
                // Every entry in the folder is listed, in the order listFiles returns, which is
                // not guaranteed to be sorted.
                for (File file : files) {
                    data.add(file);
                }
                if (adapter != null) {
                    adapter.addCrashFiles(data);
                }
            }
        }
    }

    private void deleteAllCrashes() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = new File(FileUtil.getExternalCacheDir(getActivity()), "/log/crash");
            if (dir.exists() && dir.isDirectory()) {
                FileUtil.clearDir(dir);
                // The list is emptied only after the folder was cleared, so the UI matches what is
                // on disk.
                if (adapter != null) {
                    adapter.clear();
                }
            }
        }
    }
}
