/*
 * Robolectric tests of the beacon features: the opt-in screen's stored choices and its navigation,
 * how the monitoring service starts when beacons are off and after a boot broadcast, the
 * notifications raised when the listener reports beacons in a region, and the Bluetooth service's
 * log lines and restart mode. Each test drives real activities and services through the helpers of
 * AppTest. It then checks the fake server's recorded posts, the default shared preferences,
 * Robolectric shadows and the captured log.
 */
package com.pritetor.sclsnj;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.NetworkDispatcher;
import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.pritetor.sclsnj.ctactivities.CTApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BeaconTest extends AppTest {

    /**
     * Proximity UUID the boot-started service must monitor; the test beacons are built with the
     * same value so they fall inside the monitored region.
     */
    private static final String UUID = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";

    /**
     * The first enable stores both the enabled flag and the opt-in flag and returns to Home with
     * CLEAR_TOP. A later launch that disables only finishes the screen.
     */
    @Test
    public void optInStoresTheChoiceAndReturnsHomeTheFirstTime() {
        tap(launch(AccountMenuActivity.class), "Beacon Settings");
        BeaconOptinActivity optin = follow(BeaconOptinActivity.class);
        tap(optin, "Enable Beacons");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(prefs.getBoolean("BEACONS_ENABLED", false));
        assertTrue(prefs.getBoolean("BEACON_OPTIN", false));
        assertTrue((started(HomeActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        optin = launch(BeaconOptinActivity.class);
        tap(optin, "Disable Beacons");
        // Read with a default of true, so this passes only if the key is really stored as false,
        // not merely absent.
        assertFalse(prefs.getBoolean("BEACONS_ENABLED", true));
        assertTrue(optin.isFinishing());
        // Turned off, the service starts no monitoring and does not ask to be restarted.
        BeaconsMonitoringService service = Robolectric.buildService(BeaconsMonitoringService.class).create().get();
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(), 0, 1));
        // A null listener on the application's shared BeaconManager shows the disabled service
        // registered no region callbacks.
        assertNull(((CTApplication) app).getBeaconManager().monitoringListener);
        tap(optin, "Privacy Policy");
        assertEquals("http://www.library.example/204/About-Us", nextStarted().getDataString());
    }

    /**
     * The boot broadcast has to lead to a started-service intent for the monitoring service. That
     * exact intent is then run through create and startCommand, so the service sets its region and
     * listener on the shared BeaconManager.
     */
    @Test
    public void bootStartsMonitoringAndEachNewMessageIsNotifiedOnce() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BeaconsMonitoringService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(BeaconsMonitoringService.class, start).create().startCommand(0, 1);
        BeaconManager manager = ((CTApplication) app).getBeaconManager();
        assertEquals(UUID, manager.monitoredRegion.getProximityUUID());

        // Both beacons answer with the welcome message first; each message is shown once.
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        storeAccount("Jane Reader", "21234000000001", "my pin+1", "BW");
        // Baselines taken just before entering the region, so posts and threads left by earlier
        // tests do not count.
        int posts = server.beaconPosts.size();
        long dispatchers = volleyDispatchers();
        List<Beacon> beacons = Arrays.asList(new Beacon(UUID, 1, 1), new Beacon(UUID, 1, 2));
        manager.monitoringListener.onEnteredRegion(manager.monitoredRegion, beacons);
        // Three notifications from two beacons means the Welcome title both beacons return was
        // raised once, not twice.
        waitFor(() -> notifications.size() == 3);
        // Posts are indexed from the baseline. The second carries minor 2, so the beacons are
        // posted in list order, and the PIN with its space and plus arrives unaltered.
        assertEquals("2", server.beaconPosts.get(posts + 1).get("minor"));
        assertEquals("my pin+1", server.beaconPosts.get(posts).get("password"));
        Set<String> titles = new HashSet<>();
        for (Notification notification : notifications.getAllNotifications()) {
            titles.add(notification.extras.getString(Notification.EXTRA_TITLE));
        }
        assertEquals(new HashSet<>(Arrays.asList("Welcome", "Book Sale", "Story Time")), titles);

        // Leaving and re-entering fetches again: four responses are logged, two per entry. Yet the
        // count stays at three, so messages already shown are not repeated.
        manager.monitoringListener.onExitedRegion(manager.monitoredRegion);
        manager.monitoringListener.onEnteredRegion(manager.monitoredRegion, beacons);
        waitFor(() -> ShadowLog.getLogsForTag("Beacon Response").size() == 4);
        assertEquals(3, notifications.size());
        // All the posts share one request queue and its four network threads.
        assertEquals(dispatchers + 4, volleyDispatchers());
    }

    /**
     * Counts live threads that are Volley NetworkDispatcher instances. Compared against the
     * baseline, the difference shows how many request queues the test started.
     */
    private static long volleyDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    @Test
    public void bluetoothServiceLogsItsLifecycleAndIsSticky() {
        BluetoothMonitoringService service = Robolectric.buildService(BluetoothMonitoringService.class).create().get();
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 1));
        service.onDestroy();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("estimote");
        assertEquals("Bluetooth changed", logs.get(0).msg);
        assertEquals("Bluetooth monitoring", logs.get(1).msg);
        assertEquals("Bluetooth destroyed", logs.get(2).msg);
    }
}
