/*
 * A tab header that inflates its own title layout into itself and lets callers set the title text.
 * Each of the four constructors calls initView right after super, so mTvTitle is assigned before
 * any setTitle call.
 */
package com.wa.sdk.wa.common.logcat.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.wa.sdk.wa.R;
import com.wa.sdk.wa.widget.ALinearLayout;

public class LogcatTabView extends ALinearLayout {
    private TextView mTvTitle;

    public LogcatTabView(Context context) {
        super(context);
        initView(context);
    }

    public LogcatTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LogcatTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public LogcatTabView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public void setTitle(CharSequence title) {
        mTvTitle.setText(title);
    }

    /**
     * The int is taken as a string resource id, as TextView.setText(int) does, not as a number to
     * print.
     */
    public void setTitle(int title) {
        mTvTitle.setText(title);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated views as children, so the lookup on the
        // next line finds the title view.
        inflate(context, R.layout.wa_sdk_layout_logcat_tab, this);
        mTvTitle = findViewById(R.id.wa_sdk_tv_logcat_tab_title);
    }
}
