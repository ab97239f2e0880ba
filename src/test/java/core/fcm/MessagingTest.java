/*
 * Robolectric tests for the Firebase messaging path. A push Intent starts
 * CoreFirebaseMessagingService, which starts CoreFirebaseJobService, and that job hands the
 * RemoteMessage to the MessagingManager listener. A token refresh goes through
 * CoreFirebaseInstanceIdService to the listener's onTokenFetcher. The listener keeps what it
 * receives in volatile fields that Host.waitFor polls. The tests set the listener on the
 * MessagingManager singleton before starting a service.
 */
package core.fcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.example.app.Host;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import core.AppGlobals;
import core.ui.MessagingManager;

/**
 * Mensagens e token pelos serviços do manifesto; os stand-ins de stubs/ fazem a parte do host.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    private Application app;
    /**
     * Written from the listener callbacks and read by the waitFor polling, hence volatile.
     */
    private volatile MessagingManager.PendingMessage pending;
    private volatile String token;

    private final MessagingManager.Listener listener = new MessagingManager.Listener() {
        @Override
        public void onTokenFetcher(Object sender, MessagingManager.TokenFetcher args) {
            // fetchToken is called inside the callback, and its result is kept for the assertion.
            token = args.fetchToken();
        }

        @Override
        public void onPendingMessage(Object sender, MessagingManager.PendingMessage args) {
            pending = args;
        }
    };

    @Before
    public void setUp() throws Exception {
        Host.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void messageReachesTheListenerThroughTheJob() throws Exception {
        MessagingManager.getInstance().setListener(listener);
        // The extras from, body and chave become the sender, the notification body and a data
        // entry of the RemoteMessage checked below.
        Intent push = new Intent().putExtra("from", "remetente").putExtra("body", "Olá").putExtra("chave", "valor");
        Robolectric.buildService(CoreFirebaseMessagingService.class, push).create().startCommand(0, 1);
        // processo novo: os globais vêm do serviço
        assertEquals("com.example.app", AppGlobals.packageName);
        Intent[] job = new Intent[1];
        // Waits until the messaging service has started another service; the one-element array
        // lets the lambda hand the Intent out.
        Host.waitFor(() -> (job[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(CoreFirebaseJobService.class.getName(), job[0].getComponent().getClassName());

        // The job service is started by hand with the scheduled Intent; the test then waits for
        // both the listener call and stopSelf.
        ServiceController<CoreFirebaseJobService> service = Robolectric.buildService(CoreFirebaseJobService.class, job[0]).create().startCommand(0, 1);
        Host.waitFor(() -> pending != null && shadowOf(service.get()).isStoppedBySelf());
        RemoteMessage message = pending.getMessage();
        assertEquals("remetente", message.getFrom());
        assertEquals("valor", message.getData().get("chave"));
        assertEquals("Olá", message.getNotification().getBody());
    }

    @Test
    public void tokenRefreshGivesTheDeviceToken() throws Exception {
        MessagingManager.getInstance().setListener(listener);
        Robolectric.buildService(CoreFirebaseInstanceIdService.class).create().startCommand(0, 1);
        Host.waitFor(() -> token != null);
        // The listener receives the same token that FirebaseInstanceId reports.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), token);
        assertFalse(token.isEmpty());
    }

    @Test
    public void nothingIsScheduledWithoutListenerOrMessage() {
        // Three cases must schedule nothing: a message before setListener is called in this test,
        // a null message with a listener set, and a token refresh with the listener cleared.
        RemoteMessage message = new RemoteMessage("remetente", new HashMap<>(), null);
        MessagingManager.getInstance().onMessageReceived(app, message);
        MessagingManager.getInstance().setListener(listener).onMessageReceived(app, null);
        MessagingManager.getInstance().setListener(null).onTokenRefresh(app);
        // getNextStartedService returns null when no service was started.
        assertNull(shadowOf(app).getNextStartedService());
    }

}
