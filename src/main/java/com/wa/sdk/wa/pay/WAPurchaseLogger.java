/*
 * Persists purchase-flow log entries and uploads them. addPurchaseLog formats an entry and, when
 * the online client parameter enables log upload, posts it at once. Entries whose post fails, or
 * that are not posted, are queued in mDataQue and appended one at a time by background threads to
 * a per-day file under purchase/log. initialize must run first to choose that folder. Stored files
 * are tracked in mLogFile, where a true value locks a file during its upload so that writes to it
 * wait in the queue. A finished upload deletes the file on success, unlocks it, resumes writing
 * and moves on to the next file.
 */
package com.wa.sdk.wa.pay;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.core.WASdkOnlineParameter;
import com.wa.sdk.wa.core.model.WAParameterResult;
import com.wa.sdk.wa.pay.model.WAPayLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WAPurchaseLogger {

    /**
     * Lazily created singleton shared by every caller; its queue, flags and file map are
     * process-wide.
     */
    private static WAPurchaseLogger mInstance;

    private static final String LOG_FILE_FOLDER = "purchase/log";

    /**
     * Entries waiting to be appended to disk, in arrival order; a locked file's entry is re-added
     * at the tail.
     */
    private final ArrayDeque<WAPayLog> mDataQue = new ArrayDeque<>();

    /**
     * Gives each entry's file name, so all entries from one local day share one file in the
     * default locale.
     */
    private final DateFormat mDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Millisecond timestamp written into each entry's header line.
     */
    private final DateFormat mDetailDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

    /**
     * File name to upload lock, sorted by name; because zero-padded year-month-day names sort
     * lexically in date order, lastKey is the newest day's file.
     */
    private final SortedMap<String, Boolean> mLogFile = new TreeMap<>();

    private File mFileDir = null;

    /**
     * Lets only one write thread run at a time; each thread clears it when done and starts the
     * next write.
     */
    private boolean mIsWriting = false;
    private boolean mInitialized = false;
    /**
     * Lets only one upload chain run at a time; it is cleared when an upload completes.
     */
    private boolean mUploadingFile = false;

    /**
     * Bound to the main looper, so requeues posted from executor threads run on the main thread.
     */
    private final Handler mHandler;

    private WAPurchaseLogger() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static WAPurchaseLogger getInstance() {
        synchronized (WAPurchaseLogger.class) {
            if (mInstance == null) {
                mInstance = new WAPurchaseLogger();
            }
            return mInstance;
        }
    }

    /**
     * A repeat call only prunes and registers files, which may start an upload, and restarts
     * queued writes. A first call that cannot create the folder leaves mInitialized false, so the
     * next call tries again.
     */
    public void initialize(Context context) {
        if (mInitialized) {
            checkPurchaseLogFile();
            if (!mIsWriting && !mDataQue.isEmpty())
                writeLog2File();
            return;
        }

        // getExternalFilesDir returns null when external storage is unavailable, so app-internal
        // storage is used instead.
        File externalFilesDir = context.getExternalFilesDir(null);
        if (externalFilesDir == null) {
            mFileDir = new File(context.getFilesDir(), LOG_FILE_FOLDER);
        } else {
            mFileDir = new File(externalFilesDir, LOG_FILE_FOLDER);
        }

        if (!mFileDir.exists() && !mFileDir.mkdirs()) {
            mInitialized = false;
            return;
        }

        mInitialized = true;

        // Old files are pruned and existing ones registered before draining the queue, so uploads
        // see every stored file.
        checkPurchaseLogFile();
        if (!mIsWriting && !mDataQue.isEmpty())
            writeLog2File();
    }

    /**
     * An empty msg is dropped. A header of "@@", the timestamp, the channel ("FILE" when the
     * channel is empty) and the tag precedes msg, and a blank line follows it.
     */
    public void addPurchaseLog(String payChannel, String tag, String msg) {
        if (StringUtil.isEmpty(msg))
            return;

        final StringBuilder builder = new StringBuilder();
        builder.append("@@").append(mDetailDateFormatter.format(new Date(System.currentTimeMillis())));
        builder.append(" / ").append(StringUtil.isEmpty(payChannel) ? "FILE" : payChannel);
        builder.append(" / ").append(tag).append(":\n").append(msg).append("\n\n");

        final WAPayLog log = new WAPayLog(payChannel, mDateFormatter.format(new Date(System.currentTimeMillis())) + ".log", builder.toString());

        final WAParameterResult parameterResult = WASdkOnlineParameter.getInstance().getClientParameter();
        // Only an uploadPurchaseLog value of 1 enables immediate upload; a missing parameter
        // result disables it.
        if (parameterResult != null && parameterResult.getUploadPurchaseLog() == 1) {

            WAExecutor.getInstance().addExecTask(new Runnable() {
                @Override
                public void run() {
                    // The blocking HTTP post runs on the executor; a null result or any code other
                    // than 200 falls back to disk, posted to the main thread.
                    WAResult result = uploadPurchaseLogAndWaite(log.getMessage(), "");
                    if (result == null || 200 != result.getCode()) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                addLog2Que(log);
                            }
                        });
                    }
                }
            });

        } else {
            addLog2Que(log);
        }
    }

    /**
     * Called when online parameters change, so stored files start uploading as soon as upload
     * becomes enabled.
     */
    public void notifyOnLineParameterUpdate() {
        final WAParameterResult parameterResult = WASdkOnlineParameter.getInstance().getClientParameter();
        if (parameterResult != null && parameterResult.getUploadPurchaseLog() == 1) {
            uploadPurchaseLogFile();
        }
    }

    /**
     * Appends to the queue and starts a write only when none is in progress; a running writer
     * drains the rest itself.
     */
    private void addLog2Que(WAPayLog log) {
        if (log == null)
            return;
        synchronized (mDataQue) {
            mDataQue.add(log);
        }
        if (!mIsWriting)
            writeLog2File();
    }

    /**
     * Returns null before initialization, because mFileDir is not yet set.
     */
    private File getLogFile(String fileName) {
        if (!mInitialized)
            return null;
        return new File(mFileDir, fileName);
    }

    /**
     * Takes one entry per call and hands it to a new thread. That thread calls this method again
     * after the write, so the queue is drained as a chain of single writes.
     */
    private void writeLog2File() {
        // Before initialization the flag is reset so the entry below is polled. getLogFile then
        // returns null, and the entry is dropped with an error log.
        if (!mInitialized) {
            mIsWriting = false;
        }

        if (mIsWriting) {
            return;
        }

        mIsWriting = true;

        final WAPayLog log = mDataQue.poll();
        // An empty entry is skipped, and the next one is tried at once.
        if (log == null || StringUtil.isEmpty(log.getMessage())) {
            mIsWriting = false;
            if (!mDataQue.isEmpty())
                writeLog2File();
            return;
        }

        final File logFile = getLogFile(log.getFilename());
        if (logFile == null) {
            mIsWriting = false;
            if (!mDataQue.isEmpty())
                writeLog2File();
            LogUtil.e(WASdkConstants.TAG, "WAPurchaseLogger--write pay log to file error: get log file failed!");
            return;
        }

        // The file is being uploaded: keep the log queued and retry later
        if (mLogFile.containsKey(logFile.getName()) && mLogFile.get(logFile.getName())) {
            LogUtil.e(WASdkConstants.TAG, "WAPurchaseLogger--write pay log to file error--file locked/" + logFile.getPath());
            mDataQue.add(log);
            mIsWriting = false;
            return;
        }

        Thread mEventThread = new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream writer = null;

                try {
                    // Opened in append mode, so entries from the same day accumulate in one file.
                    writer = new FileOutputStream(logFile, true);
                    writer.write(log.getMessage().getBytes(Charset.forName("UTF-8")));
                    writer.flush();

                    // A newly created file is registered unlocked so that a later upload can pick
                    // it up.
                    if (!mLogFile.containsKey(logFile.getName())) {
                        mLogFile.put(logFile.getName(), false);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (writer != null) {
                        try {
                            writer.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs even after an IOException, so one failed write does not stall the
                    // queue; the failed entry is not retried.
                    mIsWriting = false;
                    if (!mDataQue.isEmpty())
                        writeLog2File();
                }
            }
        }) {
            @Override
            public void interrupt() {
                super.interrupt();
                mIsWriting = false;
                if (!mDataQue.isEmpty())
                    writeLog2File();
            }
        };
        mEventThread.start();
    }

    //- logfile -----------------------------------------------

    private void checkPurchaseLogFile() {
        if (!mInitialized)
            return;

        final DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // 7 days is 604,800,000 ms, which fits in an int; files dated strictly before this moment
        // are deleted.
        final Date thatDay = new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24 * 7);

        File[] files = mFileDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // Only the part before the first dot is parsed, so "<day>.log" yields its day. A
                // name that does not parse as yyyy-MM-dd is kept.
                final String prefix = name.substring(0, name.indexOf("."));
                try {
                    final Date thisDay = format.parse(prefix);

                    return thisDay.before(thatDay);

                } catch (ParseException e) {
                    LogUtil.e(WASdkConstants.TAG, LogUtil.getStackTrace(e));
                    return false;
                }
            }
        });

        if (files != null && files.length > 0) {
            for (File file : files) {
                // The map entry is removed only when deletion succeeds, so a file that cannot be
                // deleted stays listed.
                if (file.delete()) {
                    if (mLogFile.containsKey(file.getName())) {
                        mLogFile.remove(file.getName());
                    }
                }

            }
        }

        // Every file left on disk is registered, and an existing entry keeps its lock state.
        files = mFileDir.listFiles();
        for (File file : files) {
            if (!mLogFile.containsKey(file.getName())) {
                mLogFile.put(file.getName(), false);
            }
        }

        uploadPurchaseLogFile();
    }

    /**
     * Starts the upload of the newest registered file only when initialized, when no upload is in
     * progress and when online parameters enable it.
     */
    private void uploadPurchaseLogFile() {
        if (!mInitialized)
            return;

        if (mUploadingFile)
            return;

        final WAParameterResult parameterResult = WASdkOnlineParameter.getInstance().getClientParameter();
        if (parameterResult == null || parameterResult.getUploadPurchaseLog() != 1)
            return;

        if (mLogFile.size() > 0) {
            try {
                // lastKey throws NoSuchElementException on an empty map, which the catch below
                // logs.
                final String filename = mLogFile.lastKey();
                // Locks the file so writeLog2File requeues that day's entries instead of appending
                // during the upload.
                mLogFile.put(filename, true);

                mUploadingFile = true;

                // The AsyncTask and the executor task below each read and upload this same file.
                // Each one then clears mUploadingFile, deletes the file on success, removes its
                // map entry and calls this method again.
                new UploadPayLogFileTask(filename).execute();

                WAExecutor.getInstance().addExecTask(new Runnable() {
                    @Override
                    public void run() {
                        final File logFile = getLogFile(filename);

                        WAResult result = null;

                        if (logFile == null || !logFile.exists()) {
                            LogUtil.e(WASdkConstants.TAG, "Upload pay log file failed, Log file not found: " + filename);
                            result = new WAResult(-101, "Log file not found");
                        } else {
                            ByteArrayOutputStream byteArrayOutputStream = null;
                            FileInputStream in = null;
                            try {
                                in = new FileInputStream(logFile);
                                byteArrayOutputStream = new ByteArrayOutputStream();

                                // The whole file is read into memory in 2048-byte chunks and sent
                                // as a single logInfo field.
                                byte[] buff = new byte[2048];
                                int len;
                                while ((len = in.read(buff)) > 0) {
                                    byteArrayOutputStream.write(buff, 0, len);
                                }
                                byteArrayOutputStream.flush();

                                result = uploadPurchaseLogAndWaite(byteArrayOutputStream.toString(), "log file: " + filename);
                            } catch (IOException e) {
                                LogUtil.e(WASdkConstants.TAG, LogUtil.getStackTrace(e));
                                result = new WAResult(-101, "Log file not found");
                            } finally {
                                if (in != null) {
                                    try {
                                        in.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                                if (byteArrayOutputStream != null) {
                                    try {
                                        byteArrayOutputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        // Clearing the flag and restarting the writer before the result is checked
                        // lets queued entries reach disk again.
                        mUploadingFile = false;
                        writeLog2File();

                        if (result != null) {
                            if (result.getCode() != 200) {
                                LogUtil.d(WASdkConstants.TAG, "Purchase log file upload failed: " + filename);
                            } else {
                                LogUtil.d(WASdkConstants.TAG, "Purchase log file upload success: " + filename);
                                if (logFile != null && logFile.exists() && logFile.delete()) {
                                    LogUtil.d(WASdkConstants.TAG, "Purchase log file delete success: " + logFile.getPath());
                                } else {
                                    LogUtil.d(WASdkConstants.TAG, "Purchase log file delete failed: " + logFile.getPath());
                                }
                            }
                        }

                        // The entry is removed even after a failed upload, so the file is not
                        // retried until checkPurchaseLogFile registers it again. The recursive
                        // call then picks the next newest file.
                        mLogFile.remove(filename);
                        uploadPurchaseLogFile();
                    }
                });

            } catch (NoSuchElementException e) {
                LogUtil.e(WASdkConstants.TAG, LogUtil.getStackTrace(e));
            }
        }
    }

    /**
     * Blocks on a network post, so callers run it off the main thread. 200 here is the "code"
     * field of the response JSON. A non-200 HTTP status gives 400, and an I/O or JSON error gives
     * -205.
     */
    private WAResult uploadPurchaseLogAndWaite(String info, String extInfo) {

        final long timestamp = WAUtil.getCurrentTimestamp();

        final StringBuilder builder = new StringBuilder();
        // The signature source concatenates version, OS, client id, app id, app key, user id,
        // timestamp and info, in that order. The app key is signed but not sent among the fields
        // below.
        builder.append(WASdkVersion.SDK_VER)
                .append(WASdkProperties.getInstance().getOS())
                .append(WASdkProperties.getInstance().getClientId())
                .append(WASdkProperties.getInstance().getSdkAppId())
                .append(WASdkProperties.getInstance().getSdkAppKey())
                .append(WASdkProperties.getInstance().getUserId())
                .append(timestamp)
                .append(StringUtil.isEmpty(info) ? "" : info);
        final String source = builder.toString();

        String sign = "";
        try {

            sign = WAUtil.getMD5Hex(source);

        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(WASdkConstants.TAG, "Query products request sign error:" + LogUtil.getStackTrace(e));
            return new WAResult(-205, "Get MD5 signature failed");
        }

        // A TreeMap keeps the posted fields in key order.
        final SortedMap<String, Object> bizMap = new TreeMap();
        bizMap.put("sdkVer", WASdkVersion.SDK_VER);
        bizMap.put("os", WASdkProperties.getInstance().getOS());
        bizMap.put("clientId", WASdkProperties.getInstance().getClientId());
        bizMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
        bizMap.put("userId", WASdkProperties.getInstance().getUserId());
        bizMap.put("timestamp", timestamp);
        // logInfo must match the info used in the signature, so both map empty input to "".
        bizMap.put("logInfo", StringUtil.isEmpty(info) ? "" : info);
        bizMap.put("extInfo", StringUtil.isEmpty(extInfo) ? "" : extInfo);
        bizMap.put("osign", sign);

        WAResult result = new WAResult();
        try {

            final HttpResult<String> httpResult = HttpRequest.httpPostRequest(WASdkConstants.TAG,
                    WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/client_purchase_log.do", bizMap);

            final String response = httpResult.getResponseData();

            if (HttpURLConnection.HTTP_OK == httpResult.getResponseCode()) {
                final JSONObject data = new JSONObject(response);
                int code = data.optInt("code");
                final String message = data.optString("message");

                result.setCode(code);
                result.setMessage(message);
            } else {
                result.setCode(HttpURLConnection.HTTP_BAD_REQUEST);
                result.setMessage("Http request error");
            }


        } catch (IOException | JSONException e) {
            LogUtil.d(WASdkConstants.TAG, "Report purchase log -- Exception:" + LogUtil.getStackTrace(e));
            result.setCode(-205);
            result.setMessage(LogUtil.getStackTrace(e));
        }

        return result;
    }

    /**
     * Reads and uploads one stored file in doInBackground. onPostExecute runs on the main thread
     * to clean up and chain to the next file.
     */
    private class UploadPayLogFileTask extends AsyncTask<Void, Integer, WAResult> {
        private String mmFilename;

        UploadPayLogFileTask(String filename) {
            mmFilename = filename;
        }

        @Override
        protected WAResult doInBackground(Void... voids) {
            final File logFile = getLogFile(mmFilename);
            if (logFile == null || !logFile.exists()) {
                LogUtil.e(WASdkConstants.TAG, "Upload pay log file failed, Log file not found: " + mmFilename);
                return new WAResult(-101, "Log file not found");
            }

            ByteArrayOutputStream byteArrayOutputStream = null;
            FileInputStream in = null;
            WAResult result = null;
            try {
                in = new FileInputStream(logFile);
                byteArrayOutputStream = new ByteArrayOutputStream();

                byte[] buff = new byte[2048];
                int len;
                while ((len = in.read(buff)) > 0) {
                    byteArrayOutputStream.write(buff, 0, len);
                }

                result = uploadPurchaseLogAndWaite(byteArrayOutputStream.toString(), "log file: " + mmFilename);
            } catch (IOException e) {
                LogUtil.e(WASdkConstants.TAG, LogUtil.getStackTrace(e));
                result = new WAResult(-101, "Log file not found");
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (byteArrayOutputStream != null) {
                    try {
                        byteArrayOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(WAResult result) {
            super.onPostExecute(result);
            // The upload slot is freed and writing resumed before the result is checked, so
            // entries requeued during the upload are written.
            mUploadingFile = false;
            writeLog2File();

            // The file is deleted only when the task was not cancelled and the server code is 200;
            // otherwise it stays on disk.
            if (!isCancelled() && result != null) {
                if (result.getCode() != 200) {
                    LogUtil.d(WASdkConstants.TAG, "Purchase log file upload failed: " + mmFilename);
                } else {
                    LogUtil.d(WASdkConstants.TAG, "Purchase log file upload success: " + mmFilename);
                    final File logFile = getLogFile(mmFilename);
                    if (logFile != null && logFile.exists()) {
                        if (logFile.delete()) {
                            LogUtil.d(WASdkConstants.TAG, "Purchase log file delete success: " + logFile.getPath());
                        } else {
                            LogUtil.d(WASdkConstants.TAG, "Purchase log file delete failed: " + logFile.getPath());
                        }
                    }
                }
            }

            // Unlocks the file in every case and starts the next upload, which again takes the
            // newest remaining name.
            mLogFile.remove(mmFilename);
            uploadPurchaseLogFile();
        }
    }

}
