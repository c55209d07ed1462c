/*
 * Collects tracking events for the WINGA channel and posts them to an HTTP endpoint taken from the
 * manifest, and sends session events driven by the activity lifecycle. A single instance must be
 * set up by initialize, which loads device-wide common parameters, an optional event-name mapping
 * from res/xml and a disk cache, then registers lifecycle callbacks. trackEvent renames each
 * event, stamps it with ids from WASdkProperties and the shared common parameters, and either
 * posts it on WAExecutor or stores it on disk when offline. Ordinary events that fail or are sent
 * offline go to the disk cache, which is drained one entry at a time. Session events instead retry
 * on the main-thread Handler with growing delays and are never cached.
 */
package com.wa.sdk.wa.track;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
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
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.common.DiskLruCache;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.track.exception.ConnectionException;
import com.wa.sdk.wa.track.exception.TimeoutException;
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

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class WATrackApi implements Handler.Callback {

    /**
     * Only a start tag with this name begins a mapping entry in the XML resource; its first
     * attribute is the source event name and its text is the mapped name.
     */
    private static final String TAG_MAPPING_ITEM = "item";
    /**
     * Looked up as an xml resource of the host app; if the app ships none, no custom mapping is
     * applied.
     */
    private static final String RES_AF_EVENT_MAPPING = "wa_event_mapping";

    /**
     * Session posts stop being scheduled once the attempt counter reaches this value, so attempts
     * 0 to 3 give at most four tries.
     */
    private static final int SESSION_SEND_TIME_LIMIT = 4;
    /**
     * 5 * 60 * 1000 = 300000 ms, used as the Handler delay between heartbeat session events.
     */
    private static final int HEARTBEAT_TIME_DELAY = 5 * 60 * 1000;
    /**
     * Passed to HttpSender as its timeout.
     */
    private static final int TIME_OUT = 8000;

    /**
     * Handler message id for the repeating heartbeat; the lifecycle and start code keep at most
     * one of these pending.
     */
    private final static int MSG_HEARTBEAT = 1;

    private static WATrackApi mInstance;

    /**
     * Activities currently started; an empty set means no activity is visible. Guarded by locking
     * on the set itself.
     */
    private final Set<Activity> mActivatedActivity = new HashSet<>();
    /**
     * Shared parameters added to every event; the network observer updates "network" and each
     * event refreshes "level" before use.
     */
    private final Map<String, Object> mCommonParameter = new HashMap<>();
    /**
     * Source event name to replacement event type, filled from the XML mapping resource.
     */
    private final Map<String, String> mCustomEventTypeMap = new HashMap<>();

    /**
     * Bound to the main looper with this class as callback, so heartbeats and session retries run
     * on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), this);

    /**
     * False until the first initialize finishes setup; trackEvent ignores every event until then.
     */
    private boolean mInitialized = false;
    private long mStartTime = System.currentTimeMillis();
    /**
     * Event names that are sent unchanged instead of getting the "ghw_self_" prefix, collected by
     * reflection in the constructor.
     */
    private final Set<String> mInAppEventNames = new HashSet<>();

    /**
     * True while a drain of the disk cache is running, so a repeated initialize does not start a
     * second chain.
     */
    private boolean mSendingCache = false;
    private Sender mSender;
    private DiskLruCache mDiskCache;

    private WASharedPrefHelper mSharedPrefHelper;
    /**
     * Set by initialize after it refreshes the session id, so the first onActivityStarted does not
     * refresh it again; that start then clears it.
     */
    private boolean mSessionIdUpdateOnInit = false;

    private WANetworkObserver mNetworkObserver = new WANetworkObserver() {
        @Override
        public void onNetworkStateChanged(boolean isConnected, NetworkInfo currentNetwork, NetworkInfo availableNetwork) {
            // On disconnect the last known network type is kept.
            if (!isConnected) {
                return;
            }

            // Refresh network state
            NetworkInfo info = WANetworkManager.getInstance().getCurrentNetwork();
            mCommonParameter.put("network", info == null ? "_unknown" : info.getTypeName());
        }
    };

    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallback = new Application.ActivityLifecycleCallbacks(){
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityResumed(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityStarted(Activity activity) {
            synchronized (mActivatedActivity) {
                // The set is still empty when the first activity starts, so a new session begins
                // here: a type 0 session event and a fresh heartbeat timer.
                if (mActivatedActivity.size() < 1) {
                    // Skip the update once if initialize() has just refreshed the sessionId
                    if (!mSessionIdUpdateOnInit) {
                        WASdkProperties.getInstance().updateSessionId();
                    }

                    mSessionIdUpdateOnInit = false;
                    // Start of this session, reused as startTime by the heartbeat (type 2) and
                    // stop (type 1) session events.
                    mStartTime = System.currentTimeMillis();
                    trackSessionEvent(mStartTime, mStartTime, 0);
                    // Start "ghw_session" event timer
                    if(mHandler.hasMessages(MSG_HEARTBEAT)){
                        mHandler.removeMessages(MSG_HEARTBEAT);
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT, HEARTBEAT_TIME_DELAY);
                }

                // Added only after the empty check, so that check sees the state from before this
                // start.
                if (!mActivatedActivity.contains(activity)) {
                    mActivatedActivity.add(activity);
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            synchronized (mActivatedActivity) {
                if (mActivatedActivity.contains(activity)) {
                    mActivatedActivity.remove(activity);
                }

                // When the last started activity stops, the heartbeat is cancelled and a type 1
                // session event closes the session using the start time recorded in
                // onActivityStarted.
                if (mActivatedActivity.size() < 1) {
                    if(mHandler.hasMessages(MSG_HEARTBEAT)){
                        mHandler.removeMessages(MSG_HEARTBEAT);
                    }
                    trackSessionEvent(mStartTime, System.currentTimeMillis(), 1);
                }
            }
        }
    };

    /**
     * Builds the sender before any URL is known; initialize sets the URL later. The set of in-app
     * names is filled here so it is ready before the first event.
     */
    private WATrackApi() {
        mSender = new HttpSender(TIME_OUT);
        syncEventName();
    }

    /**
     * Lazily creates the single instance under a class lock, so every caller gets the same object.
     */
    public static WATrackApi getInstance() {
        synchronized (WATrackApi.class) {
            if (null == mInstance) {
                mInstance = new WATrackApi();
            }
            return mInstance;
        }
    }

    /**
     * The event sequence and app session id are refreshed on every call, but setup runs only on
     * the first successful call. Later calls send "ghw_startup" again and, if no drain is running,
     * reload the disk cache and start draining it.
     */
    public synchronized void initialize(Context context) {
        WAEventSequence.getInstance().initialized(context);
        WASdkProperties.getInstance().updateAppSessionId();

        if (mInitialized) {
            trackEvent(context, new WAEvent.Builder().setDefaultEventName("ghw_startup").build());

            // Skipped while a drain is running, so only one resend chain exists at a time.
            if (null != mDiskCache && !mSendingCache) {
                mDiskCache.loadAllCache();
                resendFirstCache();
            }
            return;
        }

        // Try to use application context instead
        Context applicationContext = context.getApplicationContext();
        // Settings are kept in the "wa_sdk_track_config" preferences file.
        mSharedPrefHelper = WASharedPrefHelper.newInstance(applicationContext, "wa_sdk_track_config");

        // Set NetworkObserver
        WANetworkManager.getInstance().registerNetworkObserver(mNetworkObserver);
        // Set RequestURL
        String url = WAUtil.getMataDataFromManifest(applicationContext, "com.wa.sdk.track.BASE_URL");
        if (StringUtil.isEmpty(url)) {
            // Setup stops with an exception when the BASE_URL meta-data is missing, leaving
            // mInitialized false so trackEvent drops events. A base value B gives the request URL
            // B/v3.do.
            throw new IllegalStateException("Can't find com.wa.sdk.track.BASE_URL meta in you AndroidManifest.xml");
        }

        //当前配置文件中取
        mSender.setRequestURL(String.format("%s/v3.do", url));

        // Init common parameters
        initCommonParameters(applicationContext);
        // Get custom event name
        initCustomEventTypeMap(applicationContext);
        // Create cache directory
        initDiskCache(applicationContext);
        // Try to resend cache
        resendFirstCache();

        // Register ActivityLifeCallback to start receive lifecycle callbacks
        ((Application) applicationContext).registerActivityLifecycleCallbacks(mActivityLifecycleCallback);

        // Set only after every setup step succeeds; an exception above leaves the instance
        // uninitialized, so a later call runs setup again.
        mInitialized = true;

        // Refreshes the session id once here and marks it, so the activity start that follows does
        // not refresh it a second time.
        if (!mSessionIdUpdateOnInit) {
            WASdkProperties.getInstance().updateSessionId();
            mSessionIdUpdateOnInit = true;
        }

        // "ghw_startup" should call after initialized
        trackEvent(context, new WAEvent.Builder().setDefaultEventName("ghw_startup").build());
    }

    /**
     * Schedules a heartbeat only if none is pending, so repeated calls never create parallel
     * chains.
     */
    synchronized void startHeartBeat(){
        if (!mHandler.hasMessages(MSG_HEARTBEAT)) {
            mHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT, HEARTBEAT_TIME_DELAY);
        }
    }

    /**
     * Cancels any pending heartbeat; the next one is scheduled only by startHeartBeat or by an
     * activity start.
     */
    synchronized void stopHeartBeat(){
        mHandler.removeMessages(MSG_HEARTBEAT);
    }

    /**
     * Runs on the main looper. Each heartbeat sends a type 2 session event spanning mStartTime to
     * now and schedules the next one, so heartbeats repeat every five minutes until removed.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_HEARTBEAT:
                trackSessionEvent(mStartTime, System.currentTimeMillis(), 2);
                mHandler.sendEmptyMessageDelayed(MSG_HEARTBEAT, HEARTBEAT_TIME_DELAY);
                return true;
        }
        return false;
    }

    /**
     * Drops the event if the instance is not initialized, if the event disables the WINGA channel,
     * or if it has no WINGA name. Values come from the channel map, or from the default values
     * when the channel has none.
     */
    synchronized void trackEvent(Context context, WAEvent event) {
        // Make sure WAEvent has CustomParameters "osign" while eventName is "ghw_user_create" or "ghw_user_info_update"

        if (!mInitialized) {
            LogUtil.d(WASdkConstants.TAG, "WASdkTrack--Uninitialized or initialize failed");
            return;
        }

        if (!event.isChannelEnabled("WINGA")) {
            LogUtil.d(WASdkConstants.TAG, "WASdkTrack--WA track was disabled by event");
            return;
        }

        String eventName = event.getChannelEventName("WINGA");
        if (StringUtil.isEmpty(eventName)) {
            LogUtil.e(WASdkConstants.TAG, "WASdkTrack--Error: eventName was null");
            return;
        }

        Map<String, Object> valueMap = event.getChannelEventValues("WINGA");
        if (null == valueMap) {
            valueMap = event.getDefaultEventValues();
        }

        // Calculate the value of "osign" while eventName is "ghw_user_create" or "ghw_user_info_update"
        if ("ghw_user_create".equals(eventName)
                || "ghw_user_info_update".equals(eventName)) {
            // osign is the MD5 hex of app id, app key, user id, server id and device id joined
            // with no separator; if MD5 is unavailable the whole event is dropped.
            StringBuilder osign = new StringBuilder();
            osign.append(WASdkProperties.getInstance().getSdkAppId())
                    .append(WASdkProperties.getInstance().getSdkAppKey())
                    .append(WASdkProperties.getInstance().getUserId())
                    .append(WASdkProperties.getInstance().getServerId())
                    .append(WASdkProperties.getInstance().getDeviceId());
            try {
                valueMap.put("osign", WAUtil.getMD5Hex(osign.toString()));
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(WASdkConstants.TAG, "EventName \"" + eventName + "\" get osign error: " + LogUtil.getStackTrace(e));
                return;
            }
        }
        // Take over the serverId of an imported user
        if ("ghw_user_import".equals(eventName)) {
            // A non-empty serverId value on an import event is stored with setServerId before the
            // Event below reads getServerId.
            if(valueMap.containsKey("serverId")) {
                String tmpServerId = String.valueOf(valueMap.get("serverId"));
                if (!StringUtil.isEmpty(tmpServerId))
                    WASdkProperties.getInstance().setServerId(tmpServerId);
            }
        }
        // Replace "eventName" with its mapping from wa_event_mapping, or add the "ghw_self_" prefix
        String eventType = eventName;
        // The mapping resource wins. Otherwise a name that is not known in-app gets the prefix
        // once: "level_up", unmapped and unknown, becomes "ghw_self_level_up", while
        // "ghw_self_level_up" is kept as it is.
        if (mCustomEventTypeMap.containsKey(eventName)) {
            eventType = mCustomEventTypeMap.get(eventName);
        } else if (!mInAppEventNames.contains(eventName) && !eventName.startsWith("ghw_self_")) {
            eventType = "ghw_self_" + eventName;
        }

        // The event value comes from the WINGA channel and the ids from WASdkProperties; the order
        // number comes from WAEventSequence.
        Event eevent = new Event(WASdkProperties.getInstance().getSdkAppId(), WASdkProperties.getInstance().getDeviceId(), mSender, eventType, event.getChannelValue("WINGA"));

        eevent.setFingerId(WASdkProperties.getInstance().getClientId());
        eevent.setSessionId(WASdkProperties.getInstance().getSessionId());
        eevent.setAppSessionId(WASdkProperties.getInstance().getAppSessionId());
        eevent.setUserId(WASdkProperties.getInstance().getUserId());
        eevent.setGameUserId(WASdkProperties.getInstance().getGameUserId());
        eevent.setServerId(WASdkProperties.getInstance().getServerId());
        eevent.setEventOrder(WAEventSequence.getInstance().getEventSequence());

        // refresh level
        mCommonParameter.put("level", WASdkProperties.getInstance().getLevel());
        // Common parameters are added before the event's own values.
        eevent.addUserDefine(mCommonParameter);
        eevent.addUserDefine(valueMap);


        // Offline events skip the network and go straight to the disk cache. Online events are
        // posted, and refreshCache caches them only if the answer is not 200.
        if (WANetworkManager.getInstance().isNetworkConnected()) {
            postEvent(eevent, false);
        } else {
            LogUtil.e(WASdkConstants.TAG, "WASdkTrack--No network connection: " + eventName);
            // Save event to sdcard while error occurs
            saveEventDataToCache(eevent);
        }
    }

    /**
     * Collects the string values of static fields of WAEventType and InternalEventName. The bare
     * prefix and empty values are skipped, and a field that cannot be read is logged and skipped.
     */
    private void syncEventName() {
        synchronized (mInAppEventNames) {
            Map<String, Field> fields = BeanRefUtil.getFields(WAEventType.class);
            for (Map.Entry<String, Field> entry : fields.entrySet()) {
                try {
                    Field field = entry.getValue();
                    field.setAccessible(true);
                    if (Modifier.isStatic(field.getModifiers())) {
                        String fieldValue = String.valueOf(field.get(null));
                        if ("ghw_self_".equals(fieldValue)
                                || StringUtil.isEmpty(fieldValue)) {
                            continue;
                        }
                        mInAppEventNames.add(fieldValue);
                    }
                } catch (IllegalArgumentException | IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            fields = BeanRefUtil.getFields(InternalEventName.class);
            for (Map.Entry<String, Field> entry : fields.entrySet()) {
                try {
                    Field field = entry.getValue();
                    field.setAccessible(true);
                    if (Modifier.isStatic(field.getModifiers())) {
                        String fieldValue = String.valueOf(field.get(null));
                        if ("ghw_self_".equals(fieldValue)
                                || StringUtil.isEmpty(fieldValue)) {
                            continue;
                        }
                        mInAppEventNames.add(fieldValue);
                    }
                } catch (IllegalArgumentException | IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fills the shared parameters once during setup; only network and level are refreshed later.
     * Resolution is width*height in pixels, for example 1080*2340.
     */
    private void initCommonParameters(Context context) {
        mCommonParameter.put("tz", WAUtil.getTimeZone());
        mCommonParameter.put("device", Build.DEVICE);
        mCommonParameter.put("product", Build.PRODUCT);
        mCommonParameter.put("model", Build.MODEL);
        mCommonParameter.put("deviceBrand", Build.BRAND);
        mCommonParameter.put("deviceType", Build.BRAND + " " + Build.MODEL);
        // A missing TelephonyManager gives "_unknown" as the operator name.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Network operator name
        mCommonParameter.put("op", telephonyManager == null ? "_unknown" : telephonyManager.getNetworkOperatorName());
        NetworkInfo info = WANetworkManager.getInstance().getCurrentNetwork();
        mCommonParameter.put("network", info == null ? "_unknown" : info.getTypeName());
        mCommonParameter.put("os", "Android " + Build.VERSION.RELEASE);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        mCommonParameter.put("resolution", displayMetrics.widthPixels + "*" + displayMetrics.heightPixels);
        mCommonParameter.put("level", WASdkProperties.getInstance().getLevel());
    }

    /**
     * An item start tag takes its first attribute as the event name, a text node sets the mapped
     * name, and any end tag stores the pair when both are non-empty and then resets both. For
     * example, an item with first attribute a and text b maps a to b. A parse error is logged and
     * keeps the entries read so far, and the parser is closed in every case.
     */
    private void initCustomEventTypeMap(Context context) {
        // Get custom event types mapping from resource
        int resId = context.getResources().getIdentifier(RES_AF_EVENT_MAPPING, "xml", context.getPackageName());
        if (resId == 0) {
            LogUtil.d(WASdkConstants.TAG, "WASdkTrack--No custom event type mapping file named \"" + RES_AF_EVENT_MAPPING + ".xml\" found in res/xml folder");
            return;
        }
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(resId);
            int evenType = parser.getEventType();
            String currentEventName = "";
            String currentMappedName = "";
            while (evenType != XmlPullParser.END_DOCUMENT) {
                switch (evenType) {
                    case XmlPullParser.START_TAG:
                        String startTag = parser.getName();
                        if (TAG_MAPPING_ITEM.equals(startTag)) {
                            currentEventName = parser.getAttributeValue(0);
                        }
                        break;
                    case XmlPullParser.TEXT:
                        currentMappedName = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        if (!StringUtil.isEmpty(currentEventName) && !StringUtil.isEmpty(currentMappedName)) {
                            mCustomEventTypeMap.put(currentEventName, currentMappedName);
                        }
                        currentEventName = "";
                        currentMappedName = "";
                        break;
                }
                evenType = parser.next();
            }
        } catch (Resources.NotFoundException | XmlPullParserException | IOException e) {
            LogUtil.e(WASdkConstants.TAG, LogUtil.getStackTrace(e));
        } finally {
            if (null != parser) {
                parser.close();
            }
        }
    }

    /**
     * The cache lives under track/event in the external cache dir. If it cannot be opened,
     * mDiskCache stays null and caching and resending are skipped.
     */
    private void initDiskCache(Context context) {
        mDiskCache = DiskLruCache.openCache(new File(FileUtil.getExternalCacheDir(context), "/track/event"));
        if (null != mDiskCache) {
            mDiskCache.setMaxCacheItemSize(20);
        }
    }

    /**
     * Events named "ghw_heartbeat" are never cached.
     */
    private void saveEventDataToCache(Event event) {
        if (null == mDiskCache || null == event) {
            return;
        }

        if ("ghw_heartbeat".equals(event.getEvent())) {
            return;
        }
        mDiskCache.put(event);
    }

    /**
     * Sends only the first cached event; when that post finishes, refreshCache removes it and
     * calls this again, so the cache drains one event at a time. The chain ends, clearing
     * mSendingCache, when the cache is empty or the network is down.
     */
    private void resendFirstCache() {
        if (null == mDiskCache) {
            return;
        }
        mSendingCache = true;
        Object object = mDiskCache.getFirstCache();
        if (null == object) {
            mSendingCache = false;
            return;
        }

        Event event = (Event) object;
        if (WANetworkManager.getInstance().isNetworkConnected()) {
            postEvent(event, true);
        } else {
            LogUtil.e(WASdkConstants.TAG, "WASdkTrack--No network connection: " + event.getEvent());
            mSendingCache = false;
        }
    }

    /**
     * Posts on a WAExecutor task. Connection errors become code 404 and timeouts 408, so
     * refreshCache treats them like any other non-200 answer.
     */
    private synchronized void postEvent(final Event  event, final boolean cachedEvent){
        WAExecutor.getInstance().addExecTask(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                WAResult result;
                try {
                    result = event.post();
                } catch (ConnectionException e) {
                    result = new WAResult<>(404, "Network error!");
                } catch (TimeoutException e) {
                    result = new WAResult<>(408, "Http request timeout!");
                }
                LogUtil.i(WASdkConstants.TAG, "WASdkTrack--eventName:" + event.getEvent() + " -- response code: " + result.getCode());
                WALogcat.logGHWEvent(event, startTime, System.currentTimeMillis(), result);
                refreshCache(event, result, cachedEvent);
            }
        });
    }

    /**
     * The delay is times minutes: attempt 0 runs at once, then 1, 2 and 3 minutes after the
     * previous try, and a call with times 4 does nothing. A non-200 result or no network schedules
     * the next attempt.
     */
    private synchronized void postSessionEventAndDelay(final Event event, final int times){
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(times < SESSION_SEND_TIME_LIMIT) {
                    if (WANetworkManager.getInstance().isNetworkConnected()) {
                        WAExecutor.getInstance().addExecTask(new Runnable() {
                            @Override
                            public void run() {
                                long startTime = System.currentTimeMillis();
                                WAResult result;
                                try {
                                    result = event.post();
                                } catch (ConnectionException e) {
                                    result = new WAResult<>(404, "Network error!");
                                } catch (TimeoutException e) {
                                    result = new WAResult<>(408, "Http request timeout!");
                                }catch (Exception e){
                                    result = new WAResult<>(417, "Http request exeption!");
                                };
                                // Any failed attempt is retried once, with a growing delay
                                if(200 != result.getCode()){
                                    postSessionEventAndDelay(event, times+1);
                                }
                                LogUtil.i(WASdkConstants.TAG, "WASdkTrack--eventName:" + event.getEvent() + " -- response code: " + result.getCode());
                                WALogcat.logGHWEvent(event, startTime, System.currentTimeMillis(), result);
                            }
                        });
                    } else {
                        postSessionEventAndDelay(event, times+1);
                    }
                }
            }
        }, times * 1000 * 60);
    }

    /**
     * For a cached event, the first cache entry is removed with a flag telling whether the answer
     * was 200, then the next entry is sent. A fresh event that did not get 200 is saved for later.
     */
    private void refreshCache(Event eventName, WAResult result, boolean cachedEvent) {
        if (cachedEvent) {
            mDiskCache.removeFirst(200 == result.getCode());
            resendFirstCache();
        } else if (200 != result.getCode()) {
            saveEventDataToCache(eventName);
        }
    }

    /**
     * Builds a "ghw_session" event with value 0 and the publish channel; sessionType is 0 for
     * start, 1 for stop and 2 for heartbeat. Its order number comes from the heartbeat sequence,
     * not from the sequence used by ordinary events.
     */
    private void trackSessionEvent(long startTime, long nowTime, int sessionType) {
        Event infoDefAfEvent = new Event(WASdkProperties.getInstance().getSdkAppId(), WASdkProperties.getInstance().getDeviceId(), mSender, "ghw_session", 0.0f);
        infoDefAfEvent.setFingerId(WASdkProperties.getInstance().getClientId());
        infoDefAfEvent.setAppSessionId(WASdkProperties.getInstance().getAppSessionId());
        infoDefAfEvent.setSessionId(WASdkProperties.getInstance().getSessionId());
        infoDefAfEvent.setUserId(WASdkProperties.getInstance().getUserId());
        infoDefAfEvent.setServerId(WASdkProperties.getInstance().getServerId());
        infoDefAfEvent.setEventOrder(WAEventSequence.getInstance().getHeartBeatSequence());
        infoDefAfEvent.setPublishChannel(WAUserProxy.getCurrChannel());

        // refresh level
        mCommonParameter.put("level", WASdkProperties.getInstance().getLevel());
        infoDefAfEvent.addUserDefine(mCommonParameter);

        Map<String, Object> valueMap = new HashMap<>();
        valueMap.put("startTime", startTime);
        valueMap.put("nowTime", nowTime);
        valueMap.put("sessionType", sessionType);
        infoDefAfEvent.setGameUserId(WASdkProperties.getInstance().getGameUserId());
        infoDefAfEvent.addUserDefine(valueMap);
        postSessionEventAndDelay(infoDefAfEvent, 0);
    }

    /**
     * True while at least one activity is started.
     */
    private boolean isApplicationActive() {
        synchronized (mActivatedActivity) {
            return !mActivatedActivity.isEmpty();
        }
    }
}
