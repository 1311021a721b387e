/*
 * Calls BootUpReceiver.onReceive twice with a boot-completed intent. With default preferences it
 * expects no activity started and no job pending. With ed_autostartapp and ed_autostart both true
 * it expects pMenu started and exactly one pending job, served by ServerAlarmReceiverApi23.
 */
package com.zenvatix.siodroid.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.zenvatix.siodroid.pMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** At boot the app and the embedded server start only as the preferences say. */
@RunWith(RobolectricTestRunner.class)
public class BootUpReceiverTest {

    @Test
    public void bootStartsAppAndServerOnlyWhenSwitchedOn() {
        Application app = RuntimeEnvironment.getApplication();
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);

        new BootUpReceiver().onReceive(app, boot);
        // Nothing has been started yet, so the shadow's queue of started activities is empty.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(jobs.getAllPendingJobs().isEmpty());

        // Both keys are set together, so this shows only their joint effect, not which key governs
        // the activity and which the job.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("ed_autostartapp", true).putBoolean("ed_autostart", true).commit();
        new BootUpReceiver().onReceive(app, boot);
        // getNextStartedActivity takes the intent off the shadow's queue; the earlier call
        // returned null because nothing had been queued.
        assertEquals(pMenu.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        List<JobInfo> pending = jobs.getAllPendingJobs();
        assertEquals(1, pending.size());
        assertEquals(ServerAlarmReceiverApi23.class.getName(), pending.get(0).getService().getClassName());
    }
}
