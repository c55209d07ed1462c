/*
 * Stand-in for Google Play services' tasks API, Task (Play services is not available here). Every
 * stand-in task is complete when it is made (see Tasks), either with a result or with an
 * exception, so a listener added to it is called at once, on the caller's thread, when the task's
 * outcome matches it (a completion listener always), and the task itself is returned.
 */
package com.google.android.gms.tasks;

public final class Task<TResult> {

    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (exception == null) {
            listener.onSuccess(result);
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }

    /**
     * The result of a successful task; a failed one throws its exception when it is an
     * exceptionType, or else a RuntimeException that wraps it.
     */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exception != null) {
            if (exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
            throw new RuntimeException(exception);
        }
        return result;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /** The result of a task that succeeded; null for one that failed. */
    public TResult getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
