/*
 * Performs blocking HTTP POST and GET calls through HttpURLConnection and returns an HttpResult
 * holding the status code, status message and response body. Both request methods build their
 * parameters with getParamsString, which sorts keys and URL-encodes values as UTF-8. Both then
 * read the body through readFromStream. An EOFException or FileNotFoundException is turned into a
 * result built from the connection's error stream, while any other IOException is thrown to the
 * caller. The class keeps no state between calls apart from its constants.
 */
package com.wa.sdk.common.http;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public final class HttpRequest {
    private static final String DEFAULT_CHARSET = "UTF-8";
    private static final int CONNECTION_TIMEOUT = 10 * 1000;//连接超时时间，毫秒
    private static final int READ_TIMEOUT = 10 * 1000; //读取数据超时时间，毫秒
    private static final int HTTP_BUFFER_SIZE = 8 * 1024;

    /**
     * Sends params in the request body as sorted, encoded key=value pairs joined by '&'; with null
     * or empty params no body is written. The status code and message are read only after the
     * whole body has been read, and that body becomes the result data.
     */
    public static HttpResult httpPostRequest(String TAG, String url, Map<String, ?> params) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        HttpURLConnection connection = null;
        HttpResult result = null;
        // A null or empty tag falls back to a fixed default, so every log line has a tag.
        if (StringUtil.isEmpty(TAG))
            TAG = "WA_INTERFACE_3.7.0.1";
        LogUtil.d(TAG, "HttpRequest-POST-url: " + url);
        try {
            URL uUrl = new URL(url);
            connection = (HttpURLConnection) uUrl.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            // The body has to be written before getInputStream is called, because that call
            // completes the request and starts reading the response.
            connection.connect();

            if (params != null && !params.isEmpty()) {
                String paramString = getParamsString(params, true, true);
                LogUtil.d(TAG, "HttpRequest-POST-Params: " + paramString);
                os = connection.getOutputStream();
                os.write(paramString.getBytes(DEFAULT_CHARSET));
                os.flush();
            }
            is = connection.getInputStream();
            String data = readFromStream(is);
            LogUtil.d(TAG, "HttpRequest-POST-Resp data:" + data);
            result = new HttpResult(connection.getResponseCode(), connection.getResponseMessage());
            result.setResponseData(data);
        } catch (EOFException e) {
            LogUtil.e(TAG, "HttpRequest-POST-Exception:" + LogUtil.getStackTrace(e));
            if (connection != null) {
                is = connection.getErrorStream();
                String data = readFromStream(is);
                result = new HttpResult(connection.getResponseCode(), connection.getResponseMessage());
                result.setResponseData(data);
            } else {
                result = new HttpResult(500, "Internal server error:" + e.getMessage());
            }
        } catch (FileNotFoundException e) {
            LogUtil.e(TAG, "HttpRequest-POST-Exception:" + LogUtil.getStackTrace(e));
            if (connection != null) {
                is = connection.getErrorStream();
                String data = readFromStream(is);
                result = new HttpResult(connection.getResponseCode(), connection.getResponseMessage());
                result.setResponseData(data);
            } else {
                result = new HttpResult(404, "Page not found:" + e.getMessage());
            }
        } finally {
            if (os != null)
                os.close();
            if (connection != null)
                connection.disconnect();
        }
        return result;
    }

    /**
     * Appends params to the URL as a query string and sends no body; the catch blocks handle
     * errors the same way as in httpPostRequest.
     */
    public static HttpResult httpGetRequest(String TAG, String url, Map<String, Object> params) throws IOException {
        InputStream is = null;
        HttpURLConnection connection = null;
        HttpResult result = null;
        if (StringUtil.isEmpty(TAG))
            TAG = "WA_INTERFACE_3.7.0.1";
        LogUtil.d(TAG, "HttpRequest-GET-url: " + url);
        String paramString = null;
        if (params != null && !params.isEmpty()) {
            paramString = getParamsString(params, true, true);
            LogUtil.d(TAG, "Http request parameter: " + paramString);
            url = url + (url.contains("?") ? ("&" + paramString) : ("?" + paramString));
        }
        try {
            URL uUrl = new URL(url);
            connection = (HttpURLConnection) uUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(CONNECTION_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setDoInput(true);
            connection.setDoOutput(false);

            connection.connect();

            is = connection.getInputStream();
            String data = readFromStream(is);
            LogUtil.d(TAG, "HttpRequest--response data:" + data);
            result = new HttpResult(connection.getResponseCode(), connection.getResponseMessage());
            result.setResponseData(data);
        } catch (EOFException e) {
            LogUtil.e(TAG, "HttpRequest-POST-Exception:" + LogUtil.getStackTrace(e));
            if (connection != null) {
                is = connection.getErrorStream();
                String data = readFromStream(is);
                result = new HttpResult(connection.getResponseCode(), connection.getResponseMessage());
                result.setResponseData(data);
            } else {
                result = new HttpResult(500, "Internal server error:" + e.getMessage());
            }
        } catch (FileNotFoundException e) {
            LogUtil.e(TAG, "HttpRequest-POST-Exception:" + LogUtil.getStackTrace(e));
            if (connection != null) {
                is = connection.getErrorStream();
                String data = readFromStream(is);
                result = new HttpResult(connection.getResponseCode(), connection.getResponseMessage());
                result.setResponseData(data);
            } else {
                result = new HttpResult(404, "Page not found:" + e.getMessage());
            }
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return result;
    }

    /**
     * Joins params into key=value pairs separated by '&', ordered by key, and returns null for a
     * null or empty map. With isAllowedToBeEmpty false, entries whose value is null or whose
     * string form is empty are dropped. For example, {b="x y", a=""} with encoding gives "b=x+y",
     * while allowing empties gives "a=&b=x+y".
     */
    public static String getParamsString(Map<String, ?> params, boolean isEncoding, boolean isAllowedToBeEmpty)
            throws UnsupportedEncodingException {
        String str = null;
        StringBuilder params_str = null;
        if (params != null && !params.isEmpty()) {
            params_str = new StringBuilder();
            // Sorted by key
            TreeMap<String, Object> new_params = new TreeMap<String, Object>(params);
            for (String key : new_params.keySet()) {
                Object value = params.get(key);
                if (value == null && !isAllowedToBeEmpty) {
                    continue;
                }
                String value_str = String.valueOf(value);
                if (value_str != null && value_str.length() >= 1 || isAllowedToBeEmpty) {
                    if (params_str.length() > 0)
                        params_str.append("&");
                    params_str.append(key).append("=");
                    // Only values are URL-encoded; keys are appended exactly as given.
                    value_str = isEncoding ? URLEncoder.encode(value_str, DEFAULT_CHARSET) : value_str;
                    params_str.append(value_str);
                }
            }
            str = params_str.toString();
        }
        return str;
    }

    /**
     * Reads the stream to its end in 8 KB chunks and decodes the collected bytes as UTF-8 only
     * once at the end, so a multi-byte character split across two reads is still decoded
     * correctly. A null stream gives an empty string.
     */
    private static String readFromStream(InputStream inStream) throws IOException {
        String data;
        if (inStream == null) {
            data = "";
        } else {
            byte[] buffer = new byte[HTTP_BUFFER_SIZE];
            ByteArrayOutputStream outStream = null;
            try {
                int read;
                outStream = new ByteArrayOutputStream(1);
                while ((read = inStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, read);
                }
                outStream.flush();
                data = new String(outStream.toByteArray(), DEFAULT_CHARSET);
            } finally {
                if (outStream != null) {
                    outStream.close();
                }
            }
        }
        return data;
    }


}
