/*
 * Firebase messaging service whose message callback only defers to the base class, adding no
 * handling of its own.
 */
package com.tortatix.oversea.onesdk.demo;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService{

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
    }

}
