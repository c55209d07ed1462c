/*
 * Holds a view and its window settings so it can be shown as a separate window through a
 * WindowManager, moved or resized, and taken away again. Callers fill the public fields first.
 * showView adds the view, updateViewLayout applies changed layoutParams to the added view, and
 * hideView removes it.
 */
package com.wa.sdk.wa.common.bean;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.WASdkConstants;

public class WAFlowBean {
    public Activity activity;
    public View view;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;

    public void showView() {
        if (null == windowManager || null == layoutParams || null == view) {
            LogUtil.e(WASdkConstants.TAG, "FlowBean--Logcat Uninitialized");
            return;
        }
        try {
            // If adding fails, the error is logged with its stack trace and the view stays off
            // screen, so callers get no exception.
            windowManager.addView(view, layoutParams);
        } catch (Exception e) {
            LogUtil.e(WASdkConstants.TAG, "FlowBean--" + LogUtil.getStackTrace(e));
        }
    }


    public void updateViewLayout() {
        if (null == windowManager || null == view || null == layoutParams) {
            return;
        }
        // Unlike show and hide, this call is not wrapped in a try, so a failure here reaches the
        // caller.
        windowManager.updateViewLayout(view, layoutParams);
    }


    public void hideView() {
        try {
            if (null == windowManager || null == view)
                return;
            // Removal happens at once, not later. Any exception is swallowed, so hiding a view
            // that was never shown does nothing.
            windowManager.removeViewImmediate(view);
        } catch (Exception e) {

        }

    }
}
