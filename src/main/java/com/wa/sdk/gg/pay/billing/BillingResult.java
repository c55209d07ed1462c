package com.wa.sdk.gg.pay.billing;

/**
 * The outcome of a call to the Play Store's in-app billing service (version 3): its response code
 * (0 ok, 1 user canceled, 2 service unavailable, 3 billing unavailable, 4 item unavailable,
 * 5 developer error, 6 error, 7 item already owned, 8 item not owned) and a message.
 */
public class BillingResult {

    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == GoogleBillingHelper.RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult{response=" + response + ", message='" + message + "'}";
    }
}
