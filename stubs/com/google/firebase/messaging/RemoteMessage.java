/*
 * Stand-in for Firebase messaging's RemoteMessage (the Firebase SDK is not served here): a message
 * as the push service hands it to the app: its sender, the time it was sent, its collapse key and
 * its data, a map of strings that the receiver may add to.
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final long sentTime;
    private final String collapseKey;
    private final Map<String, String> data;

    public RemoteMessage(String from, long sentTime, String collapseKey, Map<String, String> data) {
        this.from = from;
        this.sentTime = sentTime;
        this.collapseKey = collapseKey;
        this.data = new HashMap<>(data);
    }

    public String getFrom() {
        return from;
    }

    public long getSentTime() {
        return sentTime;
    }

    public String getCollapseKey() {
        return collapseKey;
    }

    public Map<String, String> getData() {
        return data;
    }
}
