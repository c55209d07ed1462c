/*
 * A WAResult that also collects game request entries in a list that starts empty. addRequests
 * appends to it, while setRequests replaces it outright.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WAFBGameRequestResult extends WAResult {
    private List requests = new ArrayList();

    public List getRequests() {
        return requests;
    }

    public void setRequests(List requests) {
        this.requests = requests;
    }

    /**
     * Null or empty input changes nothing. If setRequests left the list null, it is recreated
     * before appending, so this still works after setRequests(null).
     */
    public void addRequests(Collection rs) {
        if (rs == null || rs.isEmpty()) {
            return;
        }

        if (requests == null) {
            requests = new ArrayList();
        }
        requests.addAll(rs);
    }

    @Override
    public String toString() {
        StringBuilder textBuilder = new StringBuilder();
        textBuilder.append("GhwAppRequestResult{");
        textBuilder.append("requests=").append(requests);
        textBuilder.append("} ").append(super.toString());
        return textBuilder.toString();
    }
}
