/*
 * Process-wide holder of one fixed pool of sixteen threads, created lazily on the first
 * getInstance call. Submitted Runnables run at most sixteen at a time while extra tasks wait in
 * the queue.
 */
package com.wa.sdk.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class WAExecutor {

    private static final int THREAD_POOL_SIZE = 16;

    private static WAExecutor mInstance = null;

    private final ExecutorService mExecutorService = Executors.newFixedThreadPool(THREAD_POOL_SIZE, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r);
        }
    });

    private WAExecutor() {
    }

    public static WAExecutor getInstance() {
        synchronized (WAExecutor.class) {
            if (mInstance == null)
                mInstance = new WAExecutor();

            return mInstance;
        }
    }

    public synchronized void addExecTask(Runnable runnable) {
        // The Future from submit is dropped, so an exception thrown by a task never reaches the
        // caller.
        mExecutorService.submit(runnable);
    }

}
