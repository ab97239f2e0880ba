/*
 * Runs the ServiceScheduler's work on the IntentService worker thread when a start listener is
 * registered, and clears AppGlobals.serviceRunning when destroyed.
 */
package core.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import core.AppGlobals;
import core.ui.ServiceScheduler;

public class Service extends IntentService {
    public Service() {
        // Fixed worker thread name, used by the no-argument constructor that the system calls.
        super("MyService");
    }

    public Service(String name) {
        super(name);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppGlobals.serviceRunning = false;
        if (ServiceScheduler.getInstance().isSticky()) {
            Log.d("core.ui.Service", "Serviço destruído");
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ServiceScheduler scheduler = ServiceScheduler.getInstance();
        if (scheduler.getStartListener() != null) {
            if (scheduler.isSticky()) {
                Log.d("core.ui.Service", "Serviço iniciado");
            }
            scheduler.run();
        }
    }

}
