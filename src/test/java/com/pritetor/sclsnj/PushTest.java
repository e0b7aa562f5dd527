/*
 * Tests push messaging. A new token is kept in default preferences under "Token" and registered
 * with the server. An incoming message raises a notification that opens Home. A direct
 * registration call posts the stored token with device details. Registrations are matched by
 * token, since the fake server's list can hold entries from other tests.
 */
package com.pritetor.sclsnj;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    private Map<String, String> registrationOf(String token) throws InterruptedException {
        // Polls until a registration with this token arrives, then returns the first such form.
        waitFor(() -> server.registrations.stream().anyMatch(form -> token.equals(form.get("token"))));
        return server.registrations.stream().filter(form -> token.equals(form.get("token"))).findFirst().get();
    }

    @Test
    public void newTokenIsSavedAndRegisteredAndMessagesOpenHome() throws Exception {
        FirebaseInstanceIDService service = Robolectric.buildService(FirebaseInstanceIDService.class).create().get();
        service.onNewToken("token-22");
        assertEquals("token-22", PreferenceManager.getDefaultSharedPreferences(app).getString("Token", null));
        registrationOf("token-22");

        Bundle data = new Bundle();
        // These notification keys let RemoteMessage expose a notification, whose body becomes the
        // notification's text.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.body", "The library closes at 5 today.");
        service.onMessageReceived(new RemoteMessage(data));
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("The library closes at 5 today.", notification.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void registrationPostsTheStoredTokenAndDevice() throws Exception {
        // commit writes synchronously, so the token is stored before the registration call reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Token", "token-23").commit();
        FirebaseServerUtilities.sendRegistrationToServer(app, "", "sclsnj");
        Map<String, String> form = registrationOf("token-23");
        assertEquals("sclsnj", form.get("code"));
        assertEquals("sclsnj", form.get("homelibrary"));
        assertEquals("", form.get("barcode"));
        // The version field carries the OS release string and the os field carries the device
        // model.
        assertEquals(Build.VERSION.RELEASE, form.get("version"));
        assertEquals(Build.MODEL, form.get("os"));
    }
}
