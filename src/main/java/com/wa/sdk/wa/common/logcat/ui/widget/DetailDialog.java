/*
 * A full-screen dialog that shows one block of text and closes through a close view in its layout.
 * Every constructor ends by running init, which sets the content view, stretches the window and
 * then looks up the views, so setMessage works as soon as construction returns.
 */
package com.wa.sdk.wa.common.logcat.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.wa.sdk.wa.R;

public class DetailDialog extends Dialog {
    private TextView mTvMessage;

    public DetailDialog(Context context) {
        this(context, R.style.WADetailDialogTheme);
    }

    public DetailDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected DetailDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        // Chains to the default-theme constructor first, so the cancelable flag and listener are
        // applied after the layout is already built.
        this(context);
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }

    public void setMessage(CharSequence message) {
        mTvMessage.setText(message);
    }

    private void init(Context context) {
        setContentView(R.layout.wa_sdk_layout_detail_dialog);

        // The window is resized after setContentView; MATCH_PARENT in both directions makes the
        // dialog fill the screen.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.CENTER;
        getWindow().setAttributes(attributes);

        initView(context);
    }

    private void initView(Context context) {
        mTvMessage = findViewById(R.id.wa_sdk_tv_detail_text);
        findViewById(R.id.wa_sdk_detail_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel rather than dismiss so a listener given to the protected constructor
                // is notified.
                cancel();
            }
        });
    }
}
