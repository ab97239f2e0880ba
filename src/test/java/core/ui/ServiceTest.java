/*
 * Tests the background service scheduler and its Receiver: each test configures the
 * ServiceScheduler singleton with listeners that record "start " or "stop " into events and note
 * the running thread, then acts as the host by taking the started-service intents and building
 * those services itself. State shared across steps is the events text, listenerThread, the globals
 * in AppGlobals and the last-run time stored under "service_last_time_runned" in the "core"
 * preferences. The listeners must be set before a start is triggered, since a start with no start
 * listener throws.
 */
package core.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.example.app.AppActivity;
import com.example.app.Host;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import core.AppException;
import core.AppGlobals;
import core.service.JobService;
import core.service.Receiver;
import core.service.Service;

/**
 * O serviço em segundo plano e o Receiver; o host (entregar o alarme ou o boot, iniciar os
 * serviços pedidos) é feito como o Robolectric faz.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    private Application app;
    /**
     * Holds the listener calls in order as one string, so a whole sequence such as "start stop "
     * is checked with one equality.
     */
    private final StringBuilder events = new StringBuilder();
    /**
     * Volatile because the listener may write it from a worker thread while the test thread reads
     * it.
     */
    private volatile Thread listenerThread;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** O que o perfil do aplicativo faz ao configurar o serviço. */
    private ServiceScheduler scheduler() {
        // Each call registers the listeners on the singleton again; the setters chain, so callers
        // can keep configuring the returned scheduler.
        return ServiceScheduler.getInstance()
                .setOnStartListener((sender, request) -> {
                    listenerThread = Thread.currentThread();
                    events.append("start ");
                })
                .setStopListener(sender -> events.append("stop "));
    }

    /** O próximo serviço deste aplicativo que foi iniciado (o SDK de anúncios também inicia os seus). */
    private Intent started(Class<?> service) {
        // Takes intents off the started-service queue until one matches, so any intents it skips
        // or returns are consumed and a later call will not see them; it returns null once the
        // queue is empty.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    private long lastRun() {
        // Returns -1 when the key was never written; the tests expect a positive time after a run
        // and 0 after stop().
        return app.getSharedPreferences("core", Context.MODE_PRIVATE).getLong("service_last_time_runned", -1);
    }

    @Test
    public void onceAfterTheLoadInTheService() throws Exception {
        scheduler();
        // Nothing is started at launch; only after the main looper advances 5000 ms does the
        // Service start request appear.
        Host.launch();
        assertNull(started(Service.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        Intent started = started(Service.class);

        Robolectric.buildService(Service.class, started).create().startCommand(0, 1);
        // The listeners run off the main thread, so the test polls until both events arrive.
        Host.waitFor(() -> events.toString().equals("start stop "));
        assertNotSame(Looper.getMainLooper().getThread(), listenerThread);
        assertTrue(lastRun() > 0);
        assertFalse(AppGlobals.serviceRunning);

        // Per the asserts below, stop() stops the Service and resets the stored last run to 0.
        ServiceScheduler.getInstance().stop();
        assertEquals(Service.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(0, lastRun());

        // síncrono: o listener roda na thread de quem chama e o de parada logo depois
        scheduler().setSynchronous(true).run();
        assertSame(Thread.currentThread(), listenerThread);
        assertEquals("start stop start stop ", events.toString());
    }

    @Test
    public void repeatingAlarmRunsTheJobService() throws Exception {
        // No activity is launched in this test, so the global context is set by hand.
        AppGlobals.appContext = app;
        // The HOUR interval becomes a repeating wakeup alarm every 3600000 ms.
        scheduler().setInterval(ServiceScheduler.Interval.HOUR).start();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(3600000, alarm.getIntervalMs());
        Intent tick = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(Receiver.class.getName(), tick.getComponent().getClassName());
        assertTrue(ServiceScheduler.getInstance().isDue());

        // Delivers the alarm's tick straight to the Receiver, which starts JobService; the test
        // then runs that service until it stops itself.
        new Receiver().onReceive(app, tick);
        Intent job = started(JobService.class);
        ServiceController<JobService> service = Robolectric.buildService(JobService.class, job).create().startCommand(0, 1);
        Host.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        // o JobService troca o listener de parada pelo que termina o job
        assertEquals("start ", events.toString());
        // a execução chama stop(), que cancela o alarme
        assertNull(alarms.peekNextScheduledAlarm());
        assertFalse(ServiceScheduler.getInstance().isDue());
        // Moves the last run back 3661000 ms, 61 seconds past the 3600000 ms interval, which makes
        // the scheduler due again.
        app.getSharedPreferences("core", Context.MODE_PRIVATE).edit().putLong("service_last_time_runned", System.currentTimeMillis() - 3661000).commit();
        assertTrue(ServiceScheduler.getInstance().isDue());
    }

    @Test
    public void bootStartsTheServiceWhenAllowed() throws Exception {
        AppGlobals.appContext = app;
        // Without RECEIVE_BOOT_COMPLETED granted, turning on boot start throws; starting with a
        // null start listener throws too.
        assertThrows(AppException.class, () -> scheduler().setBootStart(true));
        assertThrows(AppException.class, () -> ServiceScheduler.getInstance().setOnStartListener(null).start());
        Host.reset();
        AppGlobals.appContext = app;
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_BOOT_COMPLETED);
        scheduler().setBootStart(true);
        // um processo novo: o Receiver preenche os globais
        AppGlobals.appContext = null;
        new Receiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertSame(app, AppGlobals.appContext);
        assertEquals("com.example.app", AppGlobals.packageName);
        assertNotNull(AppProfile.getInstance().getNavigator());
        assertNotNull(started(Service.class));

        // With no start listener, a second boot broadcast starts no Service.
        ServiceScheduler.getInstance().setOnStartListener(null);
        new Receiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(started(Service.class));
    }

    @Test
    public void notificationTapRelaunchesTheApp() throws Exception {
        ActivityController<AppActivity> controller = Host.launch();
        AppProfile profile = AppProfile.getInstance();
        // The action ends in 7, and the asserts expect sessionCount to become 7, the current
        // activity to finish and a new launcher task to start.
        new Receiver().onReceive(app, new Intent("core.ui.Notification.DEFAULT_ACTION.7"));
        assertEquals(7, AppGlobals.sessionCount);
        assertTrue(controller.get().isFinishing());
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
        // The comparison is against the whole flag set, so FLAG_ACTIVITY_NEW_TASK must be the only
        // flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, launch.getFlags());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
        // a limpeza é suprimida: o destroy da Activity antiga não desmonta o perfil
        controller.pause().stop().destroy();
        assertSame(profile, AppProfile.instance);
    }

}
