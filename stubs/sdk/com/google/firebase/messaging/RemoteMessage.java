// Stand-in for the Firebase Cloud Messaging message class: not served by any registry here.
// Built by test code from a data map plus optional sender, collapse key and notification body.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final String collapseKey;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data) {
        this(null, null, data, null);
    }

    /** notificationBody null means a data-only message (getNotification() returns null). */
    public RemoteMessage(String from, String collapseKey, Map<String, String> data, String notificationBody) {
        this.from = from;
        this.collapseKey = collapseKey;
        this.data = data == null ? new HashMap<String, String>() : new HashMap<String, String>(data);
        this.notification = notificationBody == null ? null : new Notification(notificationBody);
    }

    public String getFrom() {
        return from;
    }

    public String getCollapseKey() {
        return collapseKey;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String body;

        public Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
