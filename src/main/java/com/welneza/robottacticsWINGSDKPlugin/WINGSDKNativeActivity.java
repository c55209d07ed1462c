/*
 * Unity host activity that bridges the game to the WING SDK. onCreate queues SDK setup on the UI
 * thread. The public methods run login, account switching, server selection, inventory queries,
 * purchases and analytics events, and results come back through callback classes that message
 * Unity objects. Activity and permission results are forwarded to the SDK. onDestroy logs out and
 * releases payment before the activity goes away.
 */
package com.welneza.robottacticsWINGSDKPlugin;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.pay.WAPayProxy;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.user.WAUserProxy;

import java.util.HashMap;
import java.util.Map;

	public class WINGSDKNativeActivity extends UnityPlayerNativeActivity {
		/**
		 * Read by the callbacks. When false, replies go to GameMain handlers; when true, login and
		 * purchase replies go to Main Camera and inventory replies are not sent.
		 */
		boolean isTestUnityProj = false;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			Log.d("WINGSDK", "onCreate()");
			super.onCreate(savedInstanceState);
			// Runs after super.onCreate, so the activity is fully set up before the SDK is given
			// it.
			runOnUiThread(new SdkInitTask(this));
		}
	   
		@Override
		public void onDestroy() {
			Log.d("WINGSDK", "onDestroy()");
			// Logout and payment teardown run before super.onDestroy, while the activity is still
			// alive.
			Logout();
		    PayDestroy();
		    
			super.onDestroy();
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			Log.d("WINGSDK", "onActivityResult()");
			// When the SDK reports that it handled the result, the superclass never sees it.
			if (WACommonProxy.onActivityResult(requestCode, resultCode, data)) {
				return;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		@Override
		public void onRequestPermissionsResult(final int requestCode,
				final String permissions[], final int[] grantResults) {
			Log.d("WINGSDK", "onRequestPermissionsResult()");
		
			// The permission result goes only to the SDK; the superclass method is not called.
			WACommonProxy.onRequestPermissionsResult(this, requestCode, permissions,
					grantResults);
		}
		
		/**
		 * false turns off SDK debug mode and logcat; true turns both on.
		 */
		public void DebugMode(boolean toggle) {
			if (toggle == false) {
				WACoreProxy.setDebugMode(false);
				WACommonProxy.disableLogcat(this);
			} else {
				WACoreProxy.setDebugMode(true);
				WACommonProxy.enableLogcat(this);
			}
		}
		
		public void Login(String serverId) {
			// The server id is set first, so it is in place before the login screen is queued.
			ChangeServer(serverId);
		
			Log.d("WINGSDK", "Login()");
			runOnUiThread(new LoginTask(this));
		}

		public void ChangeAcc(String serverId) {
			Log.d("WINGSDK", "ChangeAcc()");
			// Order matters: the old session ends and its cache is cleared before Login queues a
			// new login screen.
			Logout();
			ClearLoginCache();
			Login(serverId);
		}
		
		public void ChangeServer(String serverId) {
			Log.d("WINGSDK", "ChangeServer(\"" + serverId + "\")");
			WACoreProxy.setServerId(serverId);
			// Also sends the server id to a GameMain debug handler, whatever isTestUnityProj is.
			UnityPlayer.UnitySendMessage("GameMain", "HandleWINGServerIDDebug", serverId);
		}
		
		public void ClearLoginCache() {
			Log.d("WINGSDK", "ClearLoginCache()");
			WAUserProxy.clearLoginCache();
		}
		
		public void Logout() {
			Log.d("WINGSDK", "Logout()");
			WAUserProxy.logout();
			Log.d("WINGSDK", "User Logout");
	    }
		
		public void PayDestroy() {
			Log.d("WINGSDK", "Pay destroy");
			WAPayProxy.onDestroy();
		}
		
		public void GetInventory() {
			Log.d("WINGSDK", "GetInventory()");
			// The result arrives later through InventoryCallback, which replies to Unity.
			WAPayProxy.queryInventory(new InventoryCallback(this));
		}
		
		public void BuyItem(String productID) {
			Log.d("WINGSDK", "BuyItem() " + productID);
			// The initiated-purchase event is tracked before the payment screen opens, so it is
			// sent even when the purchase is later cancelled.
			InitPurchaseReport();
		
			WAPayProxy.payUI(this, productID, null, new PurchaseCallback(this));
		}
		
		public void AccountManagement() {
			Log.d("WINGSDK", "AccountManagement()");
			WAUserProxy.openAccountManager(this, new AccountChangeListener(this));
		}

		public void LoginReport(boolean isNewUser)
		{
			Log.d("WINGSDK", "LoginReport(): " + isNewUser);

			WAEvent.Builder builder = new WAEvent.Builder();
			// Each event has a default name plus per-channel names. isFirstEnter is sent as 1 for
			// a new user and 0 otherwise.
			builder
				.setDefaultEventName("ghw_user_import")
				.setChannelEventName("FACEBOOK", "fb_login")
				.setChannelEventName("GOOGLE", "gg_login")
				.setChannelEventName("APPSFLYER", "af_login")
				.addDefaultEventValue("isFirstEnter", isNewUser ? 1 : 0)
				.build()
				.track(this);
		}

		public void UserCreateReport(String userAccount)
		{
			Log.d("WINGSDK", "UserCreateReport(): " + userAccount);

			WAEvent.Builder builder = new WAEvent.Builder();
			// registerTime is the current time in milliseconds when this method runs.
			builder
					.setDefaultEventName("ghw_user_create")
					.setChannelEventName("FACEBOOK", "fb_user_create")
					.setChannelEventName("GOOGLE", "gg_user_create")
					.setChannelEventName("APPSFLYER", "af_user_create")
					.addDefaultEventValue("nickname", userAccount)
					.addDefaultEventValue("registerTime", System.currentTimeMillis())
					.build()
					.track(this);
		}
		
		public void SetLevelReport(int level)
		{
			Log.d("WINGSDK", "LevelUpReport(): " + level);
			// Updates the player level in the core SDK without tracking any event.
			WACoreProxy.setLevel(level);
		}
		
		public void LevelUpReport(int level)
		{
			Log.d("WINGSDK", "LevelUpReport(): " + level);
			WACoreProxy.setLevel(level);

			WAEvent.Builder builder = new WAEvent.Builder();
			builder
					.setDefaultEventName("ghw_level_achieved")
					.setChannelEventName("FACEBOOK", "fb_level_achieved")
					.setChannelEventName("GOOGLE", "gg_level_achieved")
					.setChannelEventName("APPSFLYER", "af_level_achieved")
					.addDefaultEventValue("score", level)
					.build()
					.track(this);
			
			// core_level_reached fires only when level is exactly 10, so a jump from 9 to 11 never
			// sends it.
			if (level == 10)
			{
				WAEvent.Builder coreLevelBuilder = new WAEvent.Builder();
				coreLevelBuilder
						.setDefaultEventName("core_level_reached")
						.setChannelEventName("FACEBOOK", "fb_core_level_reached")
						.setChannelEventName("GOOGLE", "gg_core_level_reached")
						.setChannelEventName("APPSFLYER", "core_level_reached")
						.build()
						.track(this);
			}
		}
		
		public void InitPurchaseReport()
		{
			Log.d("WINGSDK", "InitPurchaseReport()");

			WAEvent.Builder builder = new WAEvent.Builder();
			builder
					.setDefaultEventName("ghw_initiated_purchase")
					.setChannelEventName("FACEBOOK", "fb_init_purchase")
					.setChannelEventName("GOOGLE", "gg_init_purchase")
					.setChannelEventName("APPSFLYER", "af_init_purchase")
					.build()
					.track(this);
		}
		
		/**
		 * Called by PurchaseCallback on success; pROd is sent as itemAmount and amount as price.
		 */
		public void PurchaseReport(String productID, int pROd, float amount)
		{
			Log.d("WINGSDK", "InitPurchaseReport()");

			Map<String, Object> eventValues = new HashMap<String, Object>();
			eventValues.put("itemName", productID);
			eventValues.put("itemAmount", pROd);
			eventValues.put("price", amount);
			Log.d("WINGSDK", "eventValues: " + eventValues.toString());

			WAEvent.Builder builder = new WAEvent.Builder();
			builder
					.setDefaultEventName("ghw_purchase")
					.setChannelEventName("FACEBOOK", "fb_purchase")
					.setChannelEventName("GOOGLE", "gg_purchase")
					.setChannelEventName("APPSFLYER", "af_purchase")
					.setDefaultEventValues(eventValues)
					.build()
					.track(this);
		}
		
		public void GoldUpdateReport(String gain, int loss, int curr, int goldBoard)
		{
			Log.d("WINGSDK", "GoldUpdateReport()");

			// Parameters are stored under different keys: gain as approach, loss as goldType, curr
			// as amount and goldBoard as currentAmount.
			Map<String, Object> eventValues = new HashMap<String, Object>();
			eventValues.put("approach", gain);
			eventValues.put("goldType", loss);
			eventValues.put("amount", curr);
			eventValues.put("currentAmount", goldBoard);
			Log.d("WINGSDK", "eventValues: " + eventValues.toString());

			WAEvent.Builder builder = new WAEvent.Builder();
			builder
					.setDefaultEventName("ghw_gold_update")
					.setChannelEventName("FACEBOOK", "fb_gold_update")
					.setChannelEventName("GOOGLE", "gg_gold_update")
					.setChannelEventName("APPSFLYER", "af_gold_update")
					.setDefaultEventValues(eventValues)
					.build()
					.track(this);
		}
		
		public void QuestUpdateReport(String taskID, String taskCat, String taskName, int status)
		{
			Log.d("WINGSDK", "QuestUpdateReport()");

			// taskCat is stored as taskType and status as taskStatus.
			Map<String, Object> eventValues = new HashMap<String, Object>();
			eventValues.put("taskId", taskID);
			eventValues.put("taskName", taskName);
			eventValues.put("taskType", taskCat);
			eventValues.put("taskStatus", status);
			Log.d("WINGSDK", "eventValues: " + eventValues.toString());

			WAEvent.Builder builder = new WAEvent.Builder();
			builder
					.setDefaultEventName("ghw_task_update")
					.setChannelEventName("FACEBOOK", "fb_task_update")
					.setChannelEventName("GOOGLE", "gg_task_update")
					.setChannelEventName("APPSFLYER", "af_task_update")
					.setDefaultEventValues(eventValues)
					.build()
					.track(this);
		}
		
		public void TutorialCompletedReport()
		{
			Log.d("WINGSDK", "TutorialCompletedReport()");
			WAEvent.Builder builder = new WAEvent.Builder();
			// Besides the default name, only an APPSFLYER channel name is set for this event.
			builder
					.setDefaultEventName("tutorial_completed")
					.setChannelEventName("APPSFLYER", "tutorial_completed")
					.build()
					.track(this);
		}

	}
