/*
 * Job-scheduler entry point of the realtime sales trigger on API 23 and later. Each run first
 * queues the next job, then starts cCloudRealtimeSales, as a foreground service from API 26 on.
 */
package com.zenvatix.siodroid.cloud.system;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

@TargetApi(23)
public class cCloudAlarmReceiverApi23  extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d("cCloudAlarmReceiver23" , "RECEIVED");

        cCloudCommons.ActivateAlarmsForRealtimeSalesPost23(getApplicationContext());

        //Start the real work service
        Intent mIntent = new Intent(getApplicationContext(), cCloudRealtimeSales.class);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1)
            getApplicationContext().startService(mIntent);
        else
            getApplicationContext().startForegroundService(mIntent);

        // False tells the scheduler this job's work is finished. The started service does the
        // rest.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // True asks the scheduler to reschedule a job that was stopped early.
        return true;
    }
}
