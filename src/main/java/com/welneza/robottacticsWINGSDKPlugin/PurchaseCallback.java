/*
 * Receives the outcome of the payment screen opened by BuyItem and tells Unity the result.
 * GameMain.HandleWINGPurchaseReply gets "1" on success and "0" on error or cancel. In test mode,
 * Main Camera.HandleBuyItemReply gets an empty string whatever the outcome.
 */
package com.welneza.robottacticsWINGSDKPlugin;

import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.pay.model.WAPurchaseResult;

class PurchaseCallback implements WACallback {

	final WINGSDKNativeActivity activity;
	
	PurchaseCallback(WINGSDKNativeActivity activity) { this.activity = activity; } 
	
	public void handleError(int code, String msg, WAPurchaseResult data, Throwable t) {
		try {
			Log.d("WINGSDK", "payUI Error. " + code);
			Log.d("WINGSDK", msg);
			if (activity.isTestUnityProj == false)
				UnityPlayer.UnitySendMessage("GameMain", "HandleWINGPurchaseReply", "0");
			else
				UnityPlayer.UnitySendMessage("Main Camera", "HandleBuyItemReply", "");
				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void handleSuccess(int code, String msg, WAPurchaseResult data) {
		Log.d("WINGSDK", "payUI Success. " + "\n" + data.toString());
		
		// The purchase event is tracked with quantity 1 before Unity is told. Its amount is the
		// default micro amount passed through UnitConverter.microsToSeconds. This method has no
		// try, so if this call throws, no reply is sent.
		activity.PurchaseReport(data.getWAProductId(), 1, 
				UnitConverter.microsToSeconds(data.getDefaultAmountMicro()));
		
		if (activity.isTestUnityProj == false)
			UnityPlayer.UnitySendMessage("GameMain", "HandleWINGPurchaseReply", "1");
		else 
			UnityPlayer.UnitySendMessage("Main Camera", "HandleBuyItemReply", "");
	}

	public void onError(int code, String msg, Object data, Throwable t) {
		handleError(code, msg, (WAPurchaseResult) data, t);
	}

	public void onSuccess(int code, String msg, Object data) {
		handleSuccess(code, msg, (WAPurchaseResult) data);
	}
	
	
	public void onCancel() {
		Log.d("WINGSDK", "payUI Cancel. ");
		
		if (activity.isTestUnityProj == false)
			UnityPlayer.UnitySendMessage("GameMain", "HandleWINGPurchaseReply", "0");
		else
			UnityPlayer.UnitySendMessage("Main Camera", "HandleBuyItemReply", "");
	}


}
