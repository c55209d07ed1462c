package com.welneza.robottacticsWINGSDKPlugin;

import android.util.Log;

import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.pay.WAPayProxy;

class SdkInitTask implements Runnable {
	
	final WINGSDKNativeActivity activity;
	
	SdkInitTask(WINGSDKNativeActivity activity) {
		this.activity = activity;
	}

	// Called from onCreate to initialize Wing SDK components
	public void run() {
		Log.d("WINGSDK", "Initialize WINGSDK");
		
		// Initialize WING_CORE
		WACoreProxy.initialize(activity);
		
		// Initialize WING_PAY
		WAPayProxy.initialize(activity, new PaymentInitCallback(this));
		
		// Runs after both initialize calls return. The payment result may still be pending in
		// PaymentInitCallback.
		activity.DebugMode(false);
	}
}
