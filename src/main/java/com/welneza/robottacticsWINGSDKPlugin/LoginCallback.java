/*
 * Receives the result of the SDK login screen and forwards it to Unity. Success sends JSON with
 * uid, token and source; error or cancel sends an empty string. Replies go to
 * GameMain.HandleWINGLoginReply, or to Main Camera.HandleLoginReply when isTestUnityProj is true.
 * The flag is read on the activity through the LoginTask that created this callback. On success
 * the user id is given to WACoreProxy first.
 */
package com.welneza.robottacticsWINGSDKPlugin;

import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.user.model.WALoginResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class LoginCallback implements WACallback {

	final LoginTask loginTask;
	
	LoginCallback(LoginTask loginTask) { this.loginTask = loginTask; } 
	
	public void handleError(int code, String msg, WALoginResult data, Throwable t) {
		// Only the logging sits in the try, so the empty reply below is sent even if logging
		// fails.
		try {
			Log.e("WINGSDK", "User Login Error. " + code);
			Log.e("WINGSDK", msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (loginTask.activity.isTestUnityProj == false)
			UnityPlayer.UnitySendMessage("GameMain", "HandleWINGLoginReply", "");
		else
			UnityPlayer.UnitySendMessage("Main Camera", "HandleLoginReply", "");
	}
	
	public void handleSuccess(int code, String msg, WALoginResult data) {
		Log.d("WINGSDK", "User Login Success");
		
		// Set before the reply is sent, so the user id is in place when the game reacts.
		WACoreProxy.setUserId(data.getUserId());
		
		Map<String,String> outMap = new HashMap<String,String>();
		outMap.put("uid", data.getUserId());
		outMap.put("token", data.getToken());
		outMap.put("source", data.getPlatform());
		
		JSONObject json = new JSONObject(outMap);
		// The reply carries the login token, so only the user id is logged
		Log.d("WINGSDK", "Login reply prepared for uid " + data.getUserId());
		if (loginTask.activity.isTestUnityProj == false)
			UnityPlayer.UnitySendMessage("GameMain", "HandleWINGLoginReply", json.toString());
		else
			UnityPlayer.UnitySendMessage("Main Camera", "HandleLoginReply", json.toString());
	}

	public void onError(int code, String msg, Object data, Throwable t) {
		handleError(code, msg, (WALoginResult) data, t);
	}

	public void onSuccess(int code, String msg, Object data) {
		handleSuccess(code, msg, (WALoginResult) data);
	}

	@Override
	public void onCancel() {
		Log.d("WINGSDK", "User Login Cancelled");
		
		if (loginTask.activity.isTestUnityProj == false)
			UnityPlayer.UnitySendMessage("GameMain", "HandleWINGLoginReply", "");
		else
			UnityPlayer.UnitySendMessage("Main Camera", "HandleLoginReply", "");
	}

}
