package com.wa.sdk.fb.social.invite;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.wa.sdk.common.WAICommon;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.fb.FacebookBase;
import com.wa.sdk.fb.WAFBConstants;
import com.wa.sdk.fb.social.GameRequests;
import com.wa.sdk.social.model.WAFBGameRequestData;
import com.wa.sdk.social.model.WAFBGameRequestResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Add logic of friends invite rewards, friends invite other friends, activity invite friends.
 */
public class InviteRewards extends FacebookBase {

    /**
     * Friends invite other friends<br/>
     * Once logged in, creates an invite record on the WA server through the common module.
     * @param obj the object for which the invite record is created.
     * @param playerIds player ids, joined with commas and sent with the invite record.
     * @param callback WACallback listener
     */
    public void sendInvite(String obj, Collection<String> playerIds, final WACallback callback) {
        // The invite record is created only after ensureLogin succeeds. Cancel and error from
        // login go to the caller unchanged, and nothing is sent to the server.
        ensureLogin(null, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String msg, WAResult item) {
                // The common module is looked up on every call. If it is absent, the caller gets
                // error 400 with a null result instead of an exception.
                WAICommon winGaCMN = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
                if (winGaCMN == null) {
                    Log.e("WA_INTERFACE_3.7.0.1", "WA common module not supported");
                    if (null != callback) {
                        callback.onError(400, "Create invite reward error: WA common module not supported", null, null);
                    }
                } else {
                    winGaCMN.createInviteRecord("FACEBOOK", obj, joinIds(playerIds), callback);
                }
            }

            @Override
            public void onCancel() {
                if (null != callback) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(int code, String msg, WAResult item, Throwable cause) {
                if (null != callback) {
                    callback.onError(code, msg, item, cause);
                }
            }
        });
    }

    /**
     * Friends invite rewards<br/>
     * Once logged in, checks whether the current Facebook user was invited and reports the install reward.
     * @param activity activity Context
     * @param callback WACallback listener
     */
    public void checkInviteReward(final Activity activity, final WACallback callback) {
        ensureLogin(null, new WACallback<WAResult>() {
            @Override
            public void onSuccess(int code, String msg, WAResult item) {
                // This runs only after login, because checkInstallReward reads the current
                // Facebook access token.
                checkInstallReward(activity, callback);
            }

            @Override
            public void onCancel() {
                if (null != callback) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(int code, String msg, WAResult item, Throwable cause) {
                if (null != callback) {
                    callback.onError(code, msg, item, cause);
                }
            }
        });
    }

    /**
     * Activity invite friends<br/>
     * Reports the invite event reward for the given event code through the common module.
     * @param eventCode The invitation event code to be checked
     * @param callback WACallback listener
     */
    public void grantInviteEventReward(String eventCode, final WACallback callback) {
        // Unlike the other entry points, this does not wait for login, so the report goes out
        // whatever the login state.
        WAICommon winGaCMN = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
        if (winGaCMN == null) {
            Log.e("WA_INTERFACE_3.7.0.1", "WA common module not supported");
            if (null != callback) {
                callback.onError(400, "Create invite reward error: WA common module not supported", null, null);
            }
        } else {
            winGaCMN.inviteEventReward("FACEBOOK", eventCode, callback);
        }
    }

    /**
     * Get Dictionary key that saves friend invitation role status.
     *
     * @param userId Facebook user id
     * @return dictionary key, or an empty string if the common module is missing
     */
    private String getInviteRewardStatusKey(String userId) {
        WAICommon winGaCMN = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
        String inviteRewardStatusSPKey = "";
        if (winGaCMN == null) {
            Log.e("WA_INTERFACE_3.7.0.1", "WA common module not supported");
        } else {
            inviteRewardStatusSPKey = winGaCMN.getInviteRewardStatusSPKey("FACEBOOK", userId);
        }
        return inviteRewardStatusSPKey;
    }

    /**
     * Joins ids with commas and drops the trailing one, e.g. ["a","b"] gives "a,b". A null or
     * empty collection gives "".
     */
    private String joinIds(Collection<String> playerIds) {
        String str = "";
        if (playerIds != null && !playerIds.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String request_id : playerIds) {
                sb.append(request_id).append(",");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.lastIndexOf(","));
            }
            str = sb.toString();
        }
        return str;
    }

    /**
     * Check whether a Facebook user has the corresponding invitation reward first.
     *
     * @param activity activity Context
     */
    final void checkInstallReward(final Activity activity, final WACallback callback) {
        final WASharedPrefHelper spHelper = WASharedPrefHelper.newInstance(activity, "wa_sdk_config");
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        final String k1 = getInviteRewardStatusKey(accessToken.getUserId());
        // Once the flag for this user is set, later checks skip the request query. They report
        // success 200 with a null result.
        final boolean hasSentToServer = spHelper.getBoolean(k1, false);
        if (hasSentToServer) {
            LogUtil.i(WAFBConstants.TAG, "WAFBInviteReward-- Facebook invite install reward has been sent to server.");
            if (null != callback) {
                callback.onSuccess(200, "Facebook invite install reward has been sent to server.", null);
            }
            return;
        }

        //Get the user id of the one who invited you.
        new GameRequests().queryRequests(activity, "", new WACallback<WAFBGameRequestResult>() {
            @Override
            public void onSuccess(int code, String msg, WAFBGameRequestResult item) {
                List<WAFBGameRequestData> reqList = item.getRequests();
                // The flag is saved only when no requests are found. When requests exist, this
                // method leaves the flag unset and the server is asked each time.
                if (reqList == null || reqList.isEmpty()) {
                    if (null != callback) {
                        WAResult result = new WAResult(200, "Nobody invite you!");
                        callback.onSuccess(200, "Nobody invite you!", result);
                    }
                    /**
                     * Mark that the current Facebook user has checked the corresponding invitation reward.
                     */
                    spHelper.saveBoolean(k1, true);
                    return;
                }

                List<String> ids = new ArrayList<String>();

                // Only requests whose data parses as JSON with actionType "invite" count. Empty or
                // unparsable data is skipped without error.
                for (WAFBGameRequestData data : reqList) {
                    if (StringUtil.isEmpty(data.getData())) {
                        continue;
                    }
                    try {
                        JSONObject jsParams = new JSONObject(data.getData());
                        String actionType = jsParams.optString("actionType");
                        if ("invite".equals(actionType)) {
                            ids.add(data.getId());
                        }
                    } catch (JSONException ex) {
                        // no operation
                    }
                }

                // If no request matched, ids is empty and an empty string is still sent with the
                // install reward.
                WAICommon winGaCMN = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
                if (winGaCMN == null) {
                    Log.e("WA_INTERFACE_3.7.0.1", "WA common module not supported");
                    if (null != callback) {
                        callback.onError(400, "Create invite reward error: WA common module not supported", null, null);
                    }
                } else {
                    // The joined ids are request ids from getId, sent together with the user id
                    // and token of the current access token.
                    winGaCMN.inviteInstallReward("FACEBOOK", accessToken.getUserId(), accessToken.getToken(), joinIds(ids), callback);
                }
            }

            @Override
            public void onCancel() {
                if (null != callback) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(int code, String msg, WAFBGameRequestResult item, Throwable cause) {
                if (null != callback) {
                    // The query result item is dropped. Only code, message and cause reach the
                    // caller.
                    callback.onError(code, msg, null, cause);
                }
            }
        });
    }
}
