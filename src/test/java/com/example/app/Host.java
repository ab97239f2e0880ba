package com.example.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import core.AppGlobals;
import core.database.Database;
import core.ui.AppProfile;
import core.ui.MessagingManager;
import core.ui.ServiceScheduler;

/**
 * O lado do host nos testes: o Robolectric mantém o estado estático entre testes, então cada
 * teste começa como um processo novo.
 */
public final class Host {

    private Host() {
    }

    public static void reset() throws Exception {
        AppProfile.reset();
        Database.clearInstance();
        AppGlobals.appContext = null;
        AppGlobals.packageName = null;
        AppGlobals.databaseConfig = null;
        AppGlobals.sessionCount = 0;
        AppGlobals.serviceRunning = false;
        AppGlobals.repeatingScheduled = false;
        for (Class<?> singleton : new Class<?>[] {ServiceScheduler.class, MessagingManager.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Inicia o aplicativo num processo novo e espera a carga terminar com a tela principal. */
    public static ActivityController<AppActivity> start() throws Exception {
        reset();
        return launch();
    }

    public static ActivityController<AppActivity> launch() throws Exception {
        final ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return controller.get().findViewById(R.id.coreViewGroupAd) != null;
            }
        });
        return controller;
    }

    /** Roda a fila da thread principal até a condição valer (trabalho de fundo incluído). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condição não atingida");
    }

}
