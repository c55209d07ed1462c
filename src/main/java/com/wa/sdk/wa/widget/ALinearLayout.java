/*
 * Adds nothing to LinearLayout; it repeats the four framework constructors so that subclasses can
 * be built from code or inflated from XML with style arguments.
 */
package com.wa.sdk.wa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The LinearLayout that the SDK's compound views start from.
 */
public class ALinearLayout extends LinearLayout {

    public ALinearLayout(Context context) {
        super(context);
    }

    public ALinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ALinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The LinearLayout constructor with defStyleRes exists from API level 21 on.
     */
    public ALinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
