package com.wa.sdk.gg.pay;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.GGSdkConfig;

import java.util.List;

/**
 * Fills GooglePayManager2's product cache with the details of the registered skus, off the main
 * thread.
 */
class CacheProductsTask implements Runnable {
	final GooglePayManager2 outer;
	final List<String> skus;

	CacheProductsTask(GooglePayManager2 outer, List<String> skus) {
		super();
		this.outer = outer;
		this.skus = skus;
	}

	@Override
	public void run() {
		SkuResult result = outer.queryInventory(skus);
		LogUtil.d(GGSdkConfig.logTag, "WAGoogleIab--Products cached: " + result);
	}
}
