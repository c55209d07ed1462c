package com.wa.sdk.fb.social;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.social.model.WAFriendsResult;
import com.wa.sdk.user.model.WAUser;

import org.json.JSONArray;

/**
 * Reads the friends of the logged-in Facebook user who play the game ("me/friends") into a
 * WAFriendsResult for the service's callback.
 */
class FriendsFetchTask extends GraphListTask {

    final FbFriendsService service;

    FriendsFetchTask(FbFriendsService service) {
        this(service, "me/friends", "friends");
    }

    FriendsFetchTask(FbFriendsService service, String graphPath, String what) {
        super(graphPath, what, service.callback);
        this.service = service;
    }

    /** Each friend as the result holds it. */
    WAUser friend(WAUser user) {
        return user;
    }

    @Override
    WAResult result(JSONArray items) {
        WAFriendsResult friends = new WAFriendsResult();
        for (Object user : service.parseUsers(items)) {
            friends.addFriend(friend((WAUser) user));
        }
        return friends;
    }
}
