package com.wa.sdk.fb.social;

import android.os.Bundle;

import com.wa.sdk.user.model.WAUser;

/**
 * Reads the friends of the logged-in Facebook user who don't play the game yet
 * ("me/invitable_friends") into a WAFriendsResult for the service's callback. A friend whose
 * invite time, in the service's fb_recent_invite_friends, is within the Bundle's
 * "fb_invite_duration" (ms) is marked invited.
 */
class InviteFriendsTask extends FriendsFetchTask {

    private long duration;

    InviteFriendsTask(FbFriendsService service) {
        super(service, "me/invitable_friends", "invitable friends");
    }

    @Override
    protected Object doInBackground(Bundle... params) {
        duration = params[0].getLong("fb_invite_duration");
        return super.doInBackground(params);
    }

    @Override
    WAUser friend(WAUser user) {
        long invitedAt = service.sharedPrefHelper.getLong(user.getId(), 0);
        user.setInvited(System.currentTimeMillis() - invitedAt < duration);
        user.setLastInvitedTime(invitedAt);
        return user;
    }
}
