/*
 * Fetches the app requests the logged-in Facebook user received and turns each JSON item into a
 * WAFBGameRequestData. queryRequests gives GraphListTask a result hook, and GraphListTask handles
 * paging, the background thread and the callback's codes.
 */
package com.wa.sdk.fb.social;

import android.app.Activity;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.social.model.WAFBGameRequestData;
import com.wa.sdk.social.model.WAFBGameRequestResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app requests that the logged-in Facebook user received.
 */
public class GameRequests {

    /**
     * Reads them ("me/apprequests", every page), those of actionType only unless it is empty, and
     * answers with a WAFBGameRequestResult, or 400 when the Graph API refuses.
     */
    public void queryRequests(Activity activity, final String actionType, WACallback callback) {
        // The anonymous subclass captures actionType, so each query filters with its own type.
        new GraphListTask("me/apprequests", "app requests", callback) {
            @Override
            WAResult result(JSONArray items) {
                // Built only from items that pass the filter; with nothing left the result is
                // still a success with no requests.
                WAFBGameRequestResult requests = new WAFBGameRequestResult();
                requests.addRequests(parseRequests(items, actionType));
                return requests;
            }
        }.execute();
    }

    private static List<WAFBGameRequestData> parseRequests(JSONArray json, String actionType) {
        List<WAFBGameRequestData> requests = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject object = json.optJSONObject(i);
            // && binds tighter than ||, so an item is skipped when it is not an object, or when a
            // type is given and differs. For example, with actionType "send" an item whose
            // action_type is "askfor" is dropped, and with actionType empty or null every object
            // item is kept.
            if (object == null || !StringUtil.isEmpty(actionType) && !actionType.equals(object.optString("action_type"))) {
                continue;
            }
            WAFBGameRequestData request = new WAFBGameRequestData();
            // optString yields an empty string for a missing key, so a request never holds null
            // fields.
            request.setId(object.optString("id"));
            request.setActionType(object.optString("action_type"));
            request.setData(object.optString("data"));
            requests.add(request);
        }
        return requests;
    }
}
