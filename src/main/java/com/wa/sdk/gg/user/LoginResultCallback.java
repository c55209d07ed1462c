/*
 * Relays the WA login outcome to the callback held by the SignInResultCallback reached through
 * SignInSuccessListener.
 */
package com.wa.sdk.gg.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WALoginResult;

class LoginResultCallback implements WACallback {

    final SignInSuccessListener outerListener;

    LoginResultCallback(SignInSuccessListener listener) {
        this.outerListener = listener;
    }

    /**
     * Both WACallback entry points cast the data to WALoginResult, so data of another non-null
     * type would throw ClassCastException.
     */
    @Override
    public void onError(int code, String msg, Object data, Throwable error) {
        this.notifyError(code, msg, (WALoginResult) data, error);
    }

    @Override
    public void onSuccess(int code, String msg, Object data) {
        this.notifySuccess(code, msg, (WALoginResult) data);
    }

    /**
     * A success without a result becomes error 400 "Unknown error"; a null outer callback drops
     * the outcome.
     */
    public void notifySuccess(int code, String msg, WALoginResult loginResult) {
        if (this.outerListener.outerListener.callback != null) {
            if (loginResult == null) {
                this.outerListener.outerListener.callback.onError(400, "Unknown error", null, null);
            } else {
                this.outerListener.outerListener.callback.onSuccess(code, msg, loginResult);
            }
        }
    }

    /**
     * Cancels pass straight through.
     */
    @Override
    public void onCancel() {
        if (this.outerListener.outerListener.callback != null) {
            this.outerListener.outerListener.callback.onCancel();
        }
    }

    /**
     * A non-null result is marked with the GOOGLE platform before the error code, message, result
     * and throwable are passed on.
     */
    public void notifyError(int errorCode, String error, WALoginResult loginResult,
                            Throwable throwable) {
        if (this.outerListener.outerListener.callback != null) {
            if (loginResult != null) {
                loginResult.setPlatform("GOOGLE");
                loginResult.setPlatformUserId(loginResult.getPlatformUserId());
                loginResult.setPlatformToken(loginResult.getPlatformToken());
            }
            this.outerListener.outerListener.callback.onError(errorCode, error, loginResult, throwable);
        }
    }

}
