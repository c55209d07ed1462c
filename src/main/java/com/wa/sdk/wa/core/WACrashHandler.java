/*
 * Installs itself as the process-wide default uncaught-exception handler. When a thread dies, it
 * gathers device, app and SDK details into sorted maps and writes a readable .log file and a JSON
 * .cache file under the external cache directory. It then hands the crash to the handler it
 * replaced, or kills the process. Each initialize call scans the cache directory on an executor
 * task and collects .cache paths into a shared set; when the network is connected, it uploads the
 * first path with an MD5-signed POST and deletes the file on certain result codes. The maps, the
 * path set and the running flag are shared between the crashing thread and executor tasks, and
 * initialize must run first because it sets the context reference and registers the handler.
 */
package com.wa.sdk.wa.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.FileUtil;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.core.model.WACrashBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentSkipListSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Crash handler
 */
public class WACrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Holds the application context weakly so the singleton does not keep it alive; methods that
     * read it skip their work once it has been cleared.
     */
    private WeakReference<Context> mContextWeakRef;
    /**
     * The default handler that was in place before initialize replaced it, possibly null;
     * uncaughtException forwards each crash to it after the files are saved.
     */
    private Thread.UncaughtExceptionHandler mLocalExceptionHandler;
    /**
     * Created lazily in getInstance under the class lock, so concurrent first calls share one
     * instance.
     */
    private static WACrashHandler mInstance;

    /**
     * Filled again at every crash; TreeMap keeps keys sorted, so the .log file and JSON sections
     * list them alphabetically, and keys from an earlier crash stay unless overwritten.
     */
    private SortedMap<String, String> mDeviceInfo = new TreeMap<>();
    private SortedMap<String, String> mAppInfo = new TreeMap<>();
    private SortedMap<String, String> mSdkInfo = new TreeMap<>();

    /**
     * Paths of pending .cache files. The scan task adds to it and the upload task reads and
     * removes from it on executor threads. first() returns the smallest path, which with the
     * fixed-width timestamp names is the oldest crash.
     */
    private SortedSet<String> mCacheFiles = new ConcurrentSkipListSet<>();
    /**
     * Set once by the first initialize; later calls only refresh the context and rescan, and
     * uploadCrashLog does nothing while it is false.
     */
    private boolean mInitialized = false;
    /**
     * Keeps at most one upload task in flight; it is set before the task is submitted, and the
     * task clears it on every exit path.
     */
    private boolean mTaskRunning = false;

    public static WACrashHandler getInstance() {
        synchronized (WACrashHandler.class) {
            if (mInstance == null) {
                mInstance = new WACrashHandler();
            }
            return mInstance;
        }
    }

    private WACrashHandler() {
    }

    /**
     * A repeated call does not register the handler again, because
     * getDefaultUncaughtExceptionHandler would then return this object and uncaughtException would
     * forward to itself; it only replaces a cleared context and rescans.
     */
    public void initialize(Context context) {
        if (mInitialized) {
            if (mContextWeakRef == null || mContextWeakRef.get() == null) {
                mContextWeakRef = new WeakReference<Context>(context.getApplicationContext());
            }
            scanUnHandledCrashLogCacheFile();
            return;
        }

        mContextWeakRef = new WeakReference<Context>(context.getApplicationContext());
        // The previous default must be read before it is replaced, otherwise it is lost and cannot
        // be chained.
        mLocalExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        mInitialized = true;
        // Runs after mInitialized is set because uploadCrashLog returns early while the flag is
        // false.
        scanUnHandledCrashLogCacheFile();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The files are written before delegating because the delegated handler may end the
        // process.
        handleException(throwable);
        if (mLocalExceptionHandler != null) {
            try {
                mLocalExceptionHandler.uncaughtException(thread, throwable);
                // Termination is left to the previous handler; this method sleeps and kills the
                // process itself only when there is none or it throws.
                return;
            } catch (Exception e) {
                Log.e(WASdkConstants.TAG, "error : ", e);
            }
        }
        try {
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
            Log.e(WASdkConstants.TAG, "error : ", e);
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }

    /**
     * Refreshes all three maps at crash time, so SDK values such as userId are the ones current
     * when the crash happened, then writes both files. Only the JSON .cache file is read back
     * later; it returns false only for a null throwable, and the caller ignores the result.
     */
    private boolean handleException(Throwable throwable) {
        if (throwable == null) {
            return false;
        }
        collectDeviceInfo();
        // The reference is set in initialize before the handler is registered; if the context was
        // collected, app info is skipped and mAppInfo keeps whatever an earlier crash stored,
        // possibly nothing.
        Context context = mContextWeakRef.get();
        if (context != null) {
            collectAppInfo(context);
        }
        collectSDKInfo();

        saveCrashInfo2File(throwable);
        saveCrashJSON2File(throwable);

        return true;
    }


    private void collectDeviceInfo() {
        mDeviceInfo.put("Build.HARDWARE", Build.HARDWARE);
        mDeviceInfo.put("Build.MANUFACTURER", Build.MANUFACTURER);
        mDeviceInfo.put("Build.FINGERPRINT", Build.FINGERPRINT);
        mDeviceInfo.put("Build.BOARD", Build.BOARD);
        mDeviceInfo.put("Build.PRODUCT", Build.PRODUCT);
        mDeviceInfo.put("Build.DEVICE", Build.DEVICE);
        mDeviceInfo.put("Build.MODEL", Build.MODEL);
        mDeviceInfo.put("Build.BOOTLOADER", Build.BOOTLOADER);
        mDeviceInfo.put("Build.BRAND", Build.BRAND);
        // Before Lollipop only the two single ABI fields exist; from Lollipop on the supported ABI
        // array is joined, so {"arm64-v8a","armeabi-v7a"} becomes "[arm64-v8a,armeabi-v7a]".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mDeviceInfo.put("Build.CPU_ABI", Build.CPU_ABI);
            mDeviceInfo.put("Build.CPU_ABI2", Build.CPU_ABI2);
        } else {
            try {
                String[] ABIS = Build.SUPPORTED_ABIS;
                StringBuilder sb = new StringBuilder();
                sb.append("[");
                for (String abi : ABIS) {
                    sb.append(abi).append(",");
                }
                // Drops the comma after the last ABI before the closing bracket is added.
                sb.deleteCharAt(sb.lastIndexOf(","));
                sb.append("]");
                mDeviceInfo.put("Build.SUPPORTED_ABIS", sb.toString());
            } catch (NoSuchFieldError error) {
                try {
                    mDeviceInfo.put("Build.CPU_ABI", Build.CPU_ABI);
                    mDeviceInfo.put("Build.CPU_ABI2", Build.CPU_ABI2);
                } catch (Exception e) {
                }
            }

        }
        mDeviceInfo.put("Build.VERSION.RELEASE", Build.VERSION.RELEASE);
        mDeviceInfo.put("Build.VERSION.SDK_INT", String.valueOf(Build.VERSION.SDK_INT));
    }

    /**
     * A null versionName is stored as an empty string and versionCode as its decimal text; on
     * NameNotFoundException the map keeps its previous values.
     */
    private void collectAppInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "" : pi.versionName;
                String versionCode = String.valueOf(pi.versionCode);
                mAppInfo.put("packageName", pi.packageName);
                mAppInfo.put("versionName", versionName);
                mAppInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(WASdkConstants.TAG, "an error occured when collect package info", e);
        }
    }

    /**
     * Values come from the WASdkProperties singleton at crash time; they go only into the JSON
     * cache, not the .log file, and later supply the upload signature and parameters.
     */
    private void collectSDKInfo() {
        mSdkInfo.put("sdkVer", WASdkVersion.SDK_VER);
        mSdkInfo.put("sdkId", WASdkProperties.getInstance().getSdkId());
        mSdkInfo.put("patchId", String.valueOf(WASdkProperties.getInstance().getPatchId()));
        mSdkInfo.put("patchVer", String.valueOf(WASdkProperties.getInstance().getPatchVersion()));
        mSdkInfo.put("clientId", WASdkProperties.getInstance().getClientId());
        mSdkInfo.put("appId", WASdkProperties.getInstance().getSdkAppId());
        mSdkInfo.put("appKey", WASdkProperties.getInstance().getSdkAppKey());
        mSdkInfo.put("userId", WASdkProperties.getInstance().getUserId());
        mSdkInfo.put("extInfo", WASdkProperties.getInstance().getSdkFingerId());
    }

    /**
     * Builds the human-readable report with device, application and stack-trace sections; SDK info
     * is not included. It returns the file name, or null when the context is gone, the directory
     * cannot be made or writing fails, and the caller ignores it.
     */
    private String saveCrashInfo2File(Throwable throwable) {
        Context context = mContextWeakRef.get();
        if (context == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("Device information:\n");
        for (Map.Entry<String, String> entry : mDeviceInfo.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }
        sb.append("\nApplication information:\n");
        for (Map.Entry<String, String> entry : mAppInfo.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }
        sb.append("\nError information:\n");
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        // printStackTrace already prints the "Caused by" chain, so each cause's trace also appears
        // a second time on its own after the top-level trace.
        Throwable cause = throwable.getCause();
        while (null != cause) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        sb.append(result);
        try {
            long timestamp = System.currentTimeMillis();
            // SSSS pads milliseconds to four digits, so 7 ms formats as 0007; every field has a
            // fixed width, which keeps name order equal to time order.
            String time = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSSS", Locale.getDefault()).format(new Date(timestamp));
            String fileName = "crash_" + time + ".log";
            // Without external storage nothing is written, but the file name is still returned.
            if (FileUtil.hasExternalStorage()) {
                File dir = new File(FileUtil.getExternalCacheDir(context), "/log/crash");
                if (!dir.exists() && !dir.mkdirs()) {
                    return null;
                }
                try (FileOutputStream fos = new FileOutputStream(new File(dir, fileName))) {
                    // getBytes uses the platform default charset, the same one readStringFromFile
                    // decodes with.
                    fos.write(sb.toString().getBytes());
                }
            }
            return fileName;
        } catch (Exception e) {
            Log.e(WASdkConstants.TAG, "an error occur while writing file...", e);
        }
        return null;
    }

    /**
     * Writes the crash as JSON with device, app and sdk objects plus timestamp and exception, the
     * layout getCrashCacheData reads back. putOpt skips null values, so an unset SDK property such
     * as a null userId is simply absent from the file.
     */
    private String saveCrashJSON2File(Throwable throwable) {
        Context context = mContextWeakRef.get();
        if (context == null) {
            return null;
        }
        FileOutputStream fos = null;
        JSONObject json = new JSONObject();
        String fileName = null;
        try {
            JSONObject device = new JSONObject();
            for (Map.Entry<String, String> entry : mDeviceInfo.entrySet()) {
                device.putOpt(entry.getKey(), entry.getValue());
            }
            json.putOpt("device", device);

            JSONObject app = new JSONObject();
            for (Map.Entry<String, String> entry : mAppInfo.entrySet()) {
                app.putOpt(entry.getKey(), entry.getValue());
            }
            json.putOpt("app", app);

            JSONObject sdk = new JSONObject();
            for (Map.Entry<String, String> entry : mSdkInfo.entrySet()) {
                sdk.putOpt(entry.getKey(), entry.getValue());
            }
            json.putOpt("sdk", sdk);
            json.putOpt("timestamp", WAUtil.getCurrentTimestamp());
            json.putOpt("exception", getStackTrace(throwable));

            // The timestamp is formatted again here, so the name can differ by a few milliseconds
            // from the .log file's; the .cache suffix is what the scan filter matches.
            fileName = "crash_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSSS", Locale.getDefault()).format(new Date(System.currentTimeMillis())) + ".cache";
            if (FileUtil.hasExternalStorage()) {
                File crashDir = new File(FileUtil.getExternalCacheDir(context), "/crash/cache");
                // The result of mkdirs is not checked; if the directory still does not exist,
                // opening the stream throws FileNotFoundException, handled below.
                if (!crashDir.exists()) {
                    crashDir.mkdirs();
                }
                File cacheFile = new File(crashDir, fileName);
                fos = new FileOutputStream(cacheFile);
                fos.write(json.toString().getBytes());
                fos.flush();
            }
            // As in the text writer, the name is returned even when no external storage is present
            // and nothing was written.
            return fileName;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            LogUtil.e(WASdkConstants.TAG, "an error occurred while initialed writing file..." + LogUtil.getStackTrace(e));
            // The file name is still reported when the cache file can't be opened
            return fileName;
        } catch (Exception e) {
            LogUtil.e(WASdkConstants.TAG, "an error occurred while writing file..." + LogUtil.getStackTrace(e));
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds a WACrashBean from a cache file; missing sections are skipped, and optString turns
     * any stored value into text. A missing timestamp becomes 0. extInfo is recomputed from the
     * current fingerprint rather than the one saved under sdk at crash time.
     */
    private WACrashBean getCrashCacheData(String fileName) {
        JSONObject jsonObject = readCrashJSONFromFile(fileName);
        if (jsonObject == null) {
            return null;
        }
        WACrashBean crashBean = new WACrashBean();
        JSONObject device = jsonObject.optJSONObject("device");
        if (device != null) {
            Iterator<String> it = device.keys();
            while (it.hasNext()) {
                String key = it.next();
                crashBean.addDeviceInfo(key, device.optString(key));
            }
        }
        JSONObject app = jsonObject.optJSONObject("app");
        if (app != null) {
            Iterator<String> it = app.keys();
            while (it.hasNext()) {
                String key = it.next();
                crashBean.addAppInfo(key, app.optString(key));
            }
        }
        JSONObject sdk = jsonObject.optJSONObject("sdk");
        if (sdk != null) {
            Iterator<String> it = sdk.keys();
            while (it.hasNext()) {
                String key = it.next();
                crashBean.addSdkInfo(key, sdk.optString(key));
            }
        }
        crashBean.setTimestamp(jsonObject.optLong("timestamp"));
        crashBean.setException(jsonObject.optString("exception"));
        crashBean.setExtInfo(crashBean.formatDeviceInfo()+"\nsdkFinger:"+WASdkProperties.getInstance().getSdkFingerId());
        return crashBean;
    }


    /**
     * An empty, unreadable or invalid file is deleted here, so the next scan does not pick it up
     * again; null is returned in those cases.
     */
    private JSONObject readCrashJSONFromFile(String filePath) {
        String json = readStringFromFile(filePath);
        if (StringUtil.isEmpty(json)) {
            FileUtil.deleteFile(new File(filePath));
            return null;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            FileUtil.deleteFile(new File(filePath));
        }
        return jsonObject;
    }

    /**
     * Reads the whole file in 8192-byte chunks and decodes it with the platform default charset.
     * It returns null for an empty path, a missing file or an IOException.
     */
    private String readStringFromFile(String filePath) {
        if (StringUtil.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try {
            fis = new FileInputStream(file);
            bos = new ByteArrayOutputStream();
            byte[] bytes = new byte[8192];
            // i starts at -1 only to be declared; each pass assigns the read count, and the loop
            // ends when read returns -1 at end of file.
            for (int i = -1; (i = fis.read(bytes)) != -1; ) {
                bos.write(bytes, 0, i);
            }
            return bos.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Clears the set at once, then lists .cache files on an executor thread and starts an upload;
     * without external storage or a context nothing is scanned.
     */
    private void scanUnHandledCrashLogCacheFile() {
        // Dropping paths from a previous scan is harmless because their files are still on disk
        // and are found again below.
        mCacheFiles.clear();
        final Context context = mContextWeakRef.get();
        if (context == null) {
            return;
        }
        if (FileUtil.hasExternalStorage()) {
            WAExecutor.getInstance().addExecTask(new Runnable() {
                @Override
                public void run() {
                    File crashDir = new File(FileUtil.getExternalCacheDir(context), "/crash/cache");
                    if (!crashDir.exists()) {
                        return;
                    }
                    File[] files = crashDir.listFiles(new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            return name.endsWith(".cache");
                        }
                    });
                    for (File file : files) {
                        // isFile excludes a directory whose name happens to end in .cache.
                        if (file.isFile() && file.exists()) {
                            LogUtil.d(WASdkConstants.TAG, "Scan a crash log file: " + file.getPath());
                            mCacheFiles.add(file.getPath());
                        }
                    }

                    uploadCrashLog();
                }
            });
        }
    }

    /**
     * Returns without work if an upload is running, initialize has not completed, no paths are
     * pending or the network is down. Each run uploads only the first path; the rest stay in the
     * set until the next initialize clears and rescans it.
     */
    private void uploadCrashLog() {
        if (mTaskRunning) {
            return;
        }
        if (!mInitialized) {
            return;
        }
        if (mCacheFiles.isEmpty()) {
            return;
        }
        if (WANetworkManager.getInstance().isNetworkConnected()) {
            mTaskRunning = true;
            WAExecutor.getInstance().addExecTask(new Runnable() {
                @Override
                public void run() {
                    String cacheFileName;
                    try {
                        // The set can empty between the isEmpty check and this task running, so
                        // NoSuchElementException clears the flag and ends the task.
                        cacheFileName = mCacheFiles.first();
                    } catch (NoSuchElementException e) {
                        mTaskRunning = false;
                        return;
                    }
                    WAResult waResult = uploadCrashLogAndWaite(cacheFileName);
                    int resultCode = waResult.getCode();
                    // -101 is set by uploadCrashLogAndWaite when the file could not be read, and
                    // 200 and 4022 come from the server's response; those delete the file. Any
                    // other code, such as 400 for an HTTP error or -205 for a signing or network
                    // failure, keeps the file for a later scan but drops its path from the set.
                    if (resultCode == -101 || resultCode == 200 || resultCode == 4022) {
                        FileUtil.deleteFile(new File(cacheFileName));
                        mCacheFiles.remove(cacheFileName);
                    } else {
                        mCacheFiles.remove(cacheFileName);
                    }
                    mTaskRunning = false;
                }
            });
        }
    }

    /**
     * Runs synchronously on the executor thread: loads the cached crash, signs it, posts it and
     * turns the response into a WAResult.
     */
    private WAResult uploadCrashLogAndWaite(String filePath) {
        WAResult<String> result = new WAResult<String>();
        WACrashBean crashBean = getCrashCacheData(filePath);
        if (crashBean == null) {
            result.setCode(-101);
            result.setMessage("Can't get crash info");
            return result;
        }

        // The signature input is the values joined without separators in this fixed order,
        // including appKey, which is not sent as a parameter; any change to the fields or their
        // order changes the MD5 digest.
        StringBuilder sb = new StringBuilder();
        sb.append(crashBean.getSdkInfo("sdkId"))
                .append(crashBean.getSdkInfo("sdkVer"))
                .append(crashBean.getSdkInfo("patchId"))
                .append(crashBean.getSdkInfo("patchVer"))
                .append(WASdkProperties.getInstance().getOS())
                .append(crashBean.getDeviceInfo("Build.VERSION.SDK_INT"))
                .append(crashBean.getDeviceInfo("Build.MODEL"))
                .append(crashBean.getAppInfo("packageName"))
                .append(crashBean.getAppInfo("versionName"))
                .append(crashBean.getAppInfo("versionCode"))
                .append(crashBean.getSdkInfo("clientId"))
                .append(crashBean.getSdkInfo("appId"))
                .append(crashBean.getSdkInfo("appKey"))
                .append(crashBean.getSdkInfo("userId"))
                .append(crashBean.getTimestamp());

        String signStr;
        try {
            signStr = WAUtil.getMD5Hex(sb.toString());
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(WASdkConstants.TAG, "Query products request sign error:" + LogUtil.getStackTrace(e));
            result.setCode(-205);
            result.setMessage("Get MD5 signature failed");
            return result;
        }

        // The keys sent differ from the signed fields: appKey is left out, while exceptionInfo and
        // extInfo are sent unsigned, and osign carries the digest.
        SortedMap requestParams = new TreeMap<>();
        requestParams.put("sdkId", crashBean.getSdkInfo("sdkId"));
        requestParams.put("sdkVer", crashBean.getSdkInfo("sdkVer"));
        requestParams.put("patchId", crashBean.getSdkInfo("patchId"));
        requestParams.put("patchVer", crashBean.getSdkInfo("patchVer"));
        requestParams.put("os", WASdkProperties.getInstance().getOS());
        requestParams.put("osVersion", crashBean.getDeviceInfo("Build.VERSION.SDK_INT"));
        requestParams.put("mobileModel", crashBean.getDeviceInfo("Build.MODEL"));
        requestParams.put("packageId", crashBean.getAppInfo("packageName"));
        requestParams.put("packageVerName", crashBean.getAppInfo("versionName"));
        requestParams.put("packageVerCode", crashBean.getAppInfo("versionCode"));
        requestParams.put("clientId", crashBean.getSdkInfo("clientId"));
        requestParams.put("appId", crashBean.getSdkInfo("appId"));
        requestParams.put("userId", crashBean.getSdkInfo("userId"));
        requestParams.put("crashTimestamp", crashBean.getTimestamp());
        requestParams.put("exceptionInfo", crashBean.getException());
        requestParams.put("extInfo", crashBean.getExtInfo());
        requestParams.put("osign", signStr);

        try {
            HttpResult<String> httpResult = HttpRequest.httpPostRequest(WASdkConstants.TAG,
                    WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/crash_report.do",
                    requestParams);
            String responseStringData = httpResult.getResponseData();
            LogUtil.d(WASdkConstants.TAG, "Report crash log " + filePath + " --response data:" + responseStringData);
            // The body is parsed only on HTTP 200; the JSON code and message become the result,
            // with optInt giving 0 when code is missing. Any other status maps to 400.
            if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                JSONObject responseObj = new JSONObject(responseStringData);
                int code = responseObj.optInt("code");
                String message = responseObj.optString("message");
                result.setCode(code);
                result.setMessage(message);
            } else {
                result.setCode(400);
                result.setMessage("Http request error");
            }
        } catch (IOException | JSONException e) {
            LogUtil.e(WASdkConstants.TAG, "Report crash log " + filePath + " IOException:" + LogUtil.getStackTrace(e));
            result.setCode(-205);
            result.setMessage(LogUtil.getStackTrace(e));
        }

        return result;
    }

    /**
     * Produces the same trace text as the .log file, stored under "exception" in the JSON cache
     * and later sent as exceptionInfo.
     */
    private String getStackTrace(Throwable throwable) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        Throwable cause = throwable.getCause();
        while (null != cause) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
