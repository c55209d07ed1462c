/*
 * Shows a countdown screen that prompts the user to bind a mobile number, then moves on by itself
 * unless the user taps bind first. The handler drives the countdown with self-reposting messages
 * of what 1, and each message's arg1 holds the seconds currently shown. Tapping bind cancels those
 * messages and opens BindMobileFragment instead. When time runs out, the login result in the
 * arguments decides between RealNameAuthFragment and closing the activity.
 */
package com.wa.sdk.wa.user.cn.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseFragment;

import java.util.Locale;

public class BindMobileTipsFragment extends BaseFragment implements Handler.Callback {
    /**
     * The handler is built with this fragment as its callback, so every message it delivers
     * reaches handleMessage on the looper of the thread that constructs the fragment.
     */
    private Handler handler = new Handler(this);
    private TextView countdownView;
    private String countdownFormat;

    public static BindMobileTipsFragment newInstance(Bundle extras) {
        BindMobileTipsFragment fragment = new BindMobileTipsFragment();
        if (extras != null) {
            fragment.setArguments(extras);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The format string is read once and later receives the remaining seconds as a string.
        countdownFormat = getString(R.string.wa_sdk_enter_game_need_time);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_cn_bind_mobile_tips, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActionDone() {
        super.onActionDone();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown tick, so handleMessage cannot push a fragment or exit the
        // activity after this fragment is destroyed.
        handler.removeMessages(1);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(R.id.tv_bind_mobile_do_bind == id) {
            // Stops the countdown first; otherwise the timer could still expire and push real-name
            // verification or exit on top of the bind screen.
            handler.removeMessages(1);
            Bundle extras = getArguments();
            if (extras == null) {
                extras = new Bundle();
            }
            // Marks the verification type for BindMobileFragment by writing into the same
            // arguments bundle that is forwarded.
            extras.putInt("extra_verification_type", 3);
            pushFragment(BindMobileFragment.newInstance(extras));
        }
    }

    private void initViews(View view) {
        countdownView = (TextView) view.findViewById(R.id.tv_bind_mobile_time_count);
        view.findViewById(R.id.tv_bind_mobile_do_bind).setOnClickListener(this);

        // Shows 3 at once and schedules the first tick one second later carrying 3. The ticks at 1
        // s, 2 s and 3 s display 2, 1 and 0. The tick at 4 s computes -1 and leaves the screen.
        countdownView.setText(String.format(Locale.getDefault(), countdownFormat, String.valueOf(3)));
        handler.sendMessageDelayed(handler.obtainMessage(1, 3, 0), 1000);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                int leftTime = msg.arg1;
                // arg1 is the value on screen, so decrementing gives the next value to show; the
                // countdown ends only when this goes below zero.
                leftTime--;
                if (leftTime < 0) {
                    Bundle extras = getArguments();
                    if (extras != null && extras.containsKey("extra_login_result_data")) {
                        WALoginResult lastResult = extras.getParcelable("extra_login_result_data");
                        if (lastResult == null) {
                            //直接结束
                            exitActivity();
                            return true;
                        }
                        // The real-name step is taken only when user status is 1 and the login RNA
                        // value is 1 or 2, and that value is forwarded as the real-name type. Any
                        // other combination closes the activity.
                        if (1 == lastResult.getUserStatus() && (1 == lastResult.getLoginRna() || 2 == lastResult.getLoginRna())) {
                            //实名验证
                            extras.putInt("extra_real_name_type", lastResult.getLoginRna());
                            pushFragment(RealNameAuthFragment.newInstance(extras));
                        } else {
                            //直接结束
                            exitActivity();
                        }
                    } else {
                        //直接结束
                        exitActivity();
                    }
                } else {
                    countdownView.setText(String.format(Locale.getDefault(), countdownFormat, String.valueOf(leftTime)));
                    handler.sendMessageDelayed(handler.obtainMessage(1, leftTime, 0), 1000);
                }
                return true;
            default:
                // Any message other than what 1 pops this fragment and is reported as unhandled;
                // only what 1 is posted here.
                popFragment();
                break;
        }
        return false;
    }
}
