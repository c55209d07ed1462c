package com.wa.sdk.wa.user.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;

import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.wa.base.BaseActivity;
import com.wa.sdk.wa.user.ui.fraggment.WAAccountManagerFragment;

/**
 * The account screen that WAAccountManager.openAccountManager starts: it shows
 * WAAccountManagerFragment, and the screens that fragment opens, in one container.
 */
public class WAAccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        containerViewId = View.generateViewId();
        container.setId(containerViewId);
        setContentView(container);
        if (savedInstanceState == null) {
            addFragmentToStack(WAAccountManagerFragment.newInstance(getIntent().getExtras()));
        }
    }

    public void setTitleText(int resId) {
        setTitle(resId);
    }

    public void addFragmentToStackWithAnimation(Fragment fragment) {
        fragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right,
                        android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                .replace(containerViewId, fragment)
                .addToBackStack(fragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    public void setResult(int resultCode, Bundle data) {
        setResult(resultCode, data == null ? null : new Intent().putExtras(data));
    }

    /**
     * The results of what the account screens start, such as a platform's sign-in for a bind, go
     * to the callbacks registered with WACallbackManager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!WACommonProxy.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        popBack();
    }
}
