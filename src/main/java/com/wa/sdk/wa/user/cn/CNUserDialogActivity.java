package com.wa.sdk.wa.user.cn;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.wa.base.BaseFragment;
import com.wa.sdk.wa.user.cn.fragment.CNLoginWayFragment;

/**
 * The CN login screen that WASdkCNUser.loginUI starts for a result: the login ways
 * (extra_dialog_type 1), then the cn/fragment screens they open, in one container, each given the
 * intent's extras (extra_enable_cache, extra_ext_info). The screens set the result: RESULT_OK or
 * 2 with the WALoginResult in "extra_login_result_data", RESULT_CANCELED, or an error.
 */
public class CNUserDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screens use its login session.
        WASdkCNUser.getInstance().initialize(this);
        FrameLayout container = new FrameLayout(this);
        containerViewId = View.generateViewId();
        container.setId(containerViewId);
        setContentView(container);
        if (savedInstanceState == null) {
            if (1 == getIntent().getIntExtra("extra_dialog_type", 0)) {
                addFragmentToStack(CNLoginWayFragment.newInstance(getIntent().getExtras()));
            } else {
                finish();
            }
        }
    }

    /**
     * The shown screen handles back: it sets the result, then goes back a screen or leaves.
     */
    @Override
    public void onBackPressed() {
        ((BaseFragment) fragmentManager.findFragmentById(containerViewId)).onBackPressed();
    }
}
