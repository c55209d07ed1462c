/*
 * Checks on a background thread, before a new purchase, whether the chosen sku is already owned
 * but not consumed. It hands the outcome to the given WACallback on the main thread. Code 200 lets
 * the purchase go on. An owned sku yields -505 and makes the task report every owned in-app
 * purchase again to GooglePayManager. A failed query yields 400.
 */
package com.wa.sdk.gg.pay;

import android.os.AsyncTask;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.GGSdkConfig;
import com.wa.sdk.gg.pay.billing.BillingException;
import com.wa.sdk.gg.pay.billing.BillingInventory;
import com.wa.sdk.pay.model.WAPurchaseResult;

import java.util.List;

class OwnedSkuCheckTask extends AsyncTask<String, Integer, WAPurchaseResult> {

	final GooglePayManager2 outer;
	private WACallback callback;
	private GoogleSku product;
	public OwnedSkuCheckTask(GooglePayManager2 outer, final GoogleSku product, final WACallback callback) {
		super();
		this.outer = outer;
		this.product = product;
		this.callback = callback;
	}

	// fails when the sku is still owned and unconsumed, reporting all owned purchases again
	@Override
	protected WAPurchaseResult doInBackground(String... params) {
		WAPurchaseResult result = new WAPurchaseResult();
        result.setPlatform("GOOGLE");
        result.setCode(200);
        result.setMessage("Sku status ok!");
        try {
            // outer.helper is read without a null check, so this task needs the helper to exist
            // before it runs.
            BillingInventory inventory = outer.helper.queryInventory(true, null);
            if (inventory != null) {
                List<String> ownedList = inventory.getOwnedSkus("inapp");
                if (ownedList.contains(product.getProductId())) {
                    result.setCode(-505);
                    result.setMessage("You have owned this sku and unconsumed, please try again later");

                    PayLogger.log("Purchase", "Product can not buy now: You have owned this sku id(" + product.getProductId() + ")");

                    // The requested sku is reported first and then removed from ownedList, so the
                    // loop reports each other owned sku once.
                    GooglePayManager.getInstance().reportInventoryPurchase(inventory.getPurchase(product.getProductId()), 1, false);
                    ownedList.remove(product.getProductId());
                    for (String sku: ownedList) {
                        GooglePayManager.getInstance().reportInventoryPurchase(inventory.getPurchase(sku), 1, false);
                    }
                }
            }
        } catch (BillingException e) {
            result.setCode(400);
            result.setMessage("Query inventory error");

            LogUtil.e(GGSdkConfig.logTag, "WAGoogleIab--Query inventory error: " + LogUtil.getStackTrace(e));
        }
		return result;
	}

	@Override
	protected void onPostExecute(WAPurchaseResult result) {
		super.onPostExecute(result);
		deliverResult(result);
	}

	protected void deliverResult(WAPurchaseResult result) {
		if (callback != null) {
			// 200 continues the flow through onSuccess, and -100 becomes onCancel. Any other code,
			// such as -505 or 400, goes to onError with the result attached.
			switch (result.getCode()) {
				case 200: {
					callback.onSuccess(result.getCode(), result.getMessage(), result);
				}
				break;
				case -100: {
					callback.onCancel();
				}
				break;
				default: {
					callback.onError(result.getCode(), result.getMessage(), result, null);
				}
			}
		}
	}

}
