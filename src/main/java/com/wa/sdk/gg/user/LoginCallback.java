/*
 * Passes the outcome of the backend login started by GoogleLoginTask to the login manager's
 * callback, which is read at the moment each event arrives. A success with a null result is
 * reported as error 400 "Unknown error". On an error, a non-null result first gets the platform
 * "GOOGLE" plus the Google id and token from the task's own result, so the caller sees which
 * Google account failed.
 */
package com.wa.sdk.gg.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WALoginResult;

class LoginCallback implements WACallback<WALoginResult> {
    final GoogleLoginTask task;
    final WALoginResult loginResult;

    LoginCallback(GoogleLoginTask task, WALoginResult loginResult) {
        this.task = task;
        this.loginResult = loginResult;
    }

    @Override
    public void onSuccess(int code, String extras, WALoginResult loginResult) {
        notifySuccess(code, extras, loginResult);
    }

    public void notifySuccess(int code, String extras, WALoginResult loginResult) {
        if (task.loginManager.callback != null) {
            if (loginResult == null) {
                task.loginManager.callback.onError(400, "Unknown error", null, null);
            } else {
                task.loginManager.callback.onSuccess(code, extras, loginResult);
            }
        }
    }

    @Override
    public void onCancel() {
        if (task.loginManager.callback != null) {
            task.loginManager.callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String error, WALoginResult loginResult, Throwable e) {
        notifyError(code, error, loginResult, e);
    }

    public void notifyError(int code, String error, WALoginResult loginResult, Throwable e) {
        if (task.loginManager.callback != null) {
            // this.loginResult is the Google-side result saved by GoogleLoginTask, and the
            // loginResult parameter is the backend's result being filled in.
            if (loginResult != null) {
                loginResult.setPlatform("GOOGLE");
                loginResult.setPlatformUserId(this.loginResult.getPlatformUserId());
                loginResult.setPlatformToken(this.loginResult.getPlatformToken());
            }
            task.loginManager.callback.onError(code, error, loginResult, e);
        }
    }
}
