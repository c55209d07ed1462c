/*
 * Hands out rolling sequence strings from one process-wide instance: "n" numbers for normal events
 * and "h" numbers for heartbeats. initialized must run once with a Context to load the saved
 * counters from "wa_sdk_config". Until it runs, both getters return "n1" or "h1" without counting
 * or saving.
 */
package com.wa.sdk.wa.track;

import android.content.Context;

import com.wa.sdk.common.WASharedPrefHelper;

/**
 * 事件流水号编号管理类
 */
public class WAEventSequence {
    private static final long MAX_SEQUENCE_NUM = 1000000;   //最大区间
    private static final String SP_KEY_EVENT_SEQUENCE_NUM = "wa_event_sequence_num";    //普通事件key
    private static final String SP_KEY_HEARTBEAT_SEQUENCE_NUM = "wa_heartbeat_sequence_num";   //心跳事件key

    private static WAEventSequence mInstance;
    private boolean mInitialized;

    private long mEventSeqNum;
    private long mHeartBeatSeqNum;

    private WASharedPrefHelper mSharedPrefHelper;

    private WAEventSequence() {
        mInitialized = false;
        mEventSeqNum = 1;
        mHeartBeatSeqNum = 1;
    }

    public static WAEventSequence getInstance() {
        synchronized (WAEventSequence.class) {
            if (mInstance == null) {
                mInstance = new WAEventSequence();
            }
            return mInstance;
        }
    }

    /**
     * Not synchronized; the flag makes later calls no-ops, so counters that are already running
     * are never reloaded from storage.
     */
    public void initialized(Context context) {
        if (mInitialized) {
            return;
        }
        mSharedPrefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");

        // The stored value is the next number to hand out, and it defaults to 1 on first run.
        mEventSeqNum = mSharedPrefHelper.getLong(SP_KEY_EVENT_SEQUENCE_NUM, 1);
        mHeartBeatSeqNum = mSharedPrefHelper.getLong(SP_KEY_HEARTBEAT_SEQUENCE_NUM, 1);

        mInitialized = true;
    }

    public synchronized String getEventSequence() {
        if (!mInitialized) {
            return "n" + 1;
        }

        String seqString = "n" + mEventSeqNum;
        mEventSeqNum++;
        // Wraps, for example: at 1000000 the call returns "n1000000", the counter becomes 1000001,
        // which is over the maximum, so it resets and the next call returns "n1".
        if (mEventSeqNum > MAX_SEQUENCE_NUM) {
            mEventSeqNum = 1;
        }
        // Saved on every call, so after a restart numbering continues from the next value instead
        // of repeating one.
        mSharedPrefHelper.saveLong(SP_KEY_EVENT_SEQUENCE_NUM, mEventSeqNum);
        return seqString;
    }

    public synchronized String getHeartBeatSequence() {
        if (!mInitialized) {
            return "h" + 1;
        }

        String seqString = "h" + mHeartBeatSeqNum;
        mHeartBeatSeqNum++;
        if (mHeartBeatSeqNum > MAX_SEQUENCE_NUM) {
            mHeartBeatSeqNum = 1;
        }

        mSharedPrefHelper.saveLong(SP_KEY_HEARTBEAT_SEQUENCE_NUM, mHeartBeatSeqNum);
        return seqString;
    }
}
