/*
 * Stand-in for Google Play services' ApiException (Play services is not available here): the
 * failure of a task, carrying its Status; the message is "<status code>: <status message>".
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    private final Status status;

    public ApiException(Status status) {
        super(status.getStatusCode() + ": "
                + (status.getStatusMessage() == null ? "" : status.getStatusMessage()));
        this.status = status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }
}
