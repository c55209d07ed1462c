package com.wa.sdk.gg.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.GGSdkConfig;
import com.wa.sdk.gg.pay.billing.BillingException;
import com.wa.sdk.gg.pay.billing.BillingInventory;
import com.wa.sdk.gg.pay.billing.BillingSkuDetails;
import com.wa.sdk.gg.pay.billing.GoogleBillingHelper;
import com.wa.sdk.gg.pay.billing.GooglePurchase;
import com.wa.sdk.pay.WAIPay;
import com.wa.sdk.pay.model.WAPurchaseResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class GooglePayManager2 {

	private static GooglePayManager2 instance;
	final static int requestCode = WACallbackManagerImpl.RequestCodeOffset.GoogleIabBilling.toRequestCode();
	GoogleBillingHelper helper;
	boolean setupDone = false;

	private WASharedPrefHelper prefHelper;
	private final PurchaseDelayHandler handler = new PurchaseDelayHandler(this);

	WAIPay waPay;

	private boolean purchaseBusy = false;

	final SortedMap<String, GoogleSku> productCache = new TreeMap<String, GoogleSku>();
	final Map<String, String> waProductIdBySku = new HashMap<String, String>();
	private Map<String, String> skuByWaProductId = new HashMap<String, String>();

	private GooglePayManager2() {
		WACallbackManager callbackManager = WACallbackManager.getInstance();
		callbackManager.registerCallbackImpl(requestCode, new ActivityResultHandler(this));
	}

	public static synchronized GooglePayManager2 getInstance() {
		if (instance == null) {
			instance = new GooglePayManager2();
		}
		return instance;
	}

	public void initialize(final Context context, final WACallback callback) {
		waPay = (WAIPay) WAComponentFactory.createComponent("WINGA", "PAY");
		if (prefHelper == null) {
			prefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
		}
		Resources res = context.getResources();
		int resId = res.getIdentifier("google_base64EncodedPublicKey", "string", context.getPackageName());

		if (resId == 0) {
			callback.onError(400, "No google public key found in string.xml named 'google_base64EncodedPublicKey'", null, null);

			PayLogger.log("Initialize", "Google billing initialize failed! No google public key found in string.xml named 'google_base64EncodedPublicKey'");
		} else {
			String key = res.getString(resId);

			if (helper != null) {
				if (!helper.isSetup()) {
					helper.dispose();
					helper = null;
				}
			}
			helper = new GoogleBillingHelper(context, key);
			helper.enableDebugLogging(WASdkProperties.getInstance().isDebugMode(), GGSdkConfig.logTag);

			GooglePayManager.getInstance().initialize(context);

			setupDone = false;
			helper.startSetup(new BillingSetupListener(this, callback));
		}
	}

	public boolean isGooglePlayAvailable(Context context) {
		int isPlayable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);

		return isPlayable == ConnectionResult.SUCCESS;
	}

	public void purchase(final Activity activity, final String waProductId, final String extInfo, final WACallback callback) {
		if (!setupDone) {
			WACallback setupCallback = new PurchaseAfterSetupCallback(this, activity, waProductId, extInfo, callback);
			initialize(activity, setupCallback);
		} else {
			if (skuByWaProductId == null || skuByWaProductId.isEmpty()) {
				if (callback != null) {
					callback.onError(400, "Internal error: Product cache is empty!", null, null);
				}
				PayLogger.log("Purchase", "Internal error: Product cache is empty，it may be query product info failed from wing-sdk server");
				return;
			}
			final String sku = skuByWaProductId.get(waProductId);
			if (StringUtil.isEmpty(sku)) {
				if (callback != null) {
					callback.onError(400, "sku dose not exists", null, null);
				}
				PayLogger.log("Purchase", "Product dose not exists: product id(" + waProductId + ") not found on WINGSDK web console");
				return;
			}
			GoogleSku skuLocal = productCache.get(sku);
			if (skuLocal == null) {
				WACallback productQueryCallback = new SkuQueryCallback(this, callback, sku, activity, extInfo);
				querySku(sku, productQueryCallback);
			} else {
				startPurchaseFlow(activity, skuLocal, extInfo, callback);
			}
		}
	}

	void startPurchaseFlow(Activity activity, GoogleSku skuLocal, String extInfo, WACallback callback) {
		if (purchaseBusy) {
			if (callback != null) {
				callback.onError(-509, "Operation too frequent", null, null);
			}
			return;
		} else {
			startPurchaseCooldown();
		}
		if (waPay == null) {
			if (callback != null) {
				callback.onError(400, "Dependence of WA channel,you need integrate WA channel first", null, null);
			}
		} else {
			new OwnedSkuCheckTask(this, skuLocal, new PurchaseFlowCallback(this, activity, skuLocal, extInfo, callback)).execute();
		}
	}

	private String buildPayload(String userId, String serverId, GoogleSku sku) {
		String pN = sku.getName();
		if (StringUtil.isEmpty(pN)) {
			pN = sku.getProductId();
		} else {
			// keep only characters in \u0001-\u0127, trim leading blanks, dash the rest, cap at 20 chars
			pN = pN.replaceAll("[^\\u0001-\\u0127]", "");
			pN = pN.replaceAll("^\\s+", "");
			pN = pN.replaceAll("\\s", "-");
			if (StringUtil.isEmpty(pN)) {
				pN = sku.getName();
			} else if (pN.length() > 20) {
				pN = pN.substring(0, 20);
			}
		}
		StringBuilder builder = new StringBuilder();
		builder.append("{")
			.append("'userId':'" + userId + "',")
			.append("'serverId':'" + serverId + "',")
			.append("'orderId':'" + sku.getOrderId() + "',")
			.append("'productId':'" + sku.getProductId() + "',")
			.append("'pN':'" + pN + "',")
			.append("'priceAmountMicros':" + sku.getPriceAmountMicros() + ",")
			.append("'pC':'" + sku.getPriceCurrencyCode() + "',")
			.append("'vA':" + sku.getVirtualAmount() + ",")
			.append("'vC':'" + sku.getVirtualCurrency() + "',")
			.append("'pA':" + sku.getPriceAmount())
			.append("}");
		return builder.toString();
	}

	final void launchPurchase(Activity activity, GoogleSku sku, final String extInfo, WACallback callback) {

		final String userId = WASdkProperties.getInstance().getUserId();
		final String serverId = WASdkProperties.getInstance().getServerId();
		String payload = buildPayload(userId, serverId, sku);
		LogUtil.d(GGSdkConfig.logTag, "WAGoogleIab--Google IAP PayLoad string: " + payload);

		LogUtil.d(GGSdkConfig.logTag, "WAGoogleIab--Open pay flow window, start to pay.");

		PurchaseResultListener purchaseListener = new PurchaseResultListener(this, sku, payload, extInfo, callback);
		helper.launchPurchaseFlow(activity, sku.getProductId(), requestCode, purchaseListener, payload);
	}

	final void reportPayResult(String userId, String serverId, String errorInfo,
			GooglePurchase purchase, @NonNull WAPurchaseResult result, WACallback callback) {

		LogUtil.d(GGSdkConfig.logTag, "WAGoogleIab--Report pay result to wa server/" + purchase);
		result.setPlatform("GOOGLE");
		if (!StringUtil.isEmpty(result.getSku())) {
			String waProductId = waProductIdBySku.get(result.getSku());
			result.setWAProductId(waProductId);
		}
		ReportCallback reportCallback = new ReportCallback(this, callback, result);

		GooglePayManager.getInstance().reportPurchaseResult(userId, serverId, errorInfo, purchase, result, true, reportCallback);
	}

	public void release() {
		if (helper != null) {
			helper.dispose();
		}
		helper = null;
		setupDone = false;
	}

	public boolean handleActivityResult(int req, int res, Intent data) {
		return helper == null ? false : helper.handleActivityResult(req, res, data);
	}

	private void cacheProducts(List<GoogleSku> skus) {
		if (skus == null || skus.isEmpty()) {
			return;
		}
		synchronized (productCache) {
			productCache.clear();
			for (GoogleSku sku : skus) {
				productCache.put(sku.getProductId(), sku);
			}
		}
	}

	public boolean registerSkuMap(Map<String, String> mappings) {
		if (mappings == null || mappings.isEmpty()) {
			return false;
		} else {
			waProductIdBySku.clear();
			waProductIdBySku.putAll(mappings);

			skuByWaProductId.clear();
			for (String key : mappings.keySet()) {
				String val = mappings.get(key);
				skuByWaProductId.put(val, key);
			}

			List<String> skus = new ArrayList<String>();
			skus.addAll(mappings.keySet());

			WAExecutor.getInstance().addExecTask(new CacheProductsTask(this, skus));
			return true;
		}
	}

	private void querySku(String sku, WACallback callback) {
		if (StringUtil.isEmpty(sku)) {
			if (callback != null) {
				callback.onError(400, "Sku is empty", null, null);
			}
			return;
		}
		if (helper == null) {
			if (callback != null) {
				callback.onError(400, "Google billing service not setup", null, null);
			}
			return;
		}
		List<String> skus = new ArrayList<String>();
		skus.add(sku);
		helper.queryInventoryAsync(true, skus, new SkuDetailsCallback(this, sku, callback));
	}

	final SkuResult queryInventory(List<String> skus) {
		SkuResult result = new SkuResult();

		if (helper == null) {
			result.setCode(400);
			result.setMessage("Google Iab not setup!");
		} else if (skus == null || skus.isEmpty()) {
			result.setCode(200);
			result.setMessage("Query success!");
		} else {
			final int PAGE_CAPACITY = 20;
			for (int page = 0; page < skus.size(); page += PAGE_CAPACITY) {
				int end = page + PAGE_CAPACITY > skus.size() ? skus.size() : (page + PAGE_CAPACITY);
				List<String> pageSkus = skus.subList(page, end);
				BillingInventory inventory = null;
				try {
					inventory = helper.queryInventory(true, pageSkus);
				} catch (BillingException e) {
					result.setCode(-205);
					result.setMessage("Query inventory failed: IabException--" + e.getMessage());
					result.setException(e);
					LogUtil.e(GGSdkConfig.logTag, "WAGoogleIab--Query product list, IabException:" + LogUtil.getStackTrace(e));
					PayLogger.log("QueryInventory", "Query inventory failed:" +LogUtil.getStackTrace(e));
					return result;
				}
				result.setCode(200);
				result.setMessage("Query success!");
				if (inventory != null) {
					for (String sku : pageSkus) {
						BillingSkuDetails skuDetails = inventory.getSkuDetails(sku);
						if (skuDetails != null) {
							GoogleSku product = new GoogleSku();
							product.setProductId(skuDetails.getProductId());
							product.setName(skuDetails.getName());
							product.setPriceString(skuDetails.getPriceString());
							product.setPriceAmount(skuDetails.getPriceAmount());
							product.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());
							product.setPriceAmountMicros(skuDetails.getPriceAmountMicros());
							product.setVirtualAmount(skuDetails.getVirtualAmount());
							product.setOrderId(skuDetails.getOrderId());
							product.setVirtualCurrency(skuDetails.getVirtualCurrency());
							result.addSku(product);
						}
					}
				}
			}
			cacheProducts(result.getSkus());
		}
		return result;
	}

	// blocks further purchases until the delayed message clears the flag
	private void startPurchaseCooldown() {
		purchaseBusy = true;
		if (!handler.hasMessages(PurchaseDelayHandler.MSG_UNLOCK_PURCHASE)) {
			int delta = prefHelper.getInt("wa_sdk_pay_order_delay", 3) * 1000;
			handler.sendEmptyMessageDelayed(PurchaseDelayHandler.MSG_UNLOCK_PURCHASE, delta);
		}
	}

	final void endPurchaseCooldown() {
		purchaseBusy = false;
	}

}
