/*
 * Stand-in for Google Play services' tasks API, OnFailureListener (Play services is not available
 * here): called with the exception of a task that failed.
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {

    void onFailure(Exception e);
}
