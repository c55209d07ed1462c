/*
 * Turns the SDK's product-list reply into a JSON array and sends it to the Unity object GameMain
 * through HandleWINGGetInventoryReply. onSuccess, onError and onCancel get an untyped result, cast
 * it to WASkuResult and delegate. Error and cancel send an empty string instead of a list. Unity
 * is messaged only when the activity's isTestUnityProj is false.
 */
package com.welneza.robottacticsWINGSDKPlugin;

import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.pay.model.WASkuResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

class InventoryCallback implements WACallback {

	final WINGSDKNativeActivity activity;
	
	InventoryCallback(WINGSDKNativeActivity activity) { this.activity = activity; } 
	
	public void handleError(int code, String msg, WASkuResult data, Throwable t) {
		try {
			Log.d("WINGSDK", "queryInventory Error. " + code);
			Log.d("WINGSDK", msg);
			
			// In test mode no reply is sent at all.
			if (activity.isTestUnityProj == false)
				UnityPlayer.UnitySendMessage("GameMain", "HandleWINGGetInventoryReply", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void handleSuccess(int code, String msg, WASkuResult data) {
		Log.d("WINGSDK", "queryInventory Success. " + data.toString());
		String displayText = null;
		try {
			List<Map<String,String>> outList = new ArrayList<Map<String,String>>();;
			
			// Each SKU becomes one map with productID, title, description and productPrice keys.
			// The price is getVirtualCurrency written as a decimal string.
			for (int i = 0; i < data.getSkuList().size(); i++ )
			{
				
				Log.d("WINGSDK", data.getSkuList().get(i).toString());
				
				Map<String,String> outMap = new HashMap<String,String>();
				// product id
				outMap.put("productID", data.getSkuList().get(i).getSku());
				
				// title
				outMap.put("title", data.getSkuList().get(i).getTitle());
				
				// description
				outMap.put("description", data.getSkuList().get(i).getDescription());
				
				outMap.put("productPrice", Long.toString(data.getSkuList().get(i).getVirtualCurrency()));
				outList.add(outMap);
			}
			
			// JSONArray wraps each map as a JSON object, so an empty SKU list yields "[]" rather
			// than an empty string.
			JSONArray jArr = new JSONArray(outList);
			
			displayText = new String(jArr.toString());
			
			Log.d("WINGSDK", displayText);
			
			if (activity.isTestUnityProj == false)
				UnityPlayer.UnitySendMessage("GameMain", "HandleWINGGetInventoryReply", displayText);
			
		} catch (Exception e) {
			// A failure while building or sending leaves Unity with no reply for this query.
			e.printStackTrace();
		}
	}
	
	public void onError(int code, String msg, Object data, Throwable t) {
		handleError(code, msg, (WASkuResult) data, t);
	}

	public void onSuccess(int code, String msg, Object data) {
		handleSuccess(code, msg, (WASkuResult) data);
	}
	
	public void onCancel() {
		Log.d("WINGSDK", "queryInventory Cancel. ");
		if (activity.isTestUnityProj == false)
			UnityPlayer.UnitySendMessage("GameMain", "HandleWINGGetInventoryReply", "");
	}

}
