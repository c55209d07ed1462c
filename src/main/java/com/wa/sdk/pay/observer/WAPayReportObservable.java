package com.wa.sdk.pay.observer;

import com.wa.sdk.common.observer.WAObservable;

/**
 * The observers of purchase reports.
 */
public class WAPayReportObservable extends WAObservable {
}
