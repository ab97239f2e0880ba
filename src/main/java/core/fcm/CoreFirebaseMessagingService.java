/*
 * Lets the base FirebaseMessagingService handle each incoming message first, then passes the
 * message and the application context to the MessagingManager singleton.
 */
package core.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import core.ui.MessagingManager;

public class CoreFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        MessagingManager.getInstance().onMessageReceived(this.getApplicationContext(), remoteMessage);
    }
}
