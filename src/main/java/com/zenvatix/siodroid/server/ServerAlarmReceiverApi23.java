/*
 * Starts Core when its job runs, storing the intent in Core.SERVICEINTENT; it uses startService up
 * to Android 7.1 and startForegroundService from Android 8.
 */
package com.zenvatix.siodroid.server;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class ServerAlarmReceiverApi23 extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Log.d("ServerAlarmReceiver23", "RECEIVED");
        Core.SERVICEINTENT = new Intent(getApplicationContext(), Core.class);
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1){
            getApplicationContext().startService(Core.SERVICEINTENT);
        }else{
            getApplicationContext().startForegroundService(Core.SERVICEINTENT);
        }


        // Returning true tells JobScheduler the job is still running; onStopJob's true asks it to
        // reschedule the job.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return true;
    }
}
