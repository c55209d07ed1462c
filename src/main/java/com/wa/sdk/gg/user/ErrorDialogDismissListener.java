package com.wa.sdk.gg.user;

import android.content.DialogInterface;

/**
 * Lets a new connection failure of GoogleLoginManager start another resolution once its error
 * dialog is gone.
 */
class ErrorDialogDismissListener implements DialogInterface.OnDismissListener {

    final GoogleLoginManager manager;

    ErrorDialogDismissListener(GoogleLoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        manager.resolving = false;
    }
}
