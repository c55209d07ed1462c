/*
 * Stand-in for Google Play services' tasks API, OnSuccessListener (Play services is not available
 * here): called with the result of a task that succeeded.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
