package com.wa.sdk.fb.social;

import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

import org.json.JSONArray;

/**
 * Reads every page of a Graph API list of the logged-in Facebook user, such as "me/friends", off
 * the main thread, and answers the callback with the result a subclass makes of its items, or with
 * 400 when the Graph API refuses a page.
 */
abstract class GraphListTask extends AsyncTask<Bundle, Void, Object> {

    private final String graphPath;
    private final String what;
    private final WACallback callback;

    GraphListTask(String graphPath, String what, WACallback callback) {
        this.graphPath = graphPath;
        this.what = what;
        this.callback = callback;
    }

    /** The result of the list's items, in order. */
    abstract WAResult result(JSONArray items);

    @Override
    protected Object doInBackground(Bundle... params) {
        JSONArray items = new JSONArray();
        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), graphPath);
        while (request != null) {
            GraphResponse response = request.executeAndWait();
            if (response.getError() != null) {
                return new FacebookException(response.getError().getErrorMessage());
            }
            JSONArray page = response.getJSONObject().optJSONArray("data");
            for (int i = 0; page != null && i < page.length(); i++) {
                items.put(page.opt(i));
            }
            request = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
        }
        return items;
    }

    @Override
    protected void onPostExecute(Object items) {
        if (callback == null) {
            return;
        }
        if (items instanceof FacebookException) {
            callback.onError(400, "Query " + what + " failed: " + ((FacebookException) items).getMessage(),
                    null, (FacebookException) items);
            return;
        }
        WAResult result = result((JSONArray) items);
        result.setCode(200);
        result.setMessage("Query " + what + " success");
        callback.onSuccess(200, result.getMessage(), result);
    }
}
