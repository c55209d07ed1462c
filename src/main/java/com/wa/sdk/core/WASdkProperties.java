/*
 * Process-wide singleton that holds the SDK's identity, device data and the current player's
 * session state. initialize scans the asset root for config XML files and merges their component
 * maps into mSupportedComponents. It then requires three manifest meta-data keys and gathers
 * device ids, channel, collection info and app version, and opens two SharedPreferences helpers.
 * setClientId and setLoginFlowType may run before initialize: their values wait in fields and are
 * written once the helpers exist. Methods that read mSdkConfigSPHelper without a guard need a
 * completed initialize first.
 */
package com.wa.sdk.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.track.WAITrack;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public final class WASdkProperties {
    public static final String DEFAULT_PLATFORM = "android";

    public final static String VALUE_UNKNOWN = "_unknown";
    public final static String VALUE_INVALID = "-1";
    public final static String VALUE_ORGANIC = "_organic";
    public final static String SDK_ID = "com.wa.sdk";

    private static final String SDK_CONFIG_FILE = "wa_sdk_config.xml";
    /**
     * Matches per-implementation config assets such as "wa_sdk_impl_config_x.xml"; the unescaped
     * dot matches any single character.
     */
    private static final String SDK_CONFIG_FILE_REGULAR_EXPRESSION = "wa_sdk_impl_config_\\w*.xml";

    /**
     * All three keys must be present in the manifest meta-data, or checkMetaData throws before any
     * field is assigned.
     */
    private static final String META_KEY_SDK_APP_ID = "com.wa.sdk.APP_ID";
    private static final String META_KEY_SDK_APP_KEY = "com.wa.sdk.APP_KEY";
    private static final String META_KEY_SDK_HTTP_BASE_URL = "com.wa.sdk.HTTP_BASE_URL";


    private static WASdkProperties mInstance = null;
    /**
     * Keyed by platform, each value an inner SortedMap keyed by component alias or module. putAll
     * replaces a platform's whole inner map, so a later config file that names the same platform
     * discards the aliases an earlier file gave it.
     */
    private final SortedMap mSupportedComponents = new TreeMap();

    private String mSdkAppId;
    private String mSdkAppKey;
    private String mSdkFingerId = VALUE_UNKNOWN;
    private String mSdkBaseUrl;
    private String mOS = DEFAULT_PLATFORM;
    private String mAndroidId = VALUE_UNKNOWN;
    /** C(ClientId) */
    private String mClientId = VALUE_UNKNOWN;
    /**
     * Set when setClientId runs before mSdkConfigSPHelper exists; initialize then persists
     * mClientId instead of loading the stored one.
     */
    private boolean mClientSetWithUnSave = false;
    private String mDeviceId = VALUE_UNKNOWN;
    private String mMac = VALUE_UNKNOWN;
    private String mChannel = "";

    private String mCollectionInfo = "";

    private boolean mDebugMode = false;

    private int mLoginFlowType = 1;//Login flow type,1 means one-step login,2 means two-step login.
    private String mUserId = VALUE_INVALID;

    /** The user name of social platform,for two-step login only. */
    private String mPlatformUserName = "";//User's name in login platform,for two-step login only.

    private String mGameUserId = VALUE_INVALID;
    private String mGameUserNickname = "";
    private String mServerId = VALUE_UNKNOWN;
    /**
     * Boxed, so setLevel and getLevel autobox; logout resets it to 0.
     */
    private Integer mLevel = 0;
    private String mSessionId = VALUE_UNKNOWN;
    private String mAppSessionId = VALUE_UNKNOWN;
    private String mAppPackageName = "";//App包名
    private int mPublishAppVer;//发布版本versionCode

    private WASharedPrefHelper mLoginSPHelper;
    private WASharedPrefHelper mSdkConfigSPHelper;
    private final String SP_KEY_ENABLE_TRACKING = "sdk_enable_tracking";

    /**
     * Becomes true only as the last step of initialize, so any exception thrown on the way leaves
     * it false and a later call starts over.
     */
    private boolean mInitialized = false;

    private final Bundle mProperties = new Bundle();
    private String userFlag = "";
    private WASdkProperties() {
    }

    /**
     * Lazy creation under the class lock, so concurrent first calls still share one instance.
     */
    public static WASdkProperties getInstance() {
        synchronized (WASdkProperties.class) {
            if (mInstance == null) {
                mInstance = new WASdkProperties();
            }
            return mInstance;
        }
    }

    /**
     * Only the first call that reaches the end does any work. Meta-data must be valid or
     * IllegalStateException is thrown; asset errors are only logged.
     */
    public void initialize(Context context) {
        if (!mInitialized) {
            WASdkConfig sdk_wasdk_config = null;
            try {
                // Files are handled in listing order. Impl configs listed before the main config
                // are merged, but the break at the main config skips any listed after it, and the
                // main config's components overwrite earlier platforms of the same key.
                String files[] = context.getAssets().list("");
                StringBuilder sb = new StringBuilder();
                sb.append("3.7.0.1");
                for (String file : files) {

                    if (file.matches(SDK_CONFIG_FILE_REGULAR_EXPRESSION)) {
                        WASdkConfig sdk_host_config = WASdkConfigParser.parse(context.getAssets().open(file));
                        if (sdk_host_config != null) {
                            sb.append("_").append(sdk_host_config.getVersion());
                            // 根据配置文件来添加/覆盖组件
                            mSupportedComponents.putAll(sdk_host_config.getSupportedComponents());
                        }
                    } else if (SDK_CONFIG_FILE.equals(file)) {
                        sdk_wasdk_config = WASdkConfigParser.parse(context.getAssets().open(SDK_CONFIG_FILE));
                        mSupportedComponents.putAll(sdk_wasdk_config.getSupportedComponents());
                        // The main config file ends the scan
                        break;
                    }
                }
                if (sdk_wasdk_config == null) {
                    mSdkFingerId = sb.toString();
                } else {
                    mSdkFingerId = sdk_wasdk_config.getVersion();
                }
            } catch (IOException e) {
                LogUtil.e("WA_INTERFACE_3.7.0.1", "sdk config file not found."
                        + e);
            } catch (XmlPullParserException e) {
                LogUtil.e("WA_INTERFACE_3.7.0.1", "sdk config file parse error."
                        + e);
            }

            // Missing or empty meta-data throws here, and checkMetaData throws on any absent key,
            // so the assignments below always see all three keys.
            Bundle metaData = WAUtil.getMataDatasFromManifest(context);
            if (metaData != null && !metaData.isEmpty()) {
                checkMetaData(metaData);
                mSdkConfigSPHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
                // Initialization leaves the saved tracking choice alone: a false saved through
                // setTrackingEnable earlier is kept, and with none saved tracking reads as enabled.
            } else {
                mInitialized = false;
                throw new IllegalStateException("Meta-data config error");
            }

            // String.valueOf turns non-string meta-data into its text form: a numeric APP_ID of
            // 123 becomes "123".
            mSdkAppId = String.valueOf(metaData.get(META_KEY_SDK_APP_ID));
            mSdkAppKey = String.valueOf(metaData.get(META_KEY_SDK_APP_KEY));
            mSdkBaseUrl = String.valueOf(metaData.get(META_KEY_SDK_HTTP_BASE_URL));
            mOS = DEFAULT_PLATFORM;
            mAndroidId = WAUtil.getAndroidId(context);
            // A client id set before initialization takes precedence over the stored one and is
            // saved now; otherwise the id comes from WACoreProxy.
            if (mClientSetWithUnSave) {
                mSdkConfigSPHelper.saveString("wa_sdk_client_id", mClientId);
                mClientSetWithUnSave = false;
            } else {
                mClientId = WACoreProxy.getClientId(context);
            }

            mDeviceId = WAUtil.getDeviceId(context);
            if (mDeviceId == null || mDeviceId.length() == 0) {
                mDeviceId = VALUE_UNKNOWN;
            }
            mMac = WAUtil.getMac(context);
            mChannel = WAUtil.getChannelFromMetaInf(context, "WA");
            mCollectionInfo = createCollectionInfo(context);
            mLoginSPHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_login_config");
            // A value still at 1 defers to the stored flow type (default 1). A 2 set before
            // initialize is persisted instead. An explicit 1 set beforehand cannot be told apart
            // from the default, so a stored 2 wins over it.
            if (1 == mLoginFlowType) {
                mLoginFlowType = mLoginSPHelper.getInt("wa_sdk_login_flow",1);//default,one-step login
            } else {
                mLoginSPHelper.saveInt("wa_sdk_login_flow",mLoginFlowType);
            }
            mAppPackageName =context.getPackageName();
            // If the lookup fails, mPublishAppVer keeps its default 0.
            try {
                mPublishAppVer = context.getPackageManager().getPackageInfo(mAppPackageName, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtil.w("GhwSdkProperties","---Error happen when getting the app version code---"+e.getMessage());
            }
            mInitialized = true;
        }
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Replaces any earlier value for the key; properties live only in memory.
     */
    public void addProperty(String key, String value) {
        if (mProperties.containsKey(key)) {
            mProperties.remove(key);
        }
        mProperties.putString(key, value);
    }

    public String getProperty(String key) {
        // An unknown key yields "" rather than null.
        return mProperties.getString(key, "");
    }

    /**
     * Builds a JSON snapshot at initialize time. Level, sessionId and network are stale by the
     * time it is read, and getCollectionInfo refreshes those three fields.
     */
    private String createCollectionInfo(Context context) {

        JSONObject info_obj = new JSONObject();
        try {
            //idfa
            info_obj.putOpt("idfa", "");
            //ipaAmount
            info_obj.putOpt("ipaAmount",1);
            //level
            info_obj.putOpt("level", getInstance().getLevel());
            //sessionId
            info_obj.putOpt("sessionId", getInstance().getSessionId());

            //deviceId
            info_obj.putOpt("deviceId", getInstance().getDeviceId());
            //device
            info_obj.putOpt("device",Build.DEVICE);
            //tz
            info_obj.putOpt("tz", WAUtil.getTimeZone());
            //deviceType
            info_obj.putOpt("deviceType", WAUtil.getDeviceType());

            //op
            TelephonyManager mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Falls back to "_unknown" when no telephony service is available.
            String operator = (mTm == null) ? VALUE_UNKNOWN : mTm.getNetworkOperatorName();
            info_obj.putOpt("op", operator);
            //network
            NetworkInfo current = WANetworkManager.getInstance().getCurrentNetwork();
            // "_unknown" when WANetworkManager reports no current network.
            String network = (current == null) ? VALUE_UNKNOWN : current.getTypeName();
            info_obj.putOpt("network", network);
            //resolution
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;
            // Width first, then height, e.g. "1080*1920" for a 1080x1920 display.
            info_obj.putOpt("resolution", "" + screenWidth + "*" + screenHeight);
            //model
            info_obj.putOpt("model", android.os.Build.MODEL);

            info_obj.putOpt("product", android.os.Build.PRODUCT);
            //deviceBrand
            info_obj.putOpt("deviceBrand", android.os.Build.BRAND);
        } catch (JSONException e) {
            // A JSON failure is logged, and the fields added before it are still returned.
            LogUtil.e("WASdkProperties",LogUtil.getStackTrace(e));
        }
        return info_obj.toString();
    }


    /**
     * Needs initialize to have completed, since mSdkConfigSPHelper is null before then; the same
     * holds for getSDKType, getPatchId, getPatchVersion and setPatchVersion.
     */
    public void setSDKType(int sdkType) {
        mSdkConfigSPHelper.saveInt("wa_sdk_type", sdkType);
    }

    public int getSDKType() {
        return mSdkConfigSPHelper.getInt("wa_sdk_type", 0);
    }

    public void setTrackingEnable(boolean enable) {
        // Calls before initialization are dropped rather than buffered.
        if (mInitialized) {
            mSdkConfigSPHelper.saveBoolean(SP_KEY_ENABLE_TRACKING, enable);
        }
    }

    public boolean isTrackingEnabled() {
        // Reports enabled before initialization; afterwards it reads the stored choice, defaulting
        // to true.
        return !mInitialized || mSdkConfigSPHelper.getBoolean(SP_KEY_ENABLE_TRACKING, true);
    }

    public synchronized void setUserId(String userId) {
        mUserId = userId;
        // Pushes the id to every tracking component as well as storing it here.
        setUserIdForTrackModule(userId);
    }

    public synchronized String getUserId() {
        return mUserId;
    }

    public synchronized void setPlatformUserName(String platformUserName) {
        mPlatformUserName = platformUserName;
    }

    public synchronized String getPlatformUserName() {
        return mPlatformUserName;
    }

    public synchronized void setGameUserId(String gameUserId) {
        mGameUserId = gameUserId;
    }

    public synchronized String getGameUserId() {
        return mGameUserId;
    }

    public synchronized void setGameUserNickname(String gameUserNickname) {
        mGameUserNickname = gameUserNickname;
    }

    public synchronized String getGameUserNickname() {
        return mGameUserNickname;
    }

    public synchronized void setServerId(String serverId) {
        mServerId = serverId;
    }

    public synchronized String getServerId() {
        return mServerId;
    }

    public synchronized void setLevel(int level) {
        mLevel = level;
    }

    public synchronized void updateSessionId() {
        try {

            // MD5 hex of the current milliseconds concatenated with the app id and device id. The
            // number is turned into text first, so 123 + "app" + "dev" hashes "123appdev". On
            // NoSuchAlgorithmException the previous id stays.
            mSessionId = WAUtil.getMD5Hex(System.currentTimeMillis()+mSdkAppId+mDeviceId);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

    }
    public synchronized String getSessionId() {
        return mSessionId;
    }
    public synchronized void updateAppSessionId() {
        try {
            // Same formula as updateSessionId but stored separately, so the two ids change
            // independently.
            mAppSessionId = WAUtil.getMD5Hex(System.currentTimeMillis()+mSdkAppId+mDeviceId);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public synchronized String getAppSessionId() {
        return mAppSessionId;
    }

    public synchronized int getLevel() {
        return mLevel;
    }

    public synchronized String getSdkAppId() {
        return mSdkAppId;
    }

    public synchronized String getSdkAppKey() {

        return mSdkAppKey;
    }

    public synchronized String getSdkId() {
        return SDK_ID;
    }

    public synchronized int getPatchId() {
        return mSdkConfigSPHelper.getInt("wa_sdk_patch_id", 0);
    }

    public synchronized int getPatchVersion() {
        return mSdkConfigSPHelper.getInt("wa_sdk_patch_version", 0);
    }

    public synchronized String getAppPackageName() {
        return mAppPackageName;
    }

    public synchronized int getPublishAppVer() {
        return mPublishAppVer;
    }

    public synchronized void setPatchVersion(int patchVer) {
        mSdkConfigSPHelper.saveInt("wa_sdk_patch_version", patchVer);
    }

    public synchronized String getSdkFingerId() {
        return mSdkFingerId;
    }

    public synchronized String getOS() {
        return mOS;
    }

    public synchronized String getSdkRequestBaseUrl() {
        return mSdkBaseUrl;
    }

    public synchronized String getAndroidId() {
        return mAndroidId;
    }

    /**
     * Persists immediately once the config helper exists; before that only the flag is raised and
     * initialize saves the value.
     */
    public synchronized void setClientId(String clientId) {
        mClientId = clientId;
        if (mSdkConfigSPHelper == null) {
            mClientSetWithUnSave = true;
        } else {
            mSdkConfigSPHelper.saveString("wa_sdk_client_id", mClientId);
        }
    }

    public synchronized String getClientId() {
        return mClientId;
    }

    public synchronized String getDeviceId() {
        return mDeviceId;
    }

    public synchronized String getMac() {
        return mMac;
    }

    public synchronized String getChannel() {
        return mChannel;
    }

    /**
     * Parses the cached JSON, swaps in current sessionId, level and network, and stores the result
     * back, so each call also updates mCollectionInfo. A parse failure returns the cached string
     * unchanged.
     */
    public synchronized String getCollectionInfo() {
        try {
            JSONObject info_json = new JSONObject(mCollectionInfo);
            if (info_json.has("sessionId")) {
                info_json.remove("sessionId");
            }
            info_json.putOpt("sessionId",getInstance().getSessionId());
            if (info_json.has("level")) {
                info_json.remove("level");
            }
            info_json.putOpt("level",getInstance().getLevel());
            if (info_json.has("network")) {
                info_json.remove("network");
            }
            NetworkInfo current = WANetworkManager.getInstance().getCurrentNetwork();
            String network = (current == null) ? VALUE_UNKNOWN : current.getTypeName();
            info_json.putOpt( "network", network);
            mCollectionInfo = info_json.toString();
        } catch (JSONException e) {
            LogUtil.e("WA_INTERFACE_3.7.0.1", LogUtil.getStackTrace(e));
        }
        return mCollectionInfo;
    }

    public synchronized boolean isLogin() {
        // Before initialization mLoginSPHelper is null, the token stays null and the check below
        // returns false.
        String wa_token = null;
        if (mLoginSPHelper != null) {
            wa_token = mLoginSPHelper.getString("wa_sdk_login_wa_token", "");
        }

        // Logged in needs a non-empty user id other than "-1" and a non-empty stored token.
        if (StringUtil.isEmpty(mUserId) || VALUE_INVALID.equals(mUserId)
                || StringUtil.isEmpty(wa_token)) {
            return false;
        } else {
            return true;
        }
    }

    public synchronized boolean isOnServer() {
        // An empty id or the "_unknown" placeholder counts as not on a server.
        if (StringUtil.isEmpty(mServerId) || VALUE_UNKNOWN.equals(mServerId)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Clears only in-memory user fields; session ids, client id and the stored login token are
     * left as they are.
     */
    public synchronized void logout() {
        mUserId = VALUE_INVALID;
        mGameUserId = VALUE_INVALID;
        mServerId = VALUE_UNKNOWN;
        mLevel = 0;
        mPlatformUserName = "";
        mGameUserNickname = "";
    }

    public void setDebugMode(boolean enable) {
        mDebugMode = enable;
        LogUtil.setDebugMode(mDebugMode);
    }

    public boolean isDebugMode() {
        return mDebugMode;
    }

    public boolean isExtendEnabled() {
        // Reports enabled before initialization, whereas isHotPatchEnabled below reports disabled
        // until then.
        return mInitialized ? mSdkConfigSPHelper.getBoolean("wa_sdk_enable_extend", true) : true;
    }

    public boolean isHotPatchEnabled() {
        if (!mInitialized) return false;
        return mSdkConfigSPHelper.getBoolean("wa_sdk_enable_patch", true);
    }

    public synchronized boolean isComponentSupported(String plaf, String comp_alias) {
        boolean ret = false;
        if (StringUtil.isEmpty(plaf) || StringUtil.isEmpty(comp_alias)) {
            return false;
        }
        // The map lock nests inside the instance lock; every lookup here takes both in that order.
        synchronized (mSupportedComponents) {
            if (mSupportedComponents.containsKey(plaf)) {
                SortedMap platform_components = (SortedMap) mSupportedComponents.get(plaf);
                ret = platform_components.containsKey(comp_alias);
            }
        }
        return ret;
    }

    public synchronized WAComponent getComponent(String plaf, String comp_alias) {
        WAComponent ret = null;
        if (StringUtil.isEmpty(plaf) || StringUtil.isEmpty(comp_alias)) {
            return null;
        }
        synchronized (mSupportedComponents) {
            if (mSupportedComponents.containsKey(plaf)) {
                SortedMap platform_components = (SortedMap) mSupportedComponents.get(plaf);
                ret = (WAComponent) platform_components.get(comp_alias);
            }
        }
        return ret;
    }

    /**
     * Returns the live inner map, not a copy, and null when the platform has no entry; only an
     * empty argument yields a new empty map.
     */
    public synchronized SortedMap getCompoentsByPlatform(String plaf) {
        SortedMap sm = null;
        if (StringUtil.isEmpty(plaf)) {
            return new TreeMap();
        }
        synchronized (mSupportedComponents) {
            sm = (SortedMap) mSupportedComponents.get(plaf);
        }
        return sm;
    }

    /**
     * Inverts the nesting for one module: {"A":{"TRA":c1},"B":{"X":c2}} with "TRA" gives {"A":c1}.
     * The result is a fresh map; platforms lacking the module are left out.
     */
    public synchronized SortedMap getComponentsByModule(String module) {
        SortedMap component_sm = null;
        if (StringUtil.isEmpty(module)) {
            return new TreeMap();
        }
        synchronized (mSupportedComponents) {
            component_sm = new TreeMap();
            Set<String> set = mSupportedComponents.keySet();
            for (String plat_format : set) {
                SortedMap sm = (SortedMap) mSupportedComponents.get(plat_format);
                if (sm.containsKey(module)) {
                    component_sm.put(plat_format, sm.get(module));
                }
            }
        }
        return component_sm;
    }

    /**
     * Set login flow type before initialisation.
     *
     * @param flowType(1:one-step login,2:two-step login)
     */
    public void setLoginFlowType(int flowType) {
        // Values other than 1 and 2 are ignored. After initialize the choice is also persisted;
        // before it, initialize persists it.
        if (1 == flowType || 2 == flowType) {
            mLoginFlowType = flowType;
            if (null != mLoginSPHelper) {
                mLoginSPHelper.saveInt("wa_sdk_login_flow", flowType);
            }
        }
    }

    public int getLoginFlowType() {
        return mLoginFlowType;
    }

    /**
     * Checks the keys in a fixed order and reports only the first one missing.
     */
    private void checkMetaData(Bundle metaDatas) {
        if (!metaDatas.containsKey(META_KEY_SDK_APP_ID)) {
            mInitialized = false;
            throw new IllegalStateException("Meta-data config error: missing \"" + META_KEY_SDK_APP_ID + "\"");
        }

        if (!metaDatas.containsKey(META_KEY_SDK_APP_KEY)) {
            mInitialized = false;
            throw new IllegalStateException("Meta-data config error: missing \"" + META_KEY_SDK_APP_KEY + "\"");
        }

        if (!metaDatas.containsKey(META_KEY_SDK_HTTP_BASE_URL)) {
            mInitialized = false;
            throw new IllegalStateException("Meta-data config error: missing \"" + META_KEY_SDK_HTTP_BASE_URL + "\"");
        }
    }

    /**
     * Creates each "TRA" component through WAComponentFactory from its platform and module,
     * skipping any that come back null. It casts each to WAITrack and forwards the id.
     */
    private void setUserIdForTrackModule(String userId) {
        SortedMap trackComps = getComponentsByModule("TRA");
        for (WAComponent comp : (Collection<WAComponent>) trackComps.values()) {
            WAITrack track = (WAITrack) WAComponentFactory.createComponent(comp.getPlaf(), comp.getModule());
            if (null != track) {
                track.setUserId(userId);
            }
        }
    }

    /**
     * Held only in memory and not synchronized, unlike the other user fields.
     */
    public void setUserFlag(String userFlag) {
        this.userFlag = userFlag;
    }

    public String getUserFlag() {
        return userFlag;
    }
}
