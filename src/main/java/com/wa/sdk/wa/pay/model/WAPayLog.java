package com.wa.sdk.wa.pay.model;

/**
 * One purchase log entry of a pay channel, with the file it is written to.
 */
public class WAPayLog {

    private final String channel;
    private final String filename;
    private final String message;

    public WAPayLog(String channel, String filename, String message) {
        this.channel = channel;
        this.filename = filename;
        this.message = message;
    }

    public String getFilename() {
        return filename;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "WAPayLog{" +
                "channel='" + channel + '\'' +
                ", filename='" + filename + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
