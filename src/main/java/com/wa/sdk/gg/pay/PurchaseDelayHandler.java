/*
 * Runs on the main looper. When the unlock message arrives, it clears GooglePayManager2's
 * purchase-busy flag, ending the cooldown set at the start of each purchase flow.
 */
package com.wa.sdk.gg.pay;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

@SuppressLint("HandlerLeak")
class PurchaseDelayHandler extends Handler {
	final static int MSG_UNLOCK_PURCHASE = 0x100;

	final GooglePayManager2 manager;

	public PurchaseDelayHandler(GooglePayManager2 manager){
		super(Looper.getMainLooper());
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg){
		switch (msg.what) {
		case MSG_UNLOCK_PURCHASE:{
			manager.endPurchaseCooldown();
		}
		break;
		}
		super.handleMessage(msg);
	}

}
