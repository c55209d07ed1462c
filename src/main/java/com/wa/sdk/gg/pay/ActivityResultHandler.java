/*
 * Routes activity results for GooglePayManager2's billing request code to its helper. It returns
 * false when no helper exists yet or after release.
 */
package com.wa.sdk.gg.pay;

import android.content.Intent;

import com.wa.sdk.common.model.WACallbackManagerImpl;

class ActivityResultHandler implements WACallbackManagerImpl.Callback {

	final GooglePayManager2 outer;
	ActivityResultHandler(GooglePayManager2 outer) {
		super();
		this.outer = outer;
	}

	@Override
	public boolean onActivityResult(int resultCode, Intent data) {
		return  outer.helper == null ? false : outer.helper.handleActivityResult(GooglePayManager2.requestCode, resultCode, data);
	}

}
