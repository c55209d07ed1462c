/*
 * Runs Facebook friend queries for a game SDK: each public query method stores the activity, the
 * callback and the pending action, then asks for the user_friends permission through a callback
 * that captures that action. After login succeeds, a second permission request hands control to
 * FriendsCallback with the same action. Cancellation and login errors reach the caller only for
 * the two friends queries. The two start methods launch the background fetch tasks, and parseUsers
 * turns a JSON array of friends into WAUser objects.
 */
package com.wa.sdk.fb.social;

import android.app.Activity;
import android.os.Bundle;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FbFriendsService
  extends WAFBGameService
{
  // Shared across instances; updated by each invitable-friends query
  private static long inviteDuration = 1800000L;
  /**
   * Each query overwrites this, so only the most recent caller hears about cancellation or errors.
   */
  WACallback callback;
  private FriendsFetchTask friendsTask;
  private InviteFriendsTask inviteTask;
  
  public FbFriendsService() {}
  
  @Override
  protected void onLoginSuccess(int requestCode, String extra, WALoginResult loginResult)
  {
    // The permission list is null here, and the stored pendingAction decides what FriendsCallback
    // does next.
    requestPermissions((Collection)null, new FriendsCallback(this, pendingAction));
  }
  
  @Override
  protected void onCancelled()
  {
    // Only a friends-query cancellation reaches the caller; other pending actions end silently.
    switch (pendingAction)
    {
    case QUERY_INVITABLE_FRIENDS:
    case QUERY_FRIENDS: 
      if (callback != null) {
        callback.onCancel();
      }
      break;
    default: 
      break;
    }
  }
  
  @Override
  protected void onLoginError(int requestCode, String msg, WALoginResult result, Throwable tr)
  {
    // As with cancellation, only friends-query errors are reported to the caller.
    switch (pendingAction)
    {
    case QUERY_INVITABLE_FRIENDS:
    case QUERY_FRIENDS: 
      if (callback != null) {
        callback.onError(requestCode, msg, null, tr);
      }
      break;
    default: 
      break;
    }
  }
  
  public void queryInvitableFriends(Activity activity, long duration, WACallback callback)
  {
    // Created lazily from the application context on the first invitable query; queryFriends never
    // creates it.
    if (sharedPrefHelper == null) {
      sharedPrefHelper = WASharedPrefHelper.newInstance(activity.getApplicationContext(), "fb_recent_invite_friends");
    }
    this.activity = activity;
    // The field is static, so startInviteTask on any instance uses the duration from the latest
    // call.
    inviteDuration = duration;
    this.callback = callback;
    // This must be set before requesting permissions, because the callback captures pendingAction
    // when it is constructed.
    pendingAction = WAFBGameService.PendingAction.QUERY_INVITABLE_FRIENDS;
    requestFriendsPermissions(activity);
  }
  
  public void queryFriends(Activity activity, WACallback callback)
  {
    this.activity = activity;
    this.callback = callback;
    pendingAction = WAFBGameService.PendingAction.QUERY_FRIENDS;
    requestFriendsPermissions(activity);
  }
  
  private void requestFriendsPermissions(Activity activity)
  {
    requestPermissions(Collections.singletonList("user_friends"), new PermissionRequestCallback(this, pendingAction, activity));
  }
  
  /**
   * Yields {"permissionType":"read","permissions":["user_friends"]}; a JSONException is only
   * printed, and the partly built object is still returned.
   */
  final String buildReadPermissionsJson()
  {
    JSONObject pObj = new JSONObject();
    try
    {
      pObj.putOpt("permissionType", "read");
      JSONArray pArray = new JSONArray();
      pArray.put("user_friends");
      pObj.putOpt("permissions", pArray);
    }
    catch (JSONException jex)
    {
      jex.printStackTrace();
    }
    return pObj.toString();
  }
  
  final void startInviteTask()
  {
    inviteTask = new InviteFriendsTask(this);
    Bundle arguments = new Bundle();
    arguments.putLong("fb_invite_duration", inviteDuration);
    inviteTask.execute(new Bundle[] { arguments });
  }
  
  final void startFriendsTask()
  {
    friendsTask = new FriendsFetchTask(this);
    friendsTask.execute(new Bundle[0]);
  }
  
  List parseUsers(JSONArray json)
  {
    List<WAUser> friends = new ArrayList();
    // Null or empty input gives an empty list, not null.
    if ((json == null) || (json.length() < 1)) {
      return friends;
    }
    for (int i = 0; i < json.length(); i++)
    {
      // Entries that are not objects are skipped, and a missing id or name becomes an empty
      // string; for example {"id":"1","picture":{"data":{"url":"u"}}} gives id "1", name "" and
      // picture "u".
      JSONObject friendObject = json.optJSONObject(i);
      if (friendObject != null)
      {
        WAUser user = new WAUser("FACEBOOK");
        user.setId(friendObject.optString("id"));
        user.setName(friendObject.optString("name"));
        JSONObject pictureObj = friendObject.optJSONObject("picture");
        if (pictureObj != null)
        {
          JSONObject pictureDataObj = pictureObj.optJSONObject("data");
          if (pictureDataObj != null) {
            user.setPicture(pictureDataObj.optString("url"));
          }
        }
        friends.add(user);
      }
    }
    return friends;
  }
}
