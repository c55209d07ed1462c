/*
 * Shows one scrolling list of either log lines or events, chosen by the "type" argument. The
 * fragment stays subscribed to the WALogcat singleton from onCreate to onDestroy through a
 * listener made once per fragment. The list adapter outlives the view, and each rebuilt view
 * restores the auto-scroll toggle from the singleton's setting for its type.
 */
package com.wa.sdk.wa.common.logcat.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.common.logcat.adapter.LogAdapter;
import com.wa.sdk.wa.common.logcat.listener.LogcatListener;

public class LogFragment extends BaseFragment {

    public static final int TYPE_LOG = 1;
    public static final int TYPE_EVENT = 2;

    ListView listView;
    LogAdapter adapter;
    private ToggleButton autoScrollToggle;
    private Button clearButton;

    /**
     * Defaults to TYPE_LOG when no arguments are given; any value other than 1 or 2 leaves the
     * toggle and divider as the layout sets them.
     */
    int logType = 1;
    private LogcatListener logListener;

    /**
     * The listener is built here, not in onCreate, so the same object is passed to addLogListener
     * and removeLogListener.
     */
    public LogFragment() {
        logListener = new LogUpdateListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            logType = bundle.getInt("type", 1);
        }

        // Registered in onCreate rather than with the view, so the subscription also covers times
        // the view is torn down while the fragment lives.
        WALogcat.getInstance().addLogListener(logListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_log, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        WALogcat.getInstance().removeLogListener(logListener);
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.wa_sdk_lv_log);
        // Created only once per fragment, using the type read in onCreate, so its entries are kept
        // when the tab's view is destroyed and rebuilt.
        if (adapter == null) {
            adapter = new LogAdapter(getActivity(), logType);
        }
        listView.setAdapter(adapter);

        autoScrollToggle = (ToggleButton) view.findViewById(R.id.wa_sdk_tbtn_log_auto_scroll);
        clearButton = (Button) view.findViewById(R.id.wa_sdk_btn_log_clear);

        switch (logType) {
            case 1:
                autoScrollToggle.setChecked(WALogcat.getInstance().isLogAutoScroll());
                if (WALogcat.getInstance().isLogAutoScroll()) {
                    // Selecting position getCount() moves the list to its end when auto-scroll is
                    // on.
                    listView.setSelection(adapter.getCount());
                }
                listView.setDividerHeight(1);
                break;
            case 2:
                autoScrollToggle.setChecked(WALogcat.getInstance().isEventAutoScroll());
                if (WALogcat.getInstance().isEventAutoScroll()) {
                    listView.setSelection(adapter.getCount());
                }
                listView.setDividerHeight(1);
                break;
        }

        autoScrollToggle.setOnCheckedChangeListener(new AutoScrollListener(this));

        clearButton.setOnClickListener(new ClearLogClickListener(this));
    }

}
