/*
 * Stand-in for the Facebook SDK's GraphResponse (the Facebook SDK can't reach Facebook's servers
 * from here): a page of a Graph API list, or the error of the request.
 */
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {

    public enum PagingDirection {
        NEXT
    }

    private final JSONObject json;
    private final FacebookRequestError error;
    private final GraphRequest next;

    GraphResponse(JSONObject json, FacebookRequestError error, GraphRequest next) {
        this.json = json;
        this.error = error;
        this.next = next;
    }

    /** The page, {"data": [...], "paging": {...}}; null for an error. */
    public JSONObject getJSONObject() {
        return json;
    }

    public FacebookRequestError getError() {
        return error;
    }

    /** The request for the next page, or null on the last one. */
    public GraphRequest getRequestForPagedResults(PagingDirection direction) {
        return next;
    }
}
