/*
 * Shows a short countdown that prompts the user to bind a phone, then continues the login flow by
 * itself if they do not. initView shows the starting value and posts the first tick. handleMessage
 * decrements the seconds in arg1, updates the label and reposts until the count drops below zero.
 * It then routes on the login result in the arguments, the same way the bind screen does. Tapping
 * the bind link stops the countdown and opens the bind screen with verification type 3.
 */
package com.wa.sdk.wa.user.cn.fragment;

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

public class CNBindMobileTipsFragment extends BaseFragment implements Handler.Callback {

    private static final int MSG_UPDATE_TIME = 1;

    /**
     * The label starts at 3, then ticks show 2, 1 and 0. A fourth tick turns 0 into -1, so the
     * automatic step happens about 4 seconds after the view is built.
     */
    private static final int TIPS_HOLD_SECOND = 3;

    private Handler mHandler = new Handler(this);

    private String mStrTimeFormat;

    private TextView mTvTimeCount;

    /**
     * 获取实例
     *
     * @param args 参数数据
     * @return Fragment
     */
    public static CNBindMobileTipsFragment newInstance(Bundle args) {
        CNBindMobileTipsFragment fragment = new CNBindMobileTipsFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStrTimeFormat = getString(R.string.wa_sdk_enter_game_need_time);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_cn_bind_mobile_tips, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending ticks so the countdown stops once the fragment is destroyed.
        mHandler.removeMessages(MSG_UPDATE_TIME);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.tv_bind_mobile_do_bind == id) {
            // Stopping the countdown first keeps the automatic exit or real-name step from firing
            // after the bind screen has opened.
            mHandler.removeMessages(MSG_UPDATE_TIME);
            Bundle args = getArguments();
            if (args == null) args = new Bundle();
            // Changes the shared argument bundle in place so the bind screen sees type 3 next to
            // the login result.
            args.putInt("extra_verification_type", 3);
            openNewFragment(CNBindMobileFragment.newInstance(args));
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any message other than a countdown tick leaves the screen through back().
        if (MSG_UPDATE_TIME != msg.what) {
            back();
            return false;
        }
        int time = msg.arg1;
        time--;
        if (time < 0) {
            Bundle args = getArguments();
            // If the login-result key is missing, or present with a null value, the flow simply
            // exits. User status 1 with real-name flag 1 or 2 opens real-name authentication, and
            // any other result exits.
            if (args != null && args.containsKey("extra_login_result_data")) {
                WALoginResult loginResult = args.getParcelable("extra_login_result_data");
                if (null == loginResult) {
                    exit();
                } else {
                    if (1 == loginResult.getUserStatus()) {
                        if (1 == loginResult.getLoginRna() || 2 == loginResult.getLoginRna()) {
                            args.putInt("extra_real_name_type", loginResult.getLoginRna());
                            openNewFragment(RealNameAuthFragment.newInstance(args));
                            // Returns early so that the exit() below does not also run after
                            // real-name authentication opens.
                            return true;
                        }
                    }
                    exit();
                }
            } else {
                exit();
            }
        } else {
            // Shows the remaining seconds and schedules the next tick one second later with that
            // value in arg1.
            mTvTimeCount.setText(String.format(Locale.getDefault(), mStrTimeFormat, String.valueOf(time)));
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATE_TIME, time, 0), 1000);
        }
        return true;
    }

    private void initView(View view) {
        mTvTimeCount = (TextView) view.findViewById(R.id.tv_bind_mobile_time_count);
        view.findViewById(R.id.tv_bind_mobile_do_bind).setOnClickListener(this);
        mTvTimeCount.setText(String.format(Locale.getDefault(), mStrTimeFormat, String.valueOf(TIPS_HOLD_SECOND)));
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATE_TIME, TIPS_HOLD_SECOND, 0), 1000);
    }

}
