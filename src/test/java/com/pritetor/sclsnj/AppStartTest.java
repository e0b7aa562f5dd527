/*
 * Checks what the app does as it starts. It saves the configuration it downloads and registers its
 * notification channel. It moves old saved accounts into the account manager once they validate.
 * It reads a configuration file from the downloaded copy before the bundled one. Each test uses
 * the Application and the WebServicesServer that AppTest sets up, and waits for server answers by
 * running the main looper.
 */
package com.pritetor.sclsnj;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctutilities.CTConfigurationManager;
import com.pritetor.sclsnj.ctactivities.CTApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTest {

    @Test
    public void startDownloadsTheConfigurationAndRegistersTheChannel() throws Exception {
        File saved = new File(app.getFilesDir(), "library.json");
        // The start-up download is done once this file exists in the app's files. Both copies are
        // parsed before comparing, so spacing in the files does not count.
        waitFor(saved::exists);
        JSONObject served = new JSONObject(Files.readString(Path.of("src/main/assets/library.json")));
        assertEquals(served.toString(), new JSONObject(Files.readString(saved.toPath())).toString());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel's id is the package name.
        assertNotNull(notifications.getNotificationChannel(app.getPackageName()));
    }

    @Test
    public void oldAccountsThatValidateMoveIntoTheAccountManager() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Old accounts are kept under "UsersArray" with accountName, accountBarcode and
        // accountPassword fields; two are stored here.
        prefs.edit().putString("UsersArray", "[{\"accountName\":\"Jane\",\"accountBarcode\":\"21234000000001\",\"accountPassword\":\"1234\"},"
                + "{\"accountName\":\"Sam\",\"accountBarcode\":\"21234000000002\",\"accountPassword\":\"0000\"}]").commit();
        // The next launch of the app.
        app.onCreate();
        CTAccountManager accounts = CTAccountManager.sharedInstance(app);
        // Only Jane's account is expected to come through, and its name is the one the server
        // answers with, not the stored "Jane".
        waitFor(() -> accounts.numberOfAccounts() == 1);
        assertEquals("Jane Reader", accounts.getAllStoredAccounts().get(0).name);
        // After the first migration the old list is still kept.
        assertTrue(prefs.contains("UsersArray"));

        // Once the manager holds accounts, the launch after drops the old list.
        app.onCreate();
        assertFalse(prefs.contains("UsersArray"));
        // sharedInstance keeps the same manager while the application context is unchanged, so
        // this still reads the live list; the count stays at one.
        assertEquals(1, accounts.numberOfAccounts());
    }

    @Test
    public void configurationReadsTheDownloadedCopyElseTheBundledFile() throws Exception {
        CTConfigurationManager configuration = new CTConfigurationManager(app);
        // The bundled asset gives 31. Once a file of the same name is written into the app's
        // files, the same call reads 200 from it.
        assertEquals(31, configuration.JSONConfigurationFileAsObject("androidinterface.json").getJSONObject("barColors").getInt("red"));
        try (FileOutputStream out = app.openFileOutput("androidinterface.json", Context.MODE_PRIVATE)) {
            out.write("{\"barColors\": {\"red\": 200}}".getBytes("UTF-8"));
        }
        assertEquals(200, configuration.JSONConfigurationFileAsObject("androidinterface.json").getJSONObject("barColors").getInt("red"));

        // An answer that is not JSON is not saved.
        configuration.downloadConfigurationFromUrl("events.json", "https://covers.vendor.example/covers/9780374514426.png");
        // Volley delivers the answer on the main looper, which waitFor runs. The first log line
        // under this tag must then be the parse failure, and no events.json may appear.
        waitFor(() -> ShadowLog.getLogsForTag("CTConfigurationManager").size() > 0);
        assertTrue(ShadowLog.getLogsForTag("CTConfigurationManager").get(0).msg.startsWith("Configuration not saved"));
        assertFalse(new File(app.getFilesDir(), "events.json").exists());
    }
}
