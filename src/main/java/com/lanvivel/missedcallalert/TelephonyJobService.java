package com.lanvivel.missedcallalert;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import java.util.List;

public class TelephonyJobService extends JobService
{
    static String TAG = "TelephonyJobService";
    private Context mContext = this;
    static final int MY_JOB_ID = 1000;

    /**
     * 15 * 60 * 1000 = 900,000 ms (15 minutes), the shortest period JobScheduler allows for
     * periodic jobs.
     */
    static long REFRESH_INTERVAL = 15 * 60 * 1000;
    public static void checkAndStart(Context context) {
        Log.e(TAG, "checkAndStart() ...");
        ComponentName serviceName = new ComponentName(context, TelephonyJobService.class);
        JobScheduler js = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        // Scheduling again with the same ID would replace the pending job and restart its period,
        // so an existing one is kept.
        List<JobInfo> jobList = js.getAllPendingJobs();
        for (JobInfo jobInfo : jobList) {
            if (jobInfo.getId() == MY_JOB_ID) {
                Log.e(TAG, "checkAndStart(): already scheduled ...");
                return;
            }
        }
        // start this job ...
        JobInfo jobInfo = new JobInfo.Builder(MY_JOB_ID, serviceName).setPeriodic(REFRESH_INTERVAL).setPersisted(true).build();
        js.schedule(jobInfo);
        Log.e(TAG, "checkAndStart(): job scheduled ..." );

    }

    @Override
    public boolean onStartJob(JobParameters params) {
        L.Trace.add(mContext, TAG, "onStartJob() ..............................................");
        RobotService.control(mContext, Str.SmartManagerService, null, null, false);
        // False means the work ends here, so jobFinished() is never called.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.e(TAG, "onStopJob() ..............................................");
        // False: no retry of this run.
        return false;
    }
}
