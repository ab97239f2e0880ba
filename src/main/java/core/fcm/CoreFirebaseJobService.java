/*
 * Passes each dispatched job, with this service and its parameters, to the MessagingManager
 * singleton.
 */
package core.fcm;

import com.firebase.jobdispatcher.JobParameters;
import core.service.JobService;

import core.ui.MessagingManager;

public class CoreFirebaseJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters job) {
        MessagingManager.getInstance().onStartJob(this.getApplicationContext(), this, job);
        // Returns true, which keeps the job open until jobFinished is called, only when
        // MessagingManager reports that it does not use the job dispatcher.
        return !MessagingManager.getInstance().usesJobDispatcher();
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        return false;
    }

}
