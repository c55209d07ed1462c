/*
 * Result model that adds a raw list of requests and a Paging cursor to the base WAResult fields,
 * filled through its setters and read back through its getters.
 */
package com.wa.sdk.fb.social.request;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

public class FbRequestResult extends WAResult {

    /**
     * Starts as an empty list, so getRequests returns null only after setRequests(null).
     */
    private List requests = new ArrayList<>();
    private Paging paging;

    public List getRequests() {
        return requests;
    }

    public void setRequests(List requests) {
        this.requests = requests;
    }

    public Paging getPaging() {
        return paging;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    @Override
    public String toString() {
        // The base WAResult text is appended after the closing brace.
        return "WAFBRequestResult{" +
                "requests=" + requests +
                ", paging=" + paging +
                "} " + super.toString();
    }
}
