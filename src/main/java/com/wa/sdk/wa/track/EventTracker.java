/*
 * Singleton that turns WAEvent calls into Event posts and keeps session tracking running. init
 * reads the base URL from the manifest, collects device fields, loads the optional name mapping
 * and the disk cache, and registers lifecycle callbacks. track then names, enriches and sends each
 * event, caching it when offline or when the post fails. Cached events are drained one at a time,
 * each result in onPostResult triggering the next poll. Session events skip the cache and go
 * through scheduleRetry on the main-thread handler.
 */
package com.wa.sdk.wa.track;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.observer.WANetworkObserver;
import com.wa.sdk.common.utils.BeanRefUtil;
import com.wa.sdk.common.utils.FileUtil;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.WAEventType;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.user.WAUserProxy;
import com.wa.sdk.wa.SdkLogTags;
import com.wa.sdk.wa.common.EventDiskCache;
import com.wa.sdk.wa.track.model.Event;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

public final class EventTracker implements Handler.Callback {
    private static EventTracker instance;

    /**
     * Started activities, shared with SessionLifecycleCallbacks, which locks on this set; an empty
     * set means no activity is started.
     */
    final Set activities = new HashSet();
    /**
     * Device fields from collectDeviceInfo merged into every event; the "level" entry is
     * overwritten before each use so it follows the current level.
     */
    final Map userDefines = new HashMap();
    /**
     * Explicit renames read from res/xml/wa_event_mapping.xml; in track they win over the
     * reserved-name and prefix rules.
     */
    private final Map eventNameMapping = new HashMap();
    private WASharedPrefHelper sharedPrefs;
    private EventDiskCache eventCache;

    /**
     * Bound to the main looper with this class as callback, so heartbeat messages and
     * EventRetryScheduler runs happen on the main thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper(), this);
    private boolean initialized = false;
    long sessionStartTime = System.currentTimeMillis();
    /**
     * Names that track sends without the "ghw_self_" prefix, filled from static field values in
     * the constructor.
     */
    private final Set reservedEventNames = new HashSet();
    /**
     * True while a cache drain is running, so a repeated init does not start a second one; reset
     * to false when the cache is empty or the device is offline.
     */
    private boolean cacheSending = false;
    /**
     * Set by init after it updates the session id, so the first onActivityStarted does not update
     * it again; that callback clears it.
     */
    boolean sessionIdUpdated = false;

    private WANetworkObserver networkObserver = new NetworkStateObserver(this);
    private Application.ActivityLifecycleCallbacks activityCallbacks = new SessionLifecycleCallbacks(this);
    private EventHttpClient httpClient = new EventHttpClientImpl(8000);

    private EventTracker() {
        this.loadReservedEventNames();
    }

    public static EventTracker getInstance() {
        synchronized (EventTracker.class) {
            if (instance == null) {
                instance = new EventTracker();
            }

            return instance;
        }
    }

