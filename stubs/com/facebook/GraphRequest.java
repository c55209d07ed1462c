/*
 * Stand-in for the Facebook SDK's GraphRequest (the Facebook SDK can't reach Facebook's servers
 * from here). It answers the Graph API lists that the SDK reads, for the user of the access token,
 * from system properties that a run sets:
 * - "me/friends": the friends who play the game, "facebook.friends" (names, comma separated);
 * - "me/invitable_friends": the friends who don't, "facebook.invitable" (names, comma separated);
 *   both need the user_friends permission;
 * - "me/apprequests": the app requests the user received, "facebook.requests", a JSON array of
 *   Graph API request objects, such as [{"id":"r1","data":"{\"actionType\":\"invite\"}"}].
 * A friend is {"id", "name", "picture": {"data": {"url"}}}, its id made from its name as a logged-in
 * user's is. Lists come in pages of 25, each with the cursor of the next.
 */
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class GraphRequest {

    static final int PAGE_SIZE = 25;

    private final AccessToken accessToken;
    private final String graphPath;
    private final int offset;

    public GraphRequest(AccessToken accessToken, String graphPath) {
        this(accessToken, graphPath, 0);
    }

    private GraphRequest(AccessToken accessToken, String graphPath, int offset) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.offset = offset;
    }

    /** Answers on the calling thread. */
    public GraphResponse executeAndWait() {
        try {
            JSONArray all;
            if (accessToken == null) {
                return failed("(#190) An active access token must be used");
            } else if ("me/apprequests".equals(graphPath)) {
                all = new JSONArray(System.getProperty("facebook.requests", "[]"));
            } else if ("me/friends".equals(graphPath) || "me/invitable_friends".equals(graphPath)) {
                if (!accessToken.getPermissions().contains("user_friends")) {
                    return failed("(#200) Requires the user_friends permission");
                }
                all = users(FacebookActivity.names(graphPath.equals("me/friends") ? "facebook.friends" : "facebook.invitable"));
            } else {
                return failed("(#100) Unknown path " + graphPath);
            }
            JSONArray page = new JSONArray();
            for (int i = offset; i < all.length() && i < offset + PAGE_SIZE; i++) {
                page.put(all.get(i));
            }
            int after = offset + page.length();
            JSONObject paging = new JSONObject().put("cursors", new JSONObject()
                    .put("before", String.valueOf(offset)).put("after", String.valueOf(after)));
            GraphRequest next = null;
            if (after < all.length()) {
                next = new GraphRequest(accessToken, graphPath, after);
                paging.put("next", "https://graph.facebook.invalid/" + graphPath + "?after=" + after);
            }
            return new GraphResponse(new JSONObject().put("data", page).put("paging", paging), null, next);
        } catch (JSONException e) {
            return failed("(#100) " + e.getMessage());
        }
    }

    private static GraphResponse failed(String message) {
        return new GraphResponse(null, new FacebookRequestError(message), null);
    }

    private static JSONArray users(List<String> names) throws JSONException {
        JSONArray users = new JSONArray();
        for (String name : names) {
            String id = FacebookActivity.userId(name);
            users.put(new JSONObject().put("id", id).put("name", name).put("picture", new JSONObject()
                    .put("data", new JSONObject().put("url", "https://graph.facebook.invalid/" + id + "/picture"))));
        }
        return users;
    }
}
