package com.wa.sdk.push.push;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

/**
 * Job service that does no work: jobs are neither started nor rescheduled.
 */
public class WAJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters job) {
        // False reports that no work is still running for this job.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        // False asks the dispatcher not to retry the stopped job.
        return false;
    }
}
