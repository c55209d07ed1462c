/*
 * Broadcasts login results and logout events to registered observers while holding the observer
 * collection's lock, walking it by index from last to first; every registered observer must be a
 * WAUserObserver or the cast throws.
 */
package com.wa.sdk.user.observer;

import com.wa.sdk.common.observer.WAObservable;
import com.wa.sdk.user.model.WALoginResult;

public class WAUserObservable extends WAObservable {

	public void notifyLoginResult(int code, String message, WALoginResult result) {
		synchronized (mObservers) {
			for (int i = mObservers.size() - 1; i >= 0; --i) {
				((WAUserObserver) mObservers.get(i)).onLoginResult(code, message, result);
			}
		}
	}
	
	public void notifyLogout() {
		synchronized (mObservers) {
			for (int i = mObservers.size() - 1; i >= 0; --i) {
				((WAUserObserver) mObservers.get(i)).onLogout();
			}
		}
	}
}
