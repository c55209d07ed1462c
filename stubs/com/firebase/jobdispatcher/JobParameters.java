/*
 * Stand-in for Firebase JobDispatcher's JobParameters (the library is not served here): the job
 * that a JobService is asked to run or stop.
 */
package com.firebase.jobdispatcher;

public interface JobParameters {
}
