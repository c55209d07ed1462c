/*
 * Stand-in for Google Play services' tasks API, OnCompleteListener (Play services is not available
 * here): called with a task once it is complete, whether it succeeded or failed.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
