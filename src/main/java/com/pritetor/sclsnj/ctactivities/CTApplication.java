/*
 * At process start, downloads library.json, registers a notification channel on Android 8.0 and
 * later, and migrates patron credentials saved as JSON in default shared preferences into the
 * shared CTAccountManager. Migration runs only when saved users exist and the account manager
 * holds no accounts. Each saved barcode and password is passed to validateCredentials, and the
 * listener adds each account that comes back validated. The saved list is removed once the manager
 * reports at least one account. A single BeaconManager is created lazily and handed out to
 * callers.
 */
package com.pritetor.sclsnj.ctactivities;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.ctutilities.CTConfigurationManager;
import com.pritetor.sclsnj.ObjUserAccounts;
import com.estimote.sdk.BeaconManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class CTApplication extends Application {

    private CTConfigurationManager configurationManager;
    private BeaconManager beaconManager;
    /**
     * Filled by loadUsers inside upgradeOldAccounts; it stays empty until then.
     */
    ArrayList<ObjUserAccounts> userAccounts = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();

        configurationManager = new CTConfigurationManager(this);
        configurationManager.downloadConfigurationFromUrl("library.json", "https://webservices.example/configurations/library/");
        // Each start-up step has its own try, so a failure while registering the channel does not
        // stop the account migration, and a migration failure does not stop start-up.
        try {
            registerChannel();
        } catch (Exception ex) {
            Log.e("RegisterChannel", ex.getLocalizedMessage());
        }

        try {
            upgradeOldAccounts();
        } catch (Exception ex) {

        }
    }

    private void upgradeOldAccounts(){
        try {
            final CTAccountManager accountManager = CTAccountManager.sharedInstance(this);

            // Fixed values here; CTBaseActivity sets the API version and library code again from
            // library.json when a screen is created.
            accountManager.setAPIVersion("v1", "somersetnj");

            userAccounts = loadUsers();
            // Skips migration when nothing was saved or when the manager already has accounts, so
            // a later start does not add the same accounts twice.
            if (userAccounts.size() > 0 && accountManager.numberOfAccounts() == 0) {
                try {
                    // The listener is set before the loop because onAccountValidated is the only
                    // place a migrated account gets stored; the other callbacks do nothing, so an
                    // account that fails validation is simply not migrated.
                    accountManager.validationListener = new CTAccountManager.CTAccountValidationListener() {
                        @Override
                        public void validationFailed() {

                        }

                        @Override
                        public void onAccountValidated(CTPatronAccount patronAccount) {
                            CTAccountManager.sharedInstance(CTApplication.this).addAccount(patronAccount);
                        }

                        @Override
                        public void onAccountInvalidated(CTPatronAccount patronAccount) {

                        }

                        @Override
                        public void didFailWithError(String string, int errorCode) {

                        }
                    };

                    for (ObjUserAccounts currentAccount : userAccounts) {


                        String accountBarcode = currentAccount.accountBarcode;
                        String accountPassword = currentAccount.accountPassword;
                        Log.e("Creds", accountBarcode);
                        accountManager.validateCredentials(accountBarcode, accountPassword);
                        Log.e("Checking", "Check");
                    }

                } catch (Exception ex) {

                    Log.e("COULD NOT MIGRATE", Integer.toString(ex.getStackTrace()[0].getLineNumber()));
                }
            }

            // Checked right after the loop. If no validation has added an account by this point,
            // UsersArray stays in preferences and the next start tries the migration again.
            if (accountManager.numberOfAccounts() > 0) {
                //time to clear and move on!
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                prefs.edit().remove("UsersArray").commit();
            }
        } catch (Exception ex) {

        }
    }

    private void registerChannel() {
        // NotificationChannel exists only from API 26, so older versions skip registration. The
        // channel id is the package name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String description = "Standard";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(getPackageName(), description, importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);
            Log.e("CreateChannel", "createNotifChannel: created=" + getPackageName());
        }


    }

    /**
     * Use this method to get an instance of BeaconManager in your app.
     * It will be initialized properly with applications' context.
     *
     * @return instance of BeaconManager
     */
    public BeaconManager getBeaconManager() {
        if (beaconManager == null) {
            beaconManager = new BeaconManager(this);
        }
        return beaconManager;
    }

    public void setBeaconManager(BeaconManager beaconManager) {
        this.beaconManager = beaconManager;
    }

    /**
     * Returns the users parsed from the UsersArray preference, or an empty list when that key is
     * absent. The TypeToken gives Gson the element type, so the entries are ObjUserAccounts rather
     * than generic maps.
     */
    protected ArrayList loadUsers(){
        ArrayList alReturn;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.contains("UsersArray")) {
            String json = prefs.getString("UsersArray", null);
            Gson gson = new Gson();
            alReturn = gson.fromJson(json, new TypeToken<List<ObjUserAccounts>>() {
            }.getType());

            Log.e("Found users", "USERS FOUND");
        } else {
            Log.e("No users", "NO USERS");
            alReturn = new ArrayList<ObjUserAccounts>();
        }

        return alReturn;
    }
}
