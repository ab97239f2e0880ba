/*
 * Stand-in for Firebase's messaging service (the push service is out of reach here): a delivered
 * message is an Intent whose extras are the sender ("from"), the notification body ("body") and,
 * in all the other extras, the data; the service hands it to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null || intent.getExtras() == null ? new Bundle() : intent.getExtras();
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            if (!key.equals("from") && !key.equals("body")) {
                data.put(key, String.valueOf(extras.get(key)));
            }
        }
        String body = extras.getString("body");
        onMessageReceived(new RemoteMessage(extras.getString("from"), data,
                body == null ? null : new RemoteMessage.Notification(body)));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
