package com.wa.sdk.common.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of observers; subclasses walk mObservers, holding its lock, to notify them.
 */
public class WAObservable {

    protected final List<Object> mObservers = new ArrayList<>();

    public void registerObserver(Object observer) {
        if (observer == null) {
            throw new IllegalArgumentException("The observer is null.");
        }
        synchronized (mObservers) {
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }
    }

    public void unregisterObserver(Object observer) {
        synchronized (mObservers) {
            mObservers.remove(observer);
        }
    }

    public boolean containsObserver(Object observer) {
        synchronized (mObservers) {
            return mObservers.contains(observer);
        }
    }

    public void unregisterAll() {
        synchronized (mObservers) {
            mObservers.clear();
        }
    }
}
