/*
 * Base for event senders. The request URL lives in a static field, so calling setRequestURL on any
 * instance changes it for every sender.
 */
package com.wa.sdk.wa.track;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.wa.track.model.Event;

import java.io.Serializable;

public abstract class Sender implements Serializable {
    protected static String mRequestURL = "";

    public void setRequestURL(String requestURL) {
        Sender.mRequestURL = requestURL;
    }

    /**
     * 提交事件数据到服务器
     *
     * @param event
     * @return WAResult
     */
    public abstract WAResult post(Event event);
}
