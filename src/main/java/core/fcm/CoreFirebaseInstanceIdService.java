/*
 * Forwards each Firebase token refresh to the MessagingManager singleton, passing the application
 * context.
 */
package core.fcm;

import com.google.firebase.iid.FirebaseInstanceIdService;

import core.ui.MessagingManager;

public class CoreFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        MessagingManager.getInstance().onTokenRefresh(this.getApplicationContext());
    }

}
