/*
 * Checked exception for connection failures that wraps an underlying cause, with or without a
 * message.
 */
package com.wa.sdk.wa.track.exception;

public class ConnectionException extends Exception {
    private static final long serialVersionUID = 3439549751684599097L;

    public ConnectionException(String msg, Throwable t) {
        super(msg, t);
    }

    public ConnectionException(Throwable t) {
        super(t);
    }
}
