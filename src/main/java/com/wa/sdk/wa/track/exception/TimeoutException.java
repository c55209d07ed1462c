/*
 * Checked timeout exception; both constructors take an underlying cause, and one also takes a
 * message.
 */
package com.wa.sdk.wa.track.exception;

public class TimeoutException extends Exception {
    private static final long serialVersionUID = 3439549751684599097L;

    public TimeoutException(String msg, Throwable t) {
        super(msg, t);
    }

    public TimeoutException(Throwable t) {
        super(t);
    }
}
