/*
 * Handles Firebase Cloud Messaging callbacks. Each refreshed registration token is stored in
 * default shared preferences under "Token" and passed on through FirebaseServerUtilities. Each
 * incoming message's notification body becomes a local notification that opens HomeActivity when
 * tapped.
 */
package com.pritetor.sclsnj;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class FirebaseInstanceIDService extends FirebaseMessagingService
{
    private static final String TAG = "FirebaseIIDService";

    @Override
    public void onNewToken(String refreshedToken) {
        super.onNewToken(refreshedToken);
        Log.d(TAG, "Refreshed token: " + refreshedToken);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The token is committed before sendRegistrationToServer runs, and that call receives only
        // this context and two empty strings.
        prefs.edit().putString("Token", refreshedToken).commit();

        FirebaseServerUtilities.sendRegistrationToServer(this, "", "");
    }

    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        super.onMessageReceived(message);
        Log.d(TAG, "From: " + message.getFrom());
        Log.d(TAG, "Notification Message Body: " + message.getNotification().getBody());

        // Only the notification body is used; the title shown comes from app_name.
        sendNotification(message.getNotification().getBody());
    }

    private void sendNotification(String messageBody)
    {
        Context applicationContext = getApplicationContext();
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification from this service
        // shares one PendingIntent to HomeActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(applicationContext, 0, new Intent(applicationContext, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // The package name is passed as the channel id. On Android 8 and later, a notification
        // appears only if a channel with that id exists.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(applicationContext, getPackageName());
        notificationBuilder.setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(messageBody)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // A random id keeps each message as its own notification rather than replacing the last
        // one.
        notificationManager.notify(new Random().nextInt(), notificationBuilder.build());
    }
}
