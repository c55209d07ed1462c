/*
 * Runs a Facebook app invite. startInvite stores the activity, links and caller callback, shows a
 * loading dialog and checks the access token. A valid token leads to showInviteDialog; some token
 * errors first trigger a login and then a second check. The dialog's result comes back through the
 * callback manager, reached by the callback registered in the constructor.
 */
package com.wa.sdk.fb.social.invite;

import android.app.Activity;

import com.facebook.internal.CallbackManagerImpl.RequestCodeOffset;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.fb.FacebookBase;

public class AppInviteHelper extends FacebookBase{
    public AppInviteHelper(){
        // Registering under the app-invite request code lets ActivityResultCallback route the
        // dialog's activity result to this helper's callback manager.
        WACallbackManager.getInstance().registerCallbackImpl(RequestCodeOffset.AppInvite.toRequestCode(),new ActivityResultCallback(this));
    }
    private String appLinkUrl;
    private String previewImageUrl;
    Activity activity;
    WACallback callback;

    public void startInvite(Activity activity, String appLinkUrl, String previewImageUrl, WACallback callback) {
        this.activity = activity;
        this.appLinkUrl = appLinkUrl;
        this.previewImageUrl = previewImageUrl;
        this.callback = callback;

        showLoadingDialog(activity, null, null);

        // Show the dialog once the access token is valid
        checkAccessToken(null, new InviteCheckCallback(this));
    }

    final void showInviteDialog() {
        AppInviteDialog appInviteDialog = new AppInviteDialog(activity);
        appInviteDialog.registerCallback(callbackManager, new InviteDialogCallback(this));

        // When the dialog cannot be shown, the caller gets error 400. The callback that called
        // this method has already dismissed the loading dialog.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();
            appInviteDialog.show(content);
        } else {
            if (callback != null) {
                callback.onError(400, "App invite unusable!", null, null);
            }
        }
    }

    /**
     * One shared login callback, used each time a token error forces a login.
     */
    WACallback loginCallback = new LoginCallback(this);
}
