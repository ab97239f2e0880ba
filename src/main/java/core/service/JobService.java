/*
 * Runs the ServiceScheduler's work as a Firebase JobDispatcher job. onStartJob stores the job
 * parameters and installs a stop listener that calls jobFinished with them. It then runs the
 * scheduler if a start listener is registered.
 */
package core.service;

import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;

import core.AppGlobals;
import core.ui.ServiceScheduler;

public class JobService extends com.firebase.jobdispatcher.JobService {

    private JobParameters getJobParameters() {
        return jobParameters;
    }

    private void setJobParameters(JobParameters jobParameters) {
        this.jobParameters = jobParameters;
    }

    private JobParameters jobParameters;

    @Override
    public boolean onStartJob(JobParameters job) {
        if (job == null) {
            return false;
        }
        setJobParameters(job);
        final ServiceScheduler scheduler = ServiceScheduler.getInstance();
        scheduler.setStopListener(new ServiceScheduler.StopListener() {
            @Override
            public void onStop(Object sender) {
                // needsReschedule is false, so a finished job is not queued again.
                jobFinished(getJobParameters(), false);
                if (ServiceScheduler.getInstance().isSticky()) {
                    Log.d("core.service.JobService", "wakelock liberada");
                }
            }
        });
        if (scheduler.getStartListener() != null) {
            if (scheduler.isSticky()) {
                Log.d("core.ui.Service", "Serviço iniciado");
            }
            scheduler.run();
        }
        // Returning true keeps the job open until the stop listener calls jobFinished; a
        // synchronous scheduler returns false, which ends the job on return.
        return !scheduler.isSynchronous();
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        super.onDestroy();
        AppGlobals.serviceRunning = false;
        if (ServiceScheduler.getInstance().isSticky()) {
            Log.d("core.ui.Service", "Serviço destruído");
        }
        // Returns false, so a stopped job is not rescheduled.
        return false;
    }
}
