package com.wa.sdk.gg.user;

import android.content.DialogInterface;

/**
 * Reports a cancelled Play services error dialog of GoogleLoginManager as a user cancel, as a
 * cancelled resolution does.
 */
class ErrorDialogCancelListener implements DialogInterface.OnCancelListener {

    final GoogleLoginManager manager;

    ErrorDialogCancelListener(GoogleLoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        manager.resolving = false;
        manager.disconnectClient();
        if (manager.callback != null) {
            manager.callback.onCancel();
        }
    }
}
