package com.galdevan.ihp;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.galdevan.ihp.controll.SessionManager;
import com.galdevan.ihp.utils.PrefUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the FCM token and messages: the token is kept where the screens read "regId" and as
 * the session's device token, and a message tells the rewards screen to fetch the stars again.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String token) {
        PrefUtils.saveLastFcmToken(token);
        getSharedPreferences("ah_firebase", MODE_PRIVATE).edit().putString("regId", token).apply();
        SessionManager.getInstance(this).setDeviceToken(token);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        sendBroadcast(new Intent("com.galdevan.kidsrewards.FCM_MESSAGE"));
    }
}
