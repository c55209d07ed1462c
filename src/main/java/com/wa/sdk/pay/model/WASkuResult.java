/*
 * Result of a SKU query that keeps its WASkuDetails list in WAResult's data field, creating the
 * ArrayList on first use. It can also carry an exception.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WASkuResult extends WAResult {
    private Exception exception;

    public WASkuResult() {

    }

    public WASkuResult(int code, String message) {
        super(code, message);
    }

    /**
     * Null entries are skipped, and the list is only created once something is actually added.
     */
    public void add(WASkuDetails skuDetails) {
        if (skuDetails != null) {
            if (null == this.data) this.data = new ArrayList<WASkuDetails>();
            ((List<WASkuDetails>) this.data).add(skuDetails);
        }
    }

    /**
     * A null or empty collection leaves data untouched, so it stays null if nothing was added
     * before.
     */
    public void addAll(Collection<WASkuDetails> skuList) {
        if (skuList != null && !skuList.isEmpty()) {
            if (null == this.data) this.data = new ArrayList<WASkuDetails>();
            ((List<WASkuDetails>) this.data).addAll(skuList);
        }
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    /**
     * Creates and stores an empty list when data is null, so callers get a list rather than null.
     */
    public List<WASkuDetails> getSkuList() {
        if (null == this.data) this.data = new ArrayList<WASkuDetails>();
        return (List<WASkuDetails>) this.data;
    }

    @Override
    public String toString() {
        return "WASkuResult{" +
                "exception=" + exception +
                "} " + super.toString();
    }
}
