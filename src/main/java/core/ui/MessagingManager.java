/*
 * Routes Firebase Cloud Messaging events to one app-supplied Listener through a process-wide
 * singleton. Each entry point (onTokenRefresh, onMessageReceived and onStartJob) first fills
 * AppGlobals and refreshes AppProfile, and stops there when no listener is set. A received message
 * is stored as the last message and a dispatcher job for CoreFirebaseJobService is scheduled; when
 * that job starts, onStartJob hands the listener the stored message. Depending on
 * usesJobDispatcher, listener calls run directly or inside an AsyncRequest.
 */
package core.ui;

import android.content.Context;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.Trigger;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import core.AppGlobals;
import core.AsyncRequest;
import core.fcm.CoreFirebaseJobService;
import core.ui.list.ArgsBuilder;

public class MessagingManager {

    /**
     * Passed to the listener so the token is read only when the listener calls fetchToken.
     */
    public class TokenFetcher {

        public String fetchToken() {

            return FirebaseInstanceId.getInstance().getToken();

        }

    }

    /**
     * Wraps the message handed to the listener when a job starts; it holds null if no message has
     * been stored in this process.
     */
    public class PendingMessage {

        public PendingMessage(RemoteMessage message) {

            setMessage(message);

        }

        private RemoteMessage message;

        private void setMessage(RemoteMessage value) {

            message = value;

        }

        public RemoteMessage getMessage() {

            return message;

        }

    }

    public interface Listener {

        void onTokenFetcher(Object sender, TokenFetcher args);

        void onPendingMessage(Object sender, PendingMessage args);

    }

    /**
     * Created by getInstance on the first call; the private constructor makes that the only way
     * in.
     */
    private static MessagingManager instance;

    /**
     * Only the most recent message is kept, so a later message overwrites one whose job has not
     * started yet.
     */
    private RemoteMessage lastMessage;

    private MessagingManager() {  }

    private Listener listener;

    private boolean usesJobs, debugEnabled;

    public static MessagingManager getInstance() {

        if(instance == null) {

            instance = new MessagingManager();

        }

        return instance;

    }

    private void setLastMessage(RemoteMessage value) {

        lastMessage = value;

    }

    /**
     * Drops the message unless debug logging is on; the caller still builds the argument string.
     */
    private void logDebug(String message) {

        if(!isDebugEnabled()) {
            return;
        }

        Log.d("FirebaseCloudMessaging", message);

    }

    /**
     * Each entry point may run before any activity exists. The globals are filled only while still
     * unset, so a running activity's context is kept. The package name is read from the context,
     * which shareApp uses as the store id. The profile is refreshed on every call.
     */
    private void init(Context context) {

        if(AppGlobals.appContext == null) {

            AppGlobals.appContext = context;

        }

        if(AppGlobals.packageName == null) {

            AppGlobals.packageName = context.getPackageName();

        }

        AppProfile.getInstance().refresh();

    }

    public MessagingManager setListener(Listener value) {

        listener = value;

        return this;

    }

    private Listener getListener() {

        return listener;

    }

    private boolean isDebugEnabled() {

        return debugEnabled;

    }

    private RemoteMessage getLastMessage() {

        return lastMessage;

    }

