package com.wa.sdk.af;

public class WAAFConstants {

    public static final String TAG = "WASDK_APPSFLYER";
}
