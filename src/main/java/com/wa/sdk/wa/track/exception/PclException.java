/*
 * Unchecked base exception with the four standard constructors: none, message, message with cause,
 * or cause alone.
 */
package com.wa.sdk.wa.track.exception;

public class PclException extends RuntimeException {
    private static final long serialVersionUID = 8752038811204814220L;

    public PclException() {
        super();
    }

    public PclException(String msg) {
        super(msg);
    }

    public PclException(String msg, Throwable t) {
        super(msg, t);
    }

    public PclException(Throwable t) {
        super(t);
    }
}
