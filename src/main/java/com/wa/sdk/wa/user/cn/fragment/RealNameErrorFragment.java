/*
 * Shows the real-name authentication failure screen. The title-bar back button leaves through
 * back() after first running the base onBackPressed, and the confirm button calls back() directly.
 * RealNameAuthFragment opens it with no arguments.
 */
package com.wa.sdk.wa.user.cn.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseFragment;

public class RealNameErrorFragment extends BaseFragment {

    /**
     * Arguments are set only when non-null, so passing null leaves getArguments returning null.
     */
    public static RealNameErrorFragment newInstance(Bundle args) {
        RealNameErrorFragment fragment = new RealNameErrorFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wa_sdk_fragment_real_name_error, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        back();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            onBackPressed();
        } else if (R.id.btn_real_name_auth_error_confirm == id) {
            back();
        }
    }

    private void initView(View view) {
        ImageButton ibtnBack = view.findViewById(R.id.ibtn_cn_user_titlebar_back);
        ibtnBack.setImageResource(R.drawable.wa_sdk_back);
        ibtnBack.setOnClickListener(this);

        View btnConfirm = view.findViewById(R.id.btn_real_name_auth_error_confirm);
        btnConfirm.setOnClickListener(this);
    }
}
