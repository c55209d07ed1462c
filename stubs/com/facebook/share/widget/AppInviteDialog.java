/*
 * Stand-in for the Facebook SDK's AppInviteDialog (the Facebook SDK can't reach Facebook's servers
 * from here): shows the stand-in invite screen (FacebookActivity) and reports its result through
 * the CallbackManager: the invite sent, cancelled, or an error.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    private static final int REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.AppInvite.toRequestCode();

    /** An invite that was sent. */
    public static final class Result {
        Result() {
        }
    }

    private final Activity activity;

    public AppInviteDialog(Activity activity) {
        this.activity = activity;
    }

    /** Always true: the stand-in screen is always there. */
    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else if (data.hasExtra(FacebookActivity.EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(FacebookActivity.EXTRA_ERROR)));
                } else {
                    callback.onSuccess(new Result());
                }
                return true;
            }
        });
    }

    public void show(AppInviteContent content) {
        Intent intent = new Intent(activity, FacebookActivity.class).setAction(FacebookActivity.ACTION_APP_INVITE)
                .putExtra(FacebookActivity.EXTRA_APP_LINK_URL, content.getApplinkUrl());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
