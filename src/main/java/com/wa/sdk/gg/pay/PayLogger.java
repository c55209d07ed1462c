/*
 * Forwards a log line tagged GOOGLE to the WINGA pay component, creating the component on each
 * call and skipping silently when it is absent.
 */
package com.wa.sdk.gg.pay;

import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.pay.WAIPay;

public class PayLogger {

    public static void log(String method, String msg) {
        WAIPay payComponent = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
        if (payComponent != null) {
            payComponent.payLog("GOOGLE", method, msg);
        }
    }


}
