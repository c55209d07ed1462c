/*
 * Stand-in for Google Play services' tasks API, Tasks (Play services is not available here): makes
 * the completed tasks that the other stand-ins return.
 */
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<TResult>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        if (e == null) {
            throw new NullPointerException("exception");
        }
        return new Task<TResult>(null, e);
    }
}
