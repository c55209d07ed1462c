/*
 * Receives the outcome of the payment module's initialization started by SdkInitTask and only
 * writes it to the log. Nothing is sent to Unity on success, error or cancel. Each untyped result
 * is cast to WAResult before delegating.
 */
package com.welneza.robottacticsWINGSDKPlugin;

import android.util.Log;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;

class PaymentInitCallback implements WACallback {
	final SdkInitTask initTask;
	
	PaymentInitCallback(SdkInitTask initTask) { this.initTask = initTask; } 
	
	public void handleError(int code, String msg, WAResult data, Throwable t) {
		try {
			Log.d("WINGSDK", "Initialize Payment Proxy Error. " + code);
			Log.d("WINGSDK", msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void handleSuccess(int code, String msg, WAResult data) {
		Log.d("WINGSDK", "Initialize Payment Proxy Success. ");
	}

	public void onError(int code, String msg, Object data, Throwable t) {
		handleError(code, msg, (WAResult) data, t);
	}

	public void onSuccess(int code, String msg, Object data) {
		handleSuccess(code, msg, (WAResult) data);
	}
	
	public void onCancel() {
		Log.d("WINGSDK", "Initialize Payment Proxy Cancel. ");
	}

}
