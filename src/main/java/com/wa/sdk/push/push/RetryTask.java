/*
 * Retries a message receipt through the manager, counting this try as attempt plus one.
 */
package com.wa.sdk.push.push;

class RetryTask implements Runnable {

    final WAPushApi manager;
    final String msgId;
    final int attempt;

    RetryTask(WAPushApi manager, String msgId, int attempt) {
        this.manager = manager;
        this.msgId = msgId;
        this.attempt = attempt;
    }

    @Override
    public void run() {
        // A msgId no longer in receiptCachePrefs is skipped, so nothing is sent.
        if (manager.receiptCachePrefs.contains(msgId)) {
            manager.sendReceivedReceipt(msgId, attempt + 1);
        }
    }

}