    /**
     * Both calls above the initialized check run on every init, so each call refreshes the order
     * counter and the app session id.
     */
    public synchronized void init(Context context) {
        EventOrderCounter.getInstance().init(context);
        WASdkProperties.getInstance().updateAppSessionId();

        // Repeated init only records another ghw_startup and, when no drain is running, resets the
        // cache's sending state and drains again.
        if (this.initialized) {
            this.track(context, new WAEvent.Builder().setDefaultEventName("ghw_startup").build());
            if (this.eventCache != null && this.cacheSending == false) {
                this.eventCache.resetSending();
                this.sendNextCachedEvent();
            }
        } else {
            Context appContext = context.getApplicationContext();
            sharedPrefs = WASharedPrefHelper.newInstance(appContext, "wa_sdk_track_config");
            WANetworkManager.getInstance().registerNetworkObserver(this.networkObserver);
            String baseUrl = WAUtil.getMataDataFromManifest(appContext, "com.wa.sdk.track.BASE_URL");
            // The base URL meta-data is required; without it init throws before initialized is
            // set, so track keeps dropping events.
            if (StringUtil.isEmpty(baseUrl)) {
                throw new IllegalStateException("Can't find com.wa.sdk.track.BASE_URL meta in you AndroidManifest.xml");
            }

            this.httpClient.setBaseUrl(baseUrl + "/v3.do");
            this.collectDeviceInfo(appContext);
            this.loadEventMapping(appContext);
            this.initEventCache(appContext);
            this.sendNextCachedEvent();
            ((Application) appContext).registerActivityLifecycleCallbacks(this.activityCallbacks);
            // Must be set before the track call below, since track drops events while it is false.
            this.initialized = true;
            if (!this.sessionIdUpdated) {
                WASdkProperties.getInstance().updateSessionId();
                this.sessionIdUpdated = true;
            }
            this.track(context, new WAEvent.Builder().setDefaultEventName("ghw_startup").build());
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;
        switch (msg.what) {
            case 1:
                // Periodic session heartbeat, rescheduled every 5 minutes
                this.trackSession(this.sessionStartTime, System.currentTimeMillis(), 2);
                this.handler.sendEmptyMessageDelayed(1, 300000L);
                break;
            // Returning false leaves other message codes to the Handler's own handleMessage.
            default:
                handled = false;
        }

        return handled;
    }

    synchronized void clearPending() {
    }

    synchronized void clearSession() {
    }

    /**
     * Drops the event with only a log line when init has not completed, the WINGA channel is
     * disabled or its name is empty; otherwise builds an Event and posts or caches it.
     */
    synchronized void track(Context context, WAEvent event) {
        if (!this.initialized) {
            LogUtil.d(SdkLogTags.TAG, "WASdkTrack--Uninitialized or initialize failed");
        } else if (!event.isChannelEnabled("WINGA")) {
            LogUtil.d(SdkLogTags.TAG, "WASdkTrack--WA track was disabled by event");
        } else {
            String eventName = event.getChannelEventName("WINGA");
            if (StringUtil.isEmpty(eventName)) {
                LogUtil.e(SdkLogTags.TAG, "WASdkTrack--Error: eventName was null");
            } else {
                // Channel-specific values win; the default values are used only when the channel
                // has none.
                Map eventValues = event.getChannelEventValues("WINGA");
                if (eventValues == null) {
                    eventValues = event.getDefaultEventValues();
                }

                String logName;
                StringBuilder builder;
                // Account events get an osign field: the MD5 hex of app id, app key, user id,
                // server id and device id, concatenated in that order with no separator.
                if ("ghw_user_create".equals(eventName) || "ghw_user_info_update".equals(eventName)) {
                    builder = new StringBuilder();
                    builder.append(WASdkProperties.getInstance().getSdkAppId());
                    builder.append(WASdkProperties.getInstance().getSdkAppKey());
                    builder.append(WASdkProperties.getInstance().getUserId());
                    builder.append(WASdkProperties.getInstance().getServerId());
                    builder.append(WASdkProperties.getInstance().getDeviceId());

                    try {
                        ((Map) eventValues).put("osign", WAUtil.getMD5Hex(builder.toString()));
                    } catch (NoSuchAlgorithmException ex) {
                        logName = "EventName \"" + eventName + "\" get osign error: " + LogUtil.getStackTrace(ex);
                        LogUtil.e(SdkLogTags.TAG, logName);
                        // Without MD5 the event is dropped rather than sent unsigned.
                        return;
                    }
                }

                // An imported user's serverId is stored in the properties before the Event is
                // built, so this event and later ones carry it; an empty value is ignored.
                if ("ghw_user_import".equals(eventName) && ((Map) eventValues).containsKey("serverId")) {

                    logName = String.valueOf(((Map) eventValues).get("serverId"));
                    if (!StringUtil.isEmpty(logName)) {
                        WASdkProperties.getInstance().setServerId(logName);
                    }
                }

                // Custom (non-reserved) event names get the "ghw_self_" prefix unless mapped
                String mappedName;
                // Example: with no mapping, "level_up" becomes "ghw_self_level_up", while a
                // reserved name or "ghw_self_level_up" itself is sent unchanged; a mapped name is
                // used as written, even without the prefix.
                if (this.eventNameMapping.containsKey(eventName)) {
                    mappedName = (String) this.eventNameMapping.get(eventName);
                } else if (this.reservedEventNames.contains(eventName) || eventName.startsWith("ghw_self_")) {
                    mappedName = eventName;
                } else {
                    mappedName = "ghw_self_" + eventName;
                }

                Event wingaEvent = new Event(WASdkProperties.getInstance().getSdkAppId(),
                        WASdkProperties.getInstance().getDeviceId(), this.httpClient, mappedName, event.getChannelValue("WINGA"));
                wingaEvent.setFingerId(WASdkProperties.getInstance().getClientId());
                wingaEvent.setSessionId(WASdkProperties.getInstance().getSessionId());
                wingaEvent.setAppSessionId(WASdkProperties.getInstance().getAppSessionId());
                wingaEvent.setUserId(WASdkProperties.getInstance().getUserId());
                wingaEvent.setGameUserId(WASdkProperties.getInstance().getGameUserId());
                wingaEvent.setServerId(WASdkProperties.getInstance().getServerId());
                // Each tracked event takes nextOrder(), while session events read currentOrder().
                wingaEvent.setEventOrder(EventOrderCounter.getInstance().nextOrder());
                this.userDefines.put("level", WASdkProperties.getInstance().getLevel());
                // Shared device fields are added before the event's own values.
                wingaEvent.addUserDefine(this.userDefines);
                wingaEvent.addUserDefine((Map) eventValues);
                // Offline events go straight to the disk cache with no post attempt; online ones
                // are cached only if the post fails.
                if (WANetworkManager.getInstance().isNetworkConnected()) {
                    this.postEvent(wingaEvent, false);
                } else {
                    logName = "WASdkTrack--No network connection: " + eventName;
                    LogUtil.e(SdkLogTags.TAG, logName);
                    this.cacheEvent(wingaEvent);
                }

            }
        }
    }

    /**
     * Only static fields count; a value equal to the bare "ghw_self_" prefix or an empty value is
     * skipped, and a field that cannot be read is printed and skipped.
     */
    private void loadReservedEventNames() {
        synchronized (this.reservedEventNames) {
            for (Map.Entry entry : (Set<Map.Entry>) BeanRefUtil.getFields(WAEventType.class).entrySet()) {
                try {
                    Field field = (Field) entry.getValue();
                    field.setAccessible(true);
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod)) {
                        String eventName = String.valueOf(field.get(null));
                        if (!"ghw_self_".equals(eventName)
                                && !StringUtil.isEmpty(eventName)) {
                            this.reservedEventNames.add(eventName);
                        }
                    }
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                }
            }

            // EventParamKeys values join the same set, so those strings are never prefixed when
            // used as event names.
            for (Map.Entry entry : (Set<Map.Entry>) BeanRefUtil.getFields(EventParamKeys.class).entrySet()) {
                try {
                    Field field = (Field) entry.getValue();
                    field.setAccessible(true);
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod)) {
                        String name = String.valueOf(field.get(null));
                        if (!"ghw_self_".equals(name)
                                && !StringUtil.isEmpty(name)) {
                            this.reservedEventNames.add(name);
                        }
                    }
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                }
            }

        }
    }

    /**
     * Values are captured once in init, so "network" holds the type at that moment; "op" and
     * "network" fall back to "_unknown" when there is no telephony service or current network.
     */
    private void collectDeviceInfo(Context context) {
        this.userDefines.put("tz", WAUtil.getTimeZone());
        this.userDefines.put("device", Build.DEVICE);
        this.userDefines.put("product", Build.PRODUCT);
        this.userDefines.put("model", Build.MODEL);
        this.userDefines.put("deviceBrand", Build.BRAND);
        this.userDefines.put("deviceType", Build.BRAND + " " + Build.MODEL);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String ope = tm == null ? "_unknown" : tm.getNetworkOperatorName();
        this.userDefines.put("op", ope);
        NetworkInfo net = WANetworkManager.getInstance().getCurrentNetwork();
        this.userDefines.put("network", net == null ? "_unknown" : net.getTypeName());
        this.userDefines.put("os", "Android " + Build.VERSION.RELEASE);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: a 1080 by 1920 display gives "1080*1920".
        this.userDefines.put("resolution", dm.widthPixels + "*" + dm.heightPixels);
        this.userDefines.put("level", WASdkProperties.getInstance().getLevel());
    }

    private void loadEventMapping(Context context) {
        // getIdentifier returns 0 when no such resource exists, and the mapping then stays empty.
        int resId = context.getResources().getIdentifier("wa_event_mapping", "xml", context.getPackageName());
        if (resId == 0) {
            LogUtil.d(SdkLogTags.TAG, "WASdkTrack--No custom event type mapping file named \"wa_event_mapping.xml\" found in res/xml folder");
        } else {
            String from = "";
            String to = "";

            XmlResourceParser parser = null;
            try {
                parser = context.getResources().getXml(resId);

                // Event type 1 is XmlPullParser.END_DOCUMENT; 2, 3 and 4 below are START_TAG,
                // END_TAG and TEXT.
                for (int type = parser.getEventType(); type != 1; type = parser.next()) {
                    switch (type) {
                        case 2:
                            String val = parser.getName();
                            if ("item".equals(val)) {
                                // The key is the first attribute of an item tag, whatever that
                                // attribute is named.
                                from = parser.getAttributeValue(0);
                            }
                            break;
                        case 3:
                            // A pair is stored at a closing tag only when key and text are both
                            // non-empty, and every end tag resets both. Example: <item
                            // name="a">b</item> maps a to b.
                            if (!(StringUtil.isEmpty(from) || StringUtil.isEmpty(to))) {
                                this.eventNameMapping.put(from, to);
                            }

                            from = "";
                            to = "";
                            break;
                        case 4:
                            to = parser.getText();
                    }
                }
            } catch (Resources.NotFoundException ex) {
                LogUtil.e(SdkLogTags.TAG, LogUtil.getStackTrace(ex));
            } catch (XmlPullParserException ex) {
                LogUtil.e(SdkLogTags.TAG, LogUtil.getStackTrace(ex));
            } catch (IOException ex) {
                LogUtil.e(SdkLogTags.TAG, LogUtil.getStackTrace(ex));
            } finally {
                // Closed on every path; after a parse error, the pairs read so far stay in the
                // map.
                if (parser != null) {
                    parser.close();
                }
            }

        }
    }

    private void initEventCache(Context context) {
        // open may return null; cacheEvent and sendNextCachedEvent then do nothing, so offline and
        // failed events are not kept.
        this.eventCache = EventDiskCache.open(new File(FileUtil.getExternalCacheDir(context),
                "/track/event"));
        if (this.eventCache != null) {
            this.eventCache.setMaxSize(20);
        }

    }

    private void cacheEvent(Event event) {
        // Heartbeat events and null events are never cached.
        if (this.eventCache != null && event != null && !"ghw_heartbeat".equals(event.getEvent())) {
            this.eventCache.add(event);
        }
    }

    /**
     * Polls one entry and posts it with fromCache true; onPostResult calls back here, so the drain
     * continues one event per response until poll returns null or the device goes offline.
     */
    private void sendNextCachedEvent() {
        if (this.eventCache != null) {
            this.cacheSending = true;
            Object event = this.eventCache.poll();
            if (event == null) {
                this.cacheSending = false;
            } else {
                Event tmp = (Event) event;
                if (WANetworkManager.getInstance().isNetworkConnected()) {
                    this.postEvent(tmp, true);
                } else {
                    String logContent = "WASdkTrack--No network connection: " + tmp.getEvent();
                    LogUtil.e(SdkLogTags.TAG, logContent);
                    // The polled event is not posted; the drain stops with cacheSending false, so
                    // a later init can restart it.
                    this.cacheSending = false;
                }

            }
        }
    }

    private synchronized void postEvent(Event event, boolean fromCache) {
        // The result comes back through EventPostTask into onPostResult.
        WAExecutor.getInstance().addExecTask(new EventPostTask(this, event, fromCache));
    }

    /**
     * The delay is count minutes: counts 0, 1, 2 and 3 wait 0, 60,000, 120,000 and 180,000 ms, and
     * EventRetryScheduler stops at count 4.
     */
    synchronized void scheduleRetry(Event event, int count) {
        this.handler.postDelayed(new EventRetryScheduler(this, count, event), (long) (count * 1000 * 60));
    }

    /**
     * Synchronized, and called from the executor thread. Only code 200 counts as success. A
     * cached event is marked by its result and the drain continues either way; a failed live event
     * goes to the cache.
     */
    synchronized void onPostResult(Event event, WAResult result, boolean fromCache) {
        if (fromCache) {
            // eventCache is non-null here because only sendNextCachedEvent posts with fromCache
            // true, and it returns early when there is no cache.
            this.eventCache.markSent(200 == result.getCode());
            this.sendNextCachedEvent();
        } else {
            if (200 != result.getCode()) {
                // A failed live event is kept only when a cache exists and the event is not a
                // heartbeat.
                this.cacheEvent(event);
            }

        }
    }

    /**
     * sessionType is 0 at session start, 1 at stop and 2 for the heartbeat in handleMessage.
     */
    void trackSession(long startTime, long now, int sessionType) {
        Event event = new Event(WASdkProperties.getInstance().getSdkAppId(),
                WASdkProperties.getInstance().getDeviceId(), this.httpClient, "ghw_session", 0.0F);
        event.setFingerId(WASdkProperties.getInstance().getClientId());
        event.setAppSessionId(WASdkProperties.getInstance().getAppSessionId());
        event.setSessionId(WASdkProperties.getInstance().getSessionId());
        event.setUserId(WASdkProperties.getInstance().getUserId());
        event.setServerId(WASdkProperties.getInstance().getServerId());
        event.setEventOrder(EventOrderCounter.getInstance().currentOrder());
        event.setPublishChannel(WAUserProxy.getCurrChannel());
        this.userDefines.put("level", WASdkProperties.getInstance().getLevel());
        event.addUserDefine(this.userDefines);
        Map values = new HashMap();
        values.put("startTime", startTime);
        values.put("nowTime", now);
        values.put("sessionType", sessionType);
        event.setGameUserId(WASdkProperties.getInstance().getGameUserId());
        event.addUserDefine(values);
        // Count 0 runs on the main handler with no delay; session events are retried up to count 3
        // rather than being cached on failure.
        this.scheduleRetry(event, 0);
    }
}
