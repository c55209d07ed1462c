package com.wa.sdk.apw;

import android.app.Activity;

/**
 * The app wall component that WAApwProxy looks up under plaf "WAAPW" and module "APW".
 */
public abstract class WAIApw {

    public abstract void showEntryFlowIcon(Activity activity);

    public abstract void hideEntryFlowIcon(Activity activity);
}
