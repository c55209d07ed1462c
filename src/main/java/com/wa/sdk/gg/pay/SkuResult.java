/*
 * Result wrapper whose inherited `data` field holds a list of `GoogleSku` items; `addSku` ignores
 * null, and `toString` includes any stored exception.
 */
package com.wa.sdk.gg.pay;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

public class SkuResult extends WAResult {

    private Exception exception;

    public SkuResult() {
        // `data` is set here so `getSkus` and `addSku` can cast it to `List` without a null check.
        data = new ArrayList();
    }

    public void addSku(GoogleSku sku) {
        if (sku != null) {
            ((List) data).add(sku);
        }
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public List getSkus() {
        return (List) data;
    }

    @Override
    public String toString() {
        return "WASkuResult{" +
                "exception=" + exception +
                ", data=" + data +
                "} " + super.toString();
    }
}
