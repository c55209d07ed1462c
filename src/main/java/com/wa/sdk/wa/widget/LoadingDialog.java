/*
 * Builds its view in code: a white, vertically centred row with a spinner and black text. The
 * spinner is GONE, taking no room, unless showProgress is set. Only the static factories create
 * the dialog. Each one builds it, applies the cancel settings, shows it and returns it, so the
 * caller keeps the instance to dismiss it.
 */
package com.wa.sdk.wa.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small dialog that shows that work is going on: a spinner, when asked for, and a text.
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context, CharSequence content, boolean showProgress) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(android.view.Gravity.CENTER_VERTICAL);
        // 16dp is converted to pixels by screen density, e.g. 32 px at density 2.0 or 24 px at
        // 1.5. It is used for all four sides of the row and as the gap left of the text.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.WHITE);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        layout.addView(progressBar);
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setPadding(padding, 0, 0, 0);
        textView.setText(content);
        layout.addView(textView);
        setContentView(layout);
    }

    public static LoadingDialog showLoadingDialog(Context context, String content) {
        // The short form gives a dialog that back presses and outside taps cannot cancel, with the
        // spinner shown and no cancel listener.
        return showLoadingDialog(context, content, false, true, null);
    }

    public static LoadingDialog showLoadingDialog(Context context, String content, boolean cancelable,
                                                  boolean showProgress, DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog dialog = new LoadingDialog(context, content, showProgress);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
