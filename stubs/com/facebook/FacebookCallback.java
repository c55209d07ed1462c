/*
 * Stand-in for the Facebook SDK's FacebookCallback (the Facebook SDK can't reach Facebook's
 * servers from here): the outcome of a login or a dialog.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
