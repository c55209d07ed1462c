/*
 * Relays Firebase Cloud Messaging events to AppsFlyer and to the SDK's push component. When a new
 * token arrives, it asks FirebaseInstanceId for the current instance ID asynchronously. Once that
 * succeeds, it sends the callback's token to AppsFlyer as the uninstall token and sends the
 * freshly fetched token to the push component. Incoming messages are logged and handed to the same
 * push component, which is looked up from WAComponentFactory on each call.
 */
package com.wa.sdk.af.track;

import android.support.annotation.NonNull;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.wa.sdk.af.WAAFConstants;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.push.WAIPush;

public class WAAFFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // Copied to a final local so that the anonymous listener below can capture it.
        final String temps = s;
        FirebaseInstanceId mInstance = FirebaseInstanceId.getInstance();
        if (mInstance != null) {
            mInstance.getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                    // On failure, only the exception is logged; neither AppsFlyer nor the push
                    // component hears about the refresh.
                    if (!task.isSuccessful()) {
                        LogUtil.e(WAAFConstants.TAG, "getInstanceId failed:" + task.getException());
                        return;
                    }

                    String token = task.getResult().getToken();
                    LogUtil.d(WAAFConstants.TAG, "WAAFFirebaseMessagingService---Refreshed token: " + token);

                    // AppsFlyer receives the token passed into onNewToken, while the push
                    // component gets the token read from the instance ID result.
                    AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), temps);
                    // The push component is optional; when the factory returns null, forwarding is
                    // skipped.
                    WAIPush push = (WAIPush) WAComponentFactory.createComponent("PUSH", "PUSH");
                    if (push != null) {
                        push.onFirebaseTokenRefresed(WAAFFirebaseMessagingService.this.getApplicationContext(), token);
                    }
                }
            });
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        LogUtil.d(WAAFConstants.TAG, "onMessageReceived");
        // Returns right after the first log line, so a null message never reaches the push
        // component.
        if (remoteMessage == null) {
            return;
        }
        LogUtil.d(WAAFConstants.TAG, "data: " + remoteMessage.getData());

        WAIPush push = (WAIPush) WAComponentFactory.createComponent("PUSH", "PUSH");
        if (push != null) {
            push.onMessageReceived(this, remoteMessage);
        }

    }
}
