/*
 * Stand-in for Firebase JobDispatcher's JobService (the library is not served here): the service
 * that runs a scheduled job, onStartJob, and stops it, onStopJob. Nothing here schedules jobs, so
 * neither is called.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
