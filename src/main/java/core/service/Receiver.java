/*
 * Handles three kinds of broadcast: notification taps, device boot and service-start signals.
 * onReceive fills AppGlobals.appContext and packageName when they are still null, stores the
 * intent and dispatches on its action. A notification tap reopens the launcher activity, boot may
 * start the ServiceScheduler, and a service-start action schedules JobService through
 * FirebaseJobDispatcher.
 */
package core.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;

import core.AppException;
import core.AppGlobals;
import core.ui.Activity;
import core.ui.AppProfile;

public class Receiver extends BroadcastReceiver {
    private Intent intent;

    private void setIntent(Intent intent) {
        this.intent = intent;
    }

    private void logDebug(String message) {
        if (!isDebugEnabled()) {
            return;
        }
        Log.d("core.service.Receiver", message);
    }

    private void launchApp() {
        try {
            // Finishes the current activity only when appContext is a core.ui.Activity. Otherwise
            // the ClassCastException is printed and the launch still goes ahead.
            Activity act = (Activity) AppGlobals.appContext;
            act.setSuppressCleanup(true).finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The launcher class must be named <packageName>.AppActivity. NEW_TASK is needed to
            // start an activity from a non-activity context.
            Intent i = new Intent(AppGlobals.appContext, Class.forName(AppGlobals.packageName + ".AppActivity"));
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppGlobals.appContext.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Intent getIntent() {
        return intent;
    }

    private boolean isDebugEnabled() {
        return debugEnabled;
    }

    private boolean debugEnabled;

    protected void handleBoot() {
        logDebug("Invocou o boot");
        try {
            AppProfile profile = AppProfile.getInstance();
            profile.refresh();
            // Starts only when boot start is enabled and a start listener exists; refresh runs
            // before either flag is read.
            if (profile.getServiceScheduler().isBootStart() && profile.getServiceScheduler().getStartListener() != null) {
                profile.getServiceScheduler().start();
            }
        } catch (Exception e) {
            throw new AppException(e.getMessage(), e.getStackTrace());
        }
    }

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
    }

    protected void handleNotification() {
        // The session number is the action suffix, so "core.ui.Notification.DEFAULT_ACTION.3" sets
        // sessionCount to 3. A non-numeric suffix throws NumberFormatException.
        AppGlobals.sessionCount = Integer.parseInt(getIntent().getAction().replace("core.ui.Notification.DEFAULT_ACTION.", ""));
        logDebug("Notificação invocada: " + AppGlobals.sessionCount);
        launchApp();
    }

    protected void handleServiceStarted() {
        try {
            // A scheduling failure is printed and swallowed, so it does not propagate out of
            // onReceive.
            scheduleJob();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void scheduleJob() {
        AppProfile profile = AppProfile.getInstance();
        profile.refresh();
        if (profile.getServiceScheduler().isSticky() || isDebugEnabled()) {
            logDebug("método callServiceNewWay invocado");
        }
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(AppGlobals.appContext));
        // The fixed tag combined with setReplaceCurrent(true) makes a repeated start broadcast
        // replace the pending job instead of adding another.
        dispatcher.schedule(dispatcher.newJobBuilder()
                .setService(JobService.class)
                .setTag("my-job-tag")
                .setReplaceCurrent(true)
                .build());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reset on every broadcast, so logDebug stays silent unless something enables it during
        // handling.
        setDebugEnabled(false);
        if (AppGlobals.appContext == null) {
            AppGlobals.appContext = context;
        }
        if (AppGlobals.packageName == null) {
            AppGlobals.packageName = context.getPackageName();
        }
        setIntent(intent);
        // Notification actions are matched with contains because they carry a numeric suffix. The
        // other actions are compared case-insensitively, and unknown actions are ignored.
        if (intent.getAction().contains("core.ui.Notification.DEFAULT_ACTION")) {
            handleNotification();
        } else if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
            handleBoot();
        } else if (intent.getAction().equalsIgnoreCase("core.ui.Service.ACTION_SERVICE_STARTED") ||
                intent.getAction().equalsIgnoreCase("core.ui.Service.ACTION_SERVICE_EXACT_STARTED")) {
            handleServiceStarted();
        }
    }
}
