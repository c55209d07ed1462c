package com.welneza.robottacticsWINGSDKPlugin;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.wa.sdk.af.track.AppsFlyerManager;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.model.WACallbackManager;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.common.WAPermissionManager;
import com.wa.sdk.wa.common.WASdkInviteReward;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.core.WACampaignHelper;
import com.wa.sdk.wa.core.WACrashHandler;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.track.WAEventSequence;
import com.wa.sdk.wa.track.WATrackApi;
import com.wa.sdk.wa.pay.WAWebPayReporter;
import com.wa.sdk.wa.pay.PayOrderManager;
import com.wa.sdk.wa.pay.WAPayReporter;
import com.wa.sdk.wa.pay.WAPurchaseLogger;
import com.wa.sdk.wa.pay.WASdkIab;
import com.wa.sdk.wa.pay.widget.WAPayDialog;
import com.wa.sdk.gg.pay.GooglePayManager;
import com.wa.sdk.gg.pay.GooglePayManager2;
import com.wa.sdk.wa.user.WAAccountManager;
import com.wa.sdk.wa.user.WASdkLogin;
import com.wa.sdk.wa.user.cn.WASdkCNUser;
import com.wa.sdk.gg.user.GoogleLogin;
import com.wa.sdk.gg.user.GoogleLoginManager;
import com.wa.sdk.gg.social.GoogleGameService;
import com.wa.sdk.fb.user.FacebookLogin;
import com.facebook.AccessToken;
import com.wa.sdk.push.push.WAPushApi;
import com.google.firebase.iid.FirebaseInstanceId;

import com.wa.sdk.WAApplication;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;
import com.android.vending.billing.InAppBillingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackEnd;

/**
 * The manifest's WAApplication, started in each test as in a new process: the SDK's singletons
 * made anew, external storage mounted, and the manifest's back-end addresses pointed at the
 * back-end stand-in on a free loopback port (robolectric.properties names this class).
 */
public class BackEndApplication extends WAApplication {

    public static BackEnd backEnd;
    /** The Play Store's billing service (its stand-in), which a bind of its action reaches, as on a device. */
    public static InAppBillingService billing;

    /** The SDK's singletons, made anew for each test as for a new process. */
    private static final Class<?>[] SINGLETONS = {WASdkProperties.class, WANetworkManager.class,
            WACallbackManager.class, WASdkOnlineParameter.class, WACrashHandler.class, WACampaignHelper.class,
            WALogcat.class, WAPermissionManager.class, WASdkInviteReward.class, WATrackApi.class,
            WAEventSequence.class, AppsFlyerManager.class, WASdkLogin.class, WAAccountManager.class,
            GoogleLogin.class, GoogleLoginManager.class, WAWebPayReporter.class, Picasso.class,
            GoogleGameService.class, FacebookLogin.class, AccessToken.class,
            WAPayReporter.class, WAPurchaseLogger.class, WASdkIab.class, PayOrderManager.class, WAPayDialog.class,
            GooglePayManager.class, GooglePayManager2.class, WAPushApi.class, FirebaseInstanceId.class,
            WASdkCNUser.class};

    @Override
    public void onCreate() {
        try {
            for (Class<?> singleton : SINGLETONS) {
                for (Field instance : singleton.getDeclaredFields()) {
                    if (instance.getType() == singleton && Modifier.isStatic(instance.getModifiers())) {
                        instance.setAccessible(true);
                        instance.set(null, null);
                    }
                }
            }
            Field components = WAComponentFactory.class.getDeclaredField("mComponents");
            components.setAccessible(true);
            ((Map<?, ?>) components.get(null)).clear();
            Field common = WACommonProxy.class.getDeclaredField("mCommonComponent");
            common.setAccessible(true);
            common.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bundle metaData = Shadows.shadowOf(getPackageManager())
                .getInternalMutablePackageInfo(getPackageName()).applicationInfo.metaData;
        if (backEnd == null) {
            try {
                backEnd = new BackEnd(metaData.getString("com.wa.sdk.APP_ID"), metaData.getString("com.wa.sdk.APP_KEY"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // The manifest's providers, which Robolectric doesn't start by itself.
        Robolectric.buildContentProvider(PicassoProvider.class).create();
        metaData.putString("com.wa.sdk.HTTP_BASE_URL", backEnd.getUrl());
        metaData.putString("com.wa.sdk.track.BASE_URL", backEnd.getUrl());
        backEnd.setGooglePublicKey(getString(com.wa.sdk.wa.R.string.google_base64EncodedPublicKey));
        // The Play Console's part: the billing service sells the back end's Google products.
        billing = Robolectric.buildService(InAppBillingService.class).create().get();
        try {
            for (JSONObject product : backEnd.products.values()) {
                JSONArray channels = product.getJSONArray("channels");
                for (int i = 0; i < channels.length(); i++) {
                    if ("GOOGLE".equals(channels.getJSONObject(i).getString("channel"))) {
                        billing.addSku(channels.getJSONObject(i).getString("channelProductId"),
                                product.getString("productName"), product.getString("description"),
                                product.getLong("defaultAmountMicros"), product.getString("defaultCurrency"));
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Shadows.shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(InAppBillingService.ACTION).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", InAppBillingService.class.getName()), billing.onBind(null));
        // On a device, unbinding a service doesn't tell the connection that it was disconnected.
        Shadows.shadowOf(this).setUnbindServiceCallsOnServiceDisconnected(false);
        super.onCreate();
    }

    /**
     * Runs the main looper and waits, for a minute at most, until the SDK's background work
     * has brought about what the condition asks for.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Lets the SDK's background work, and the answers it posts to the main thread, run until
     * neither the back end nor the log has had anything new for a second.
     */
    public static void settle() throws InterruptedException {
        long[] last = {-1, 0};
        waitUntil(() -> {
            long seen = backEnd.received().size() * 100000L + ShadowLog.getLogs().size();
            if (seen != last[0]) {
                last[0] = seen;
                last[1] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - last[1] > 1000;
        });
    }
}
