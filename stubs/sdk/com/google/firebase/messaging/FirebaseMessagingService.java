// Stand-in for the Firebase Cloud Messaging service base class: not served by any registry here.
// No messages arrive on their own; a test delivers one by calling onMessageReceived on a service
// instance (e.g. one built by Robolectric).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
