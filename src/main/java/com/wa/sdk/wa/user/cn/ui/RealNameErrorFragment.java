/*
 * Shows the notice that real-name verification failed and closes itself on either the back button
 * or the confirm button, returning to the screen beneath it.
 */
package com.wa.sdk.wa.user.cn.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.wa.sdk.wa.R;
import com.wa.sdk.wa.base.BaseFragment;

/**
 * 实名制需要验证的提示
 */
public class RealNameErrorFragment extends BaseFragment {

    public static RealNameErrorFragment newInstance(Bundle data) {
        RealNameErrorFragment fragment = new RealNameErrorFragment();
        if (data != null) {
            fragment.setArguments(data);
        }

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wa_sdk_fragment_real_name_error, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onActionDone() {
        // Back runs the base class's onActionDone before popping, while the confirm button pops
        // without it.
        super.onActionDone();
        popFragment();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ibtn_cn_user_titlebar_back == id) {
            onActionDone();
        } else if (R.id.btn_real_name_auth_error_confirm == id) {
            popFragment();
        }
    }

    /**
     * Only back and confirm are wired here; the rest of the title bar stays as the layout defines
     * it.
     */
    private void initViews(View v) {
        ImageButton backBtn = (ImageButton) v.findViewById(R.id.ibtn_cn_user_titlebar_back);
        backBtn.setImageResource(R.drawable.wa_sdk_back);
        backBtn.setOnClickListener(this);


        v.findViewById(R.id.btn_real_name_auth_error_confirm).setOnClickListener(this);
    }

}
