/*
 * Welcome-back dialog that greets the user by the saved user name, or by the user id when the name
 * is empty. It pins itself to the top of the screen at a fraction of the screen width, and closes
 * itself after a fixed delay. onCreate posts a delayed cancel message to a Handler; cancel and
 * dismiss remove that message so it cannot fire later. An orientation listener is enabled in
 * onStart and disabled in dismiss. It recomputes the width whenever the configuration orientation
 * actually changes.
 */
package com.wa.sdk.wa.user.cn;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.user.WALoginSession;

class CNLoginSuccessDialog extends Dialog implements Handler.Callback {

    /**
     * Milliseconds, so the dialog auto-cancels 4 seconds after onCreate.
     */
    private static final int DIALOG_SHOW_TIME = 4000;
    private static final int MSG_CANCEL_DIALOG = 0x1;

    private WALoginSession mLoginSession;
    /**
     * Messages posted here come back to handleMessage on the looper of the thread that built the
     * dialog.
     */
    private Handler mHandler = new Handler(this);
    private OrientationEventListener mOrientationListener;

    CNLoginSuccessDialog(Context context) {
        super(context, R.style.WASdkCNLoginSuccessDialogTheme);
        // The session is read in onCreate, so login data must be saved before show() is called.
        mLoginSession = new WALoginSession(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wa_sdk_layout_cn_login_success);

        TextView tvMessage = (TextView) findViewById(R.id.tv_login_success_message);
        String name = StringUtil.isEmpty(mLoginSession.getWAUserName()) ? mLoginSession.getUserId() : mLoginSession.getWAUserName();
        String message = String.format(getContext().getString(R.string.wa_sdk_welecome_back), name);
        tvMessage.setText(message);

        int orient = getContext().getResources().getConfiguration().orientation;
        updateWindowWidth(orient);

        mOrientationListener = new OrientationEventListener(getContext()) {
            // Sensor callbacks arrive many times per rotation, so the last orientation is stored
            // and compared; the width is recomputed only on a real change.
            int screenOrientation = getContext().getResources().getConfiguration().orientation;
            @Override
            public void onOrientationChanged(int rotation) {
                if (screenOrientation == getContext().getResources().getConfiguration().orientation) {
                    return;
                }
                screenOrientation = getContext().getResources().getConfiguration().orientation;

                updateWindowWidth(screenOrientation);
            }
        };

        // The auto-close is scheduled once per onCreate.
        mHandler.sendEmptyMessageDelayed(MSG_CANCEL_DIALOG, DIALOG_SHOW_TIME);
    }

    /** Runs after onCreate on each show, so the listener is enabled here and disabled at dismiss. */
    @Override
    protected void onStart() {
        super.onStart();
        if (mOrientationListener != null) {
            mOrientationListener.enable();
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        // Removing the pending message means a manual cancel is not followed by a second, timed
        // cancel.
        if (mHandler.hasMessages(MSG_CANCEL_DIALOG)) {
            mHandler.removeMessages(MSG_CANCEL_DIALOG);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        // Covers a dismiss that does not go through cancel.
        if (mHandler.hasMessages(MSG_CANCEL_DIALOG)) {
            mHandler.removeMessages(MSG_CANCEL_DIALOG);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // This is the only message handled; returning false for others leaves them to default
            // handling.
            case MSG_CANCEL_DIALOG:
                cancel();
                return true;
        }
        return false;
    }

    /**
     * Width is a share of the screen width: portrait 1080 px gives 1080*4=4320, /5=864; landscape
     * 1920 px gives 3840, /3=1280. Multiplying before dividing keeps integer rounding small.
     */
    private void updateWindowWidth(int orient) {
        Window window = getWindow();
        // When the dialog has no window yet, the layout is left unchanged.
        if (window != null) {
            int width = this.getContext().getResources().getDisplayMetrics().widthPixels;
            WindowManager.LayoutParams lp = window.getAttributes();
            if (orient == Configuration.ORIENTATION_PORTRAIT) {
                width *= 4;
                width /= 5;
            } else {
                width *= 2;
                width /= 3;
            }
            lp.width = width;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.TOP;

            window.setAttributes(lp);
        }
    }
}
