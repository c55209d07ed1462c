package com.wa.sdk.fb.social;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.fb.social.invite.AppInviteHelper;
import com.wa.sdk.fb.social.invite.InviteRewards;
import com.wa.sdk.social.WAISocial;

import java.util.Collection;

/**
 * Adapter from the WA social component interface to the Facebook classes: the app invite
 * (AppInviteHelper), friends (FbFriendsService) and invite rewards (InviteRewards), each call on a
 * new one. Every other social call keeps WAISocial's own body.
 */
public final class WAFBSocial extends WAISocial {

    @Override
    public void appInvite(Activity activity, String appLinkUrl, String previewImageUrl, WACallback appInviteCallback) {
        new AppInviteHelper().startInvite(activity, appLinkUrl, previewImageUrl, appInviteCallback);
    }

    @Override
    public void queryInvitableFriends(Activity activity, long userType, WACallback callback) {
        // The proxy's offset, FbFriendsService's invite duration.
        new FbFriendsService().queryInvitableFriends(activity, userType, callback);
    }

    @Override
    public void queryFriends(Activity activity, WACallback queryCallback) {
        new FbFriendsService().queryFriends(activity, queryCallback);
    }

    @Override
    public void createInviteRecord(String invitationUrl, Collection emails, WACallback inviteRecordCallback) {
        // The proxy's referral code and invited user ids.
        new InviteRewards().sendInvite(invitationUrl, emails, inviteRecordCallback);
    }

    @Override
    public void inviteInstallReward(Activity activity, WACallback callback) {
        new InviteRewards().checkInviteReward(activity, callback);
    }

    @Override
    public void inviteEventReward(String code, WACallback callback) {
        new InviteRewards().grantInviteEventReward(code, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false. Login and invite results reach the callbacks that FacebookLogin and
        // AppInviteHelper register with WACallbackManager by request code, not this method.
        return false;
    }
}
