/*
 * Stand-in for Firebase's push message (the push service is out of reach here): sender, data and
 * the notification, if any.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    public static class Notification {

        private final String body;

        public Notification(String body) {
            this.body = body;
        }

        /**
         * O corpo da notificação.
         */
        public String getBody() {
            return body;
        }

    }

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String from, Map<String, String> data, Notification notification) {
        this.from = from;
        this.data = data;
        this.notification = notification;
    }

    /**
     * O remetente.
     */
    public String getFrom() {
        return from;
    }

    /**
     * Os dados da mensagem.
     */
    public Map<String, String> getData() {
        return data;
    }

    /**
     * A notificação, ou null.
     */
    public Notification getNotification() {
        return notification;
    }

}