    /**
     * Schedules an immediate job under a fixed tag with replaceCurrent set, so a new schedule
     * replaces a pending job with that tag instead of queuing a second one.
     */
    private void scheduleJob() {

        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(AppGlobals.appContext));
        dispatcher.schedule(dispatcher.newJobBuilder()
                .setService(CoreFirebaseJobService.class)
                .setTrigger(Trigger.NOW)
                .setTag("my-job-tag")
                .setReplaceCurrent(true)
                .build());

    }

    /**
     * With the job dispatcher on, the listener is called on this thread; otherwise the call runs
     * inside an AsyncRequest progress callback, and errors given to the result callback are
     * printed.
     */
    public MessagingManager onTokenRefresh(Context context) {

        init(context);

        if(getListener() == null) {
            return this;
        }

        if(usesJobDispatcher()) {
            getListener().onTokenFetcher(this, new TokenFetcher());
        } else {
            new AsyncRequest()
                .setProgressCallback(new AsyncRequest.ProgressListener() {
                    @Override
                    public void onProgress(Object sender, AsyncRequest.ProgressBuilder args) {
                        getListener().onTokenFetcher(MessagingManager.this, new TokenFetcher());
                    }
                })
                .setResultCallback(new AsyncRequest.ResultListener() {
                    @Override
                    public void onResult(Object sender, AsyncRequest.Outcome args) {
                        if(args.getError() != null) {
                            args.getError().printStackTrace();
                        }
                    }
                }).execute2();
        }

        logDebug("Refreshed token: " + new TokenFetcher().fetchToken());

        return this;

    }

    /**
     * In the AsyncRequest branch, the job service and its parameters travel in the payload under
     * jobService and jobParameters. After the listener runs, jobFinished is called with
     * needsReschedule false, so the job is not retried.
     */
    public MessagingManager onStartJob(Context context, final JobService jobService, final JobParameters jobParameters) {

        init(context);

        if(getListener() == null) {
            return this;
        }

        logDebug("Job started");

        if(usesJobDispatcher()) {

            getListener().onPendingMessage(this, new PendingMessage(getLastMessage()));

        } else {
            new AsyncRequest()
                .setProgressCallback(new AsyncRequest.ProgressListener() {
                    @Override
                    public void onProgress(Object sender, AsyncRequest.ProgressBuilder args) {
                        getListener().onPendingMessage(MessagingManager.this, new PendingMessage(getLastMessage()));
                        // The keys read here must match those put into the ArgsBuilder below.
                        JobParameters jobData = (JobParameters) args.getPayload().getColumn("jobParameters")
                                .getValue();
                        ((JobService) args.getPayload().getColumn("jobService")
                                .getValue()).jobFinished(jobData, false);
                    }
                }).setResultCallback(new AsyncRequest.ResultListener() {
                @Override
                public void onResult(Object sender, AsyncRequest.Outcome args) {
                    logDebug("Job completed");
                    if(args.hasError()) {
                        args.getError().printStackTrace();
                    }
                }
            }).setPayload(new ArgsBuilder()
                                .putValue("jobService", jobService)
                                .putValue("jobParameters", jobParameters))
                    .execute2();
        }

        return this;

    }

    /**
     * A null message returns after init without storing anything. The data and notification logs
     * run only when there is a data payload or a notification.
     */
    public MessagingManager onMessageReceived(Context context, RemoteMessage remoteMessage) {

        init(context);

        if(getListener() == null) {
            return this;
        }

        if(remoteMessage == null) {
            return this;
        }

        setLastMessage(remoteMessage);

        logDebug("From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {

            logDebug("Message data payload: " + remoteMessage.getData());

        }

        if (remoteMessage.getNotification() != null) {

            logDebug("Message Notification Body: " + remoteMessage.getNotification().getBody());

        }

        // Scheduling errors are printed in the direct branch; in the AsyncRequest branch,
        // scheduleJob runs from the progress callback with setParallel(false).
        if(usesJobDispatcher()) {
            try {
                scheduleJob();
            } catch(Exception e) {

                e.printStackTrace();

            }
        } else {
            new AsyncRequest()
                .setProgressCallback(new AsyncRequest.ProgressListener() {
                    @Override
                    public void onProgress(Object sender, AsyncRequest.ProgressBuilder args) {
                        scheduleJob();
                    }
                })
                .setParallel(false).execute2();
        }

        logDebug("Scheduling job to long time execution");

        return this;

    }

    /**
     * Picks the direct branch in all three entry points; the flag is false by default.
     */
    public boolean usesJobDispatcher() {
        return usesJobs;
    }
}
