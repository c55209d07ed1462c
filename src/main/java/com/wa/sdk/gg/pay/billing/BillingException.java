package com.wa.sdk.gg.pay.billing;

/**
 * A billing call that failed, with the service's response code in its message.
 */
public class BillingException extends Exception {

    public BillingException(int response, String message) {
        super(message + " (response " + response + ")");
    }

    public BillingException(String message, Throwable cause) {
        super(message, cause);
    }
}
