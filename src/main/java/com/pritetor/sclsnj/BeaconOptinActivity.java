/*
 * Lets the user turn beacon monitoring on or off and keeps the choice in default shared
 * preferences. It writes two keys: BEACONS_ENABLED, which BeaconsMonitoringService reads on each
 * start, and BEACON_OPTIN, which marks that a choice has been made once. After the first choice
 * the user goes to HomeActivity with the activities above it cleared. On later visits the screen
 * simply closes. A third button opens the library's privacy page in a browser.
 */
package com.pritetor.sclsnj;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.pritetor.sclsnj.ctactivities.CTBaseActivity;

public class BeaconOptinActivity extends CTBaseActivity
{
    ImageView background;
    boolean beaconsConfiguredPreviously;

    protected void onCreate(Bundle savedInstanceState)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        beaconsConfiguredPreviously = prefs.getBoolean("BEACON_OPTIN", false);
        if(beaconsConfiguredPreviously)
            setContentView(R.layout.activity_main);
        else
            setContentView(R.layout.activity_main);


        screenName = "BEACONS";

        ViewStub stub = findViewById(R.id.includeLayout);
        stub.setLayoutResource(R.layout.layout_beacons);
        stub.inflate();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    public void enableBeacons(View  sender)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // commit writes synchronously, so the value is on disk before the next screen opens or the
        // service next reads it.
        prefs.edit().putBoolean("BEACONS_ENABLED", true).commit();

        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // If BEACON_OPTIN is still false, this is the first choice: the key is set and
        // HomeActivity starts with FLAG_ACTIVITY_CLEAR_TOP, which finishes any activities above an
        // existing HomeActivity in the task. Otherwise only this screen finishes, returning to
        // whatever opened it.
        if(!prefs.getBoolean("BEACON_OPTIN", false))
        {
            prefs.edit().putBoolean("BEACON_OPTIN", true).commit();
            startActivity(intent);
        }
        else
        {
            this.finish();
        }
    }

    public void disableBeacons(View  sender)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putBoolean("BEACONS_ENABLED", false).commit();

        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Follows the same flow as enableBeacons. The only difference is the stored
        // BEACONS_ENABLED value.
        if(!prefs.getBoolean("BEACON_OPTIN", false))
        {
            prefs.edit().putBoolean("BEACON_OPTIN", true).commit();
            startActivity(intent);
        }
        else
        {
            this.finish();
        }
    }

    public void viewPrivacyPolicy(View sender)
    {
        // ACTION_VIEW with an http URI hands the page to whichever browser app handles that
        // scheme.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.library.example/204/About-Us"));
        startActivity(intent);
    }

}
