package com.wa.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WASdkPayChannel;
import com.wa.sdk.pay.observer.WAPayReportObserver;

import java.util.Map;

/**
 * Payment channel contract, one instance per "PAY" component. Abstract methods must be
 * implemented. The others default to doing nothing, so a channel overrides only what it supports.
 */
public abstract class WAIPay {
    /**
     * initialize sdk
     */
    public abstract void initialize(Context context, WACallback callback);

    /**
     * whether a payment service is available locally.
     */
    public abstract boolean isPayServiceAvailable(Context context);

    /**
     * details of products for payment
     */
    public abstract void queryInventory(WACallback callback);

    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * The default never invokes the callback.
     */
    public void payUI(final Activity activity, final WASdkPayChannel payChannel, final WACallback callback){

    }

    public void payLog(String log, String webUrl, String orderId) {
        // default empty
    }

    /**
     * WAPayProxy calls this on every PAY component, so a channel that needs no setup can keep the
     * empty default.
     */
    public void entryPayInit(final Activity activity, Intent intent) {
        // default empty
    }

    /**
     * The default false means this channel fetches no product information.
     */
    public boolean fetchProductInformationForIds(Map skuProductMap){
        return false;
    }

    public void createOrder(String merId, String serverId, long rechargeAmount, String
            skuProductId, String productName, String accessToken, WACallback callback){
        // default empty
    }

    /**
     * pay at third party
     *
     * @param activity     foreground activity
     * @param productId    id of product to buy
     * @param extra        extra info
     * @param callback     callback when payment finished
     */
    public abstract void pay(Activity activity, String productId, String extra, WACallback
        callback);

    /**
     * The reporter and observer hooks are no-ops unless a channel overrides them. The default
     * reportPurchaseResult never answers its callback.
     */
    public void initializePayReporter(Context context){};

    public void registerReportPurchaseObserver(WAPayReportObserver reportObserver){};

    public void unregisterReportPurchaseObserver(WAPayReportObserver reportObserver){};

    public void reportPurchaseResult(WAPayReportBean payReportBean, boolean activateSuccess,
         WACallback callback){};

    public boolean onlyUseCurrentChannelPay(){
        return false;
    }

    /**
     * getBalance
     *
     * @param callback callback when query done
     */
    public void queryChannelBalance(WACallback callback) {
    }

    /**
     * release sdk resource
     */
    public abstract void onDestroy();
}
