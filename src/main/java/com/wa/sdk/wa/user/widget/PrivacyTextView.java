/*
 * TextView subclass with helpers that compare the drawn width of its text with the width left
 * inside its horizontal padding.
 */
package com.wa.sdk.wa.user.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

public class PrivacyTextView extends TextView {

    public PrivacyTextView(Context context) {
        super(context);

    }

    public PrivacyTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PrivacyTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int getAvailableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /**
     * Measures the text with the view's own paint against getWidth minus both paddings; before
     * layout the width is 0, so any non-empty text counts as overflowed.
     */
    private boolean isOverFlowed() {
        return getPaint().measureText(getText(). toString()) > getAvailableWidth();
    }
}
