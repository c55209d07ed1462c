/*
 * A singleton that keeps two growing lists of text lines, logs and events, each starting with an
 * HH:mm:ss.SSS time. After each add or clear, every registered LogcatListener is told on the main
 * thread. Lines may come from any thread: each list is locked on itself, and the listener list is
 * copied before it is walked. enable places a Button in the activity's window through WAFlowBean
 * and gives its WALogcatClickListener this object and the activity. openLogcatActivity hides that
 * button, and onLogcatClosed shows it again while the logcat is still enabled. The two auto-scroll
 * flags are only stored here for the UI to read.
 */
package com.wa.sdk.wa.common.logcat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.wa.R;
import com.wa.sdk.wa.common.bean.WAFlowBean;
import com.wa.sdk.wa.common.logcat.listener.LogcatListener;
import com.wa.sdk.wa.common.logcat.ui.activity.LogcatActivity;
import com.wa.sdk.wa.common.logcat.ui.fragment.LogFragment;
import com.wa.sdk.wa.track.model.Event;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The SDK's in-app logcat: keeps the log and event lines for LogcatActivity and, while it is
 * enabled, shows a floating entry over the game that opens that screen.
 */
public class WALogcat {

    /**
     * Created lazily under the class lock in getInstance.
     */
    private static WALogcat mInstance;

    /**
     * Lines of LogFragment.TYPE_LOG. Neither list has a size cap, so each grows until it is
     * cleared.
     */
    private final List<CharSequence> mLogs = new ArrayList<>();
    private final List<CharSequence> mEvents = new ArrayList<>();
    private final List<LogcatListener> mListeners = new ArrayList<>();
    /**
     * A main-thread handler, so listeners, which update views, run on the UI thread whichever
     * thread added the line.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * SimpleDateFormat keeps internal state during format, so formatTime locks on it before each
     * use.
     */
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

    private boolean mLogAutoScroll = true;
    private boolean mEventAutoScroll = true;
    /**
     * Set by enable and cleared by disable. onLogcatClosed shows the entry again only while this
     * is true.
     */
    private boolean mEnabled = false;
    private WAFlowBean mEntry;

    private WALogcat() {
    }

    public static WALogcat getInstance() {
        synchronized (WALogcat.class) {
            if (mInstance == null) {
                mInstance = new WALogcat();
            }
            return mInstance;
        }
    }

    /**
     * Shows the floating entry over the activity's window.
     */
    public void enable(Activity activity) {
        // Removes the entry from any earlier enable first, so at most one floating button exists.
        // disable clears mEnabled, which is why it is set again on the next line.
        disable();
        mEnabled = true;
        Button button = new Button(activity);
        button.setText(R.string.wa_sdk_logcat);
        button.setOnClickListener(new WALogcatClickListener(this, activity));
        // An application-level window that never takes key focus, so key input keeps going to the
        // game. The size wraps the button, and the gravity below pins it to the top-left corner.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.START;
        mEntry = new WAFlowBean();
        mEntry.activity = activity;
        mEntry.view = button;
        mEntry.windowManager = activity.getWindowManager();
        mEntry.layoutParams = params;
        mEntry.showView();
    }

    /**
     * Removes the floating entry.
     */
    public void disable() {
        mEnabled = false;
        if (mEntry != null) {
            mEntry.hideView();
            mEntry = null;
        }
    }

    private String formatTime(Date date) {
        synchronized (mTimeFormat) {
            return mTimeFormat.format(date);
        }
    }

    public void log(String tag, String text) {
        // For example, log("SDK", "init") at 10:02:03.045 adds the line "10:02:03.045 SDK: init".
        add(mLogs, formatTime(new Date()) + " " + tag + ": " + text, LogFragment.TYPE_LOG);
    }

    public void logEvent(String id, String type, long rewardCoins, String desc) {
        add(mEvents, formatTime(new Date()) + " " + id + " " + type + " " + rewardCoins + " " + desc,
                LogFragment.TYPE_EVENT);
    }

    /**
     * An event that the WINGA tracker posted: its name, the answer and how long the post took,
     * then its body.
     */
    public static void logGHWEvent(Event event, long startTime, long endTime, WAResult result) {
        WALogcat logcat = getInstance();
        // The time shown is the post's start, not the current time. For example, a start of 1000
        // and an end of 1250 gives "... WINGA <event name> <code> (250 ms)", followed by the
        // event's toString on the next line.
        logcat.add(logcat.mEvents, logcat.formatTime(new Date(startTime)) + " WINGA " + event.getEvent()
                + " " + result.getCode() + " (" + (endTime - startTime) + " ms)\n" + event, LogFragment.TYPE_EVENT);
    }

    private void add(List<CharSequence> lines, CharSequence line, int type) {
        // The list lock is released before notifying. Listeners read back through getLog or
        // getEvent, which take the lock again.
        synchronized (lines) {
            lines.add(line);
        }
        notifyListeners(type);
    }

    private void notifyListeners(final int type) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Iterates over a copy, so a listener can add or remove itself during the loop
                // without a ConcurrentModificationException.
                for (LogcatListener listener : new ArrayList<>(mListeners)) {
                    listener.onLogUpdated(type);
                }
            }
        });
    }

    public int getLogSize() {
        synchronized (mLogs) {
            return mLogs.size();
        }
    }

    public int getEventSize() {
        synchronized (mEvents) {
            return mEvents.size();
        }
    }

    public CharSequence getLog(int position) {
        synchronized (mLogs) {
            // position must be below getLogSize(). A clear made between the two calls shrinks the
            // list to zero.
            return mLogs.get(position);
        }
    }

    public CharSequence getEvent(int position) {
        synchronized (mEvents) {
            return mEvents.get(position);
        }
    }

    public void clearLog() {
        synchronized (mLogs) {
            mLogs.clear();
        }
        notifyListeners(LogFragment.TYPE_LOG);
    }

    public void clearEvent() {
        synchronized (mEvents) {
            mEvents.clear();
        }
        notifyListeners(LogFragment.TYPE_EVENT);
    }

    public boolean isLogAutoScroll() {
        return mLogAutoScroll;
    }

    public void setLogAutoScroll(boolean autoScroll) {
        mLogAutoScroll = autoScroll;
    }

    public boolean isEventAutoScroll() {
        return mEventAutoScroll;
    }

    public void setEventAutoScroll(boolean autoScroll) {
        mEventAutoScroll = autoScroll;
    }

    public void addLogListener(LogcatListener listener) {
        // A listener that is already present is not added again, so it is told once per change.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeLogListener(LogcatListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Opens LogcatActivity; the floating entry stays hidden while it is open.
     */
    void openLogcatActivity(Context context) {
        if (mEntry != null) {
            mEntry.hideView();
        }
        Intent intent = new Intent(context, LogcatActivity.class);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * LogcatActivity is gone: the floating entry shows again while the logcat is enabled.
     */
    public void onLogcatClosed() {
        // disable sets mEntry to null, so a disabled logcat stays hidden even when this is called.
        if (mEnabled && mEntry != null) {
            mEntry.showView();
        }
    }
}
