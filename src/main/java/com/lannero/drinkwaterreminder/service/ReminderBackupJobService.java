/*
 * Runs the startup routine from a scheduled job. Callers can check whether job 1604 is already
 * pending, so it is scheduled only once.
 */
package com.lannero.drinkwaterreminder.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;

import app.util.StartupTask;

/**
 * The periodic job 1604 that MainActivity schedules every 16 minutes (persisted, so it also runs
 * after a reboot, which clears alarms): re-arms the reminders whose stored time has passed.
 */
public class ReminderBackupJobService extends JobService {

    public static boolean isJobScheduled(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A missing scheduler counts as not scheduled.
        if (scheduler != null)
            for (JobInfo job : scheduler.getAllPendingJobs())
                if (job.getId() == 1604)
                    return true;
        return false;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        new StartupTask(getApplicationContext()).run();
        // False tells the system the work finished inside this call, so jobFinished is not needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False asks the system not to retry an interrupted run.
        return false;
    }
}
