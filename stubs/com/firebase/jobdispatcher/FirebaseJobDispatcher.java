/*
 * Stand-in for the job dispatcher (the real library is not served): scheduling a job starts its
 * JobService at once with the job's tag, and the service hands it to onStartJob.
 */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public class FirebaseJobDispatcher {

    private final Context context;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.context = driver.getContext();
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /**
     * Agenda o job: inicia o seu serviço. Retorna 0, sucesso.
     */
    public int schedule(Job job) {
        Intent intent = new Intent(context, job.getService())
                .setAction(JobService.ACTION_EXECUTE)
                .putExtra(JobService.EXTRA_TAG, job.getTag());
        context.startService(intent);
        return 0;
    }

}
