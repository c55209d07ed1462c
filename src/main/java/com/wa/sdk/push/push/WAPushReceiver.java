/*
 * Handles the internal notification-opened broadcast by reading the message extras, opening a
 * target chosen by actionType, reporting the outcome and rebroadcasting. Type 1 opens this app's
 * launcher activity or the activity for clickAction. Types 2 and 4 parse actionValue as JSON and
 * try, in order, another installed app, a web url, the Play Store app, then the store page in a
 * browser. After routing, confirmOpenedMessage receives msgId and the resulting status code, and a
 * public NOTIFICATION_OPENED broadcast carries the extras minus the routing keys.
 * openNotificationUrl is the shared browser fallback for every url path.
 */
package com.wa.sdk.push.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.push.PushLogTag;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Broadcast receiver of push notification click
 * Description：Open the push message and process the corresponding jump action
 */
public class WAPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Intents that are null, carry another action or lack extras are ignored without
        // confirming anything.
        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        if ("com.wa.sdk.push.intent.INTERNAL_NOTIFICATION_OPENED".equals(action)) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            //The unique ID of the notification
            String msgId = bundle.getString("msgId", "");

            // Without a message id there is nothing to confirm, so the click is dropped before any
            // activity is opened.
            if (StringUtil.isEmpty(msgId)) {
                return;
            }

            // newBundle copies the extras and strips the routing keys; it is what launched apps
            // and the stat broadcast receive, while bundle still serves the routing reads below.
            Bundle newBundle = new Bundle(bundle);
            newBundle.remove("msgSource");
            newBundle.remove("clickAction");
            newBundle.remove("icon");
            newBundle.remove("actionType");
            newBundle.remove("actionValue");
            newBundle.remove("alertType");

            //The jump action type of the push message,
            // 1-> jump to the action defined in the clickAction field; 2-> jump to the action defined in the actionValue field; 4 -> jump to the action defined in the actionValue field
            int actionType = Integer.valueOf(bundle.getString("actionType",
                    String.valueOf(1)));

            //The status of the notification reported with the message,
            // app opened (return "1"), Play Store opened (return "2"), URL opened (return "3"),
            // otherwise an empty string
            String status = "";

            // Type 1 never sets status, so its confirmation reports an empty status even when the
            // activity starts.
            if (1 == actionType) {
                String action1 = bundle.getString("clickAction", "");
                Intent intent1;
                // An empty clickAction falls back to this app's launcher component; otherwise an
                // implicit intent for that action is limited to this package, so other apps cannot
                // handle it.
                if (StringUtil.isEmpty(bundle.getString("clickAction", ""))) {
                    intent1 = new Intent(Intent.ACTION_MAIN);
                    intent1.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent1.setComponent(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent());
                } else {
                    intent1 = new Intent(action1);
                    intent1.setPackage(context.getPackageName());
                }
                // NEW_TASK is required because a receiver's context is not an activity.
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // A failed start is only logged; the click is still confirmed and rebroadcast.
                try {
                    context.startActivity(intent1);
                } catch (Exception e) {
                    LogUtil.e(PushLogTag.TAG, "Open app failed: " + LogUtil.getStackTrace(e));
                }
            } else if ((2 == actionType) || (4 == actionType)) {
                String actionValue = bundle.getString("actionValue", "");

                // An empty actionValue skips routing and leaves status empty.
                if (!StringUtil.isEmpty(actionValue)) {
                    try {
                        JSONObject actionJson = new JSONObject(actionValue);
                        String packageName = actionJson.optString("packageName", "");
                        String referrer = actionJson.optString("deeplink", "");
                        String url = actionJson.optString("url", "");
                        // These are tracking query pairs; with app id A, message m and package p
                        // they read source=WING_Push&appId=A&msgId=m&packageName=p.
                        String parameters = "source=WING_Push&appId=" + WASdkProperties.getInstance().getSdkAppId()
                                + "&msgId=" + newBundle.get("msgId")
                                + "&packageName=" + context.getPackageName();

                        // The open app has no package name, that is, jump to the web page, open in the browser
                        if (StringUtil.isEmpty(packageName)) {
                            // Status becomes 3 only when there is a url to open, since
                            // openNotificationUrl ignores an empty url.
                            status = StringUtil.isEmpty(url) ? "" : "3";
                            openNotificationUrl(context, url, referrer, parameters);
                        } else {
                            // A null launch intent means the package is not installed or has no
                            // launcher activity, which sends control to the url or store
                            // fallbacks.
                            Intent intent1 = context.getPackageManager().getLaunchIntentForPackage(packageName);
                            if (intent1 != null) {
                                status = "1";
                                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // put extra delivery tracking data to intent,
                                // the opened app can read these data from intent.getExtras()
                                intent1.putExtras(newBundle);
                                // If the start fails, status is cleared so the confirmation does
                                // not claim the app was opened.
                                try {
                                    context.startActivity(intent1);
                                } catch (Exception e) {
                                    status = "";
                                    LogUtil.e(PushLogTag.TAG, "Open app failed: " + LogUtil.getStackTrace(e));
                                }
                            } else {
                                // When the target app is missing, a given url takes precedence
                                // over the store.
                                if (!StringUtil.isEmpty(url)) {
                                    status = "3";
                                    openNotificationUrl(context, url, referrer, parameters);
                                } else {
                                    // The referrer and the parameters go in URL-encoded. For
                                    // example, referrer "a=b" gives
                                    // "&referrer=a%3Db%26source%3DWING_Push...".
                                    Uri googlePlayStore = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName + "&referrer=" + URLEncoder.encode(referrer, "UTF-8") +
                                            URLEncoder.encode((StringUtil.isEmpty(referrer) ? "" : "&") + parameters, "UTF-8"));
                                    // The store app's presence is checked through its launch
                                    // intent, but the details page is opened with a separate
                                    // ACTION_VIEW intent on the store url.
                                    intent1 = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
                                    // If GP found in phone，jump to GP to download app.
                                    if (intent1 != null) {
                                        status = "2";
                                        Intent intent2 = new Intent(Intent.ACTION_VIEW);
                                        intent2.setData(googlePlayStore);
                                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // If the store cannot show the page, the plain details url
                                        // goes to openNotificationUrl, which appends the referrer
                                        // itself, and status falls back to 3.
                                        try {
                                            context.startActivity(intent2);
                                        } catch (Exception e) {
                                            LogUtil.e(PushLogTag.TAG, LogUtil.getStackTrace(e));
                                            status = "3";
                                            openNotificationUrl(context, "https://play.google.com/store/apps/details?id=" + packageName, referrer, parameters);
                                        }
                                    } else {
                                        // Without the store app, the details page goes to whatever
                                        // handles the url, again with status 3.
                                        status = "3";
                                        openNotificationUrl(context, "https://play.google.com/store/apps/details?id=" + packageName, referrer, parameters);
                                    }
                                }
                            }
                        }
                    } catch (JSONException | UnsupportedEncodingException e) {
                        // Bad JSON in actionValue, or a failed encoding, ends routing with an
                        // empty status.
                        LogUtil.e(PushLogTag.TAG, "WAPushHandleActivity--Parse actionValue error!" + LogUtil.getStackTrace(e));
                        status = "";
                    }
                }
            }
            // Confirmation runs for every actionType, including unrecognized ones, which report an
            // empty status.
            WAPushApi.getInstance().confirmOpenedMessage(context, msgId, status, 0);
            // The follow-up broadcast lets other listeners see the open with the same stripped
            // extras that launched apps get.
            Intent statIntent = new Intent("com.wa.sdk.push.intent.NOTIFICATION_OPENED");
            statIntent.putExtras(newBundle);
            context.sendBroadcast(statIntent);
        }
    }

    /**
     * Opens pageUrl with ACTION_VIEW in a new task; an empty url is logged and ignored, and any
     * encoding or start failure is logged rather than thrown.
     */
    private void openNotificationUrl(Context context, String pageUrl, String referrer, String parameters) {
        if (StringUtil.isEmpty(pageUrl)) {
            LogUtil.e(PushLogTag.TAG, "Open notification failed：" + "url is null");
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Only store urls get the referrer, URL-encoded. "details?id=x" plus referrer "r=1"
            // becomes "details?id=x&referrer=r%3D1%26source%3D...".
            if (pageUrl.contains("play.google.com/store/apps")) {
                pageUrl += (pageUrl.contains("?") ? "&" : "?") + "referrer=" + URLEncoder.encode(referrer, "UTF-8");
                // Parameters are encoded together with their leading ampersand, so they stay
                // inside the referrer value instead of becoming separate query pairs.
                pageUrl += StringUtil.isEmpty(parameters) ? "" : URLEncoder.encode((StringUtil.isEmpty(referrer) ? "" : "&") + parameters, "UTF-8");
            }
            intent.setData(Uri.parse(pageUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.e(PushLogTag.TAG, "Open notification failed：" + LogUtil.getStackTrace(e));
        }
    }
}
