/*
 * Posts one event to the server URL shared through Sender and turns the HTTP reply into a
 * WAResult. The request body is the event's text form, sent as UTF-8 JSON. The whole response is
 * then read into memory. A 200 status keeps the server's reason phrase as the message. Any other
 * status parses the body as JSON and takes its "errmsg" field. Socket timeouts are rethrown as
 * TimeoutException and every other failure as ConnectionException, and the finally block closes
 * the streams and disconnects in every case.
 */
package com.wa.sdk.wa.track;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.WASdkConstants;
import com.wa.sdk.wa.track.exception.ConnectionException;
import com.wa.sdk.wa.track.exception.TimeoutException;
import com.wa.sdk.wa.track.model.Event;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONObject;

import lombok.SneakyThrows;

public class HttpSender extends Sender {
    /**
     * Connect timeout in milliseconds, handed to setConnectTimeout; the read timeout is not taken
     * from here but fixed at 8000 ms.
     */
    private int timeout;

    public HttpSender(int timeout) {
        this.timeout = timeout;
    }

    /**
     * 提交事件数据到服务器
     *
     * @param event
     * @return WAResult
     */
    @Override
    @SneakyThrows
    public WAResult post(Event event) {
        HttpURLConnection con = null;
        InputStream in = null;
        OutputStream os = null;
        ByteArrayOutputStream byteArrayOutputStream = null;

        WAResult result = new WAResult();

        try {
            // mRequestURL is the static value set through Sender.setRequestURL; an empty or
            // malformed value throws here and surfaces as ConnectionException.
            URL url = new URL(mRequestURL);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setConnectTimeout(timeout);
            con.setReadTimeout(8000);
            con.setRequestProperty("Content-Type", "application/json;charset=" + "utf8");
            con.setDoInput(true);
            con.setDoOutput(true);

            String buffer = event.toString();

            LogUtil.d(WASdkConstants.TAG, "WASdkTrack--url:" + mRequestURL + "\n eventName:" + event.getEvent() + "\nRequest data: " + buffer);

            os = con.getOutputStream();
            os.write(buffer.getBytes("UTF-8"));
            // The getResponseCode call on the next line sends the request; statuses of 400 or more
            // are read through getErrorStream because getInputStream throws IOException for them.
            os.flush();

            in = con.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST ? con.getErrorStream() : con.getInputStream();

            int length;
            // Reads in 16 KB chunks; the byte stream starts at capacity 1 and grows as chunks are
            // appended.
            byte[] buf = new byte[16 * 1024];

            byteArrayOutputStream = new ByteArrayOutputStream(1);

            while ((length = in.read(buf)) != -1) {
                byteArrayOutputStream.write(buf, 0, length);
            }
            byteArrayOutputStream.flush();

            byte[] data = byteArrayOutputStream.toByteArray();
            String recvContent = new String(data, "UTF-8");
            result.setCode(con.getResponseCode());
            // Only exactly 200 counts as success; a 201 or 204 also takes the JSON branch, where a
            // body that is not JSON throws JSONException and ends up as ConnectionException.
            if (HttpURLConnection.HTTP_OK == result.getCode()) {
                result.setMessage(con.getResponseMessage());
            } else {
                JSONObject jsonObject = new JSONObject(recvContent);
                result.setMessage(jsonObject.optString("errmsg"));
            }
        } catch (SocketTimeoutException e) {
            result.setCode(0);
            result.setMessage(e.getMessage());
            throw new TimeoutException(e.getMessage(), e);
        } catch (Exception e) {
            result.setCode(0);
            result.setMessage(e.getMessage());
            throw new ConnectionException(e.getMessage(), e);
        } finally {
            // Close IO streams
            if (os != null) {
                // Each close has its own try so one failing close does not skip the rest; the
                // connection is disconnected only after its streams are closed.
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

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

            if (con != null) {
                con.disconnect();
            }
        }

        return result;
    }

    /**
     * Drains a stream into a UTF-8 string in 2 KB chunks, returning "" for null; it closes only
     * its own byte buffer and leaves the input stream to the caller.
     */
    @SneakyThrows
    private static String readFromStream(InputStream inputStream) {
        if (inputStream == null) {
            return "";
        }

        String recvContent;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            int length;
            byte[] buf = new byte[2 * 1024];
            byteArrayOutputStream = new ByteArrayOutputStream(1);
            while ((length = inputStream.read(buf)) != -1) {
                byteArrayOutputStream.write(buf, 0, length);
            }
            byteArrayOutputStream.flush();

            byte[] data = byteArrayOutputStream.toByteArray();
            recvContent = new String(data, "UTF-8");
        } finally {
            if (byteArrayOutputStream != null) {
                byteArrayOutputStream.close();
            }
        }

        return recvContent;
    }
}
