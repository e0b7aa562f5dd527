/*
 * Watches, through the Estimote SDK, for beacons with one proximity UUID. On each region entry it
 * posts every newly seen beacon, along with the first stored patron account, to a web service. The
 * JSON reply lists messages, and each one is shown as a system notification unless its hash is
 * already stored in default shared preferences. onStartCommand checks BEACONS_ENABLED, takes the
 * shared BeaconManager from CTApplication, connects, starts monitoring once the SDK is ready, and
 * installs the region listener. activeBeacons holds the minor numbers posted during the current
 * stay in the region, and a single Volley queue, built on first use, carries every post.
 */
package com.pritetor.sclsnj;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.pritetor.ctaccountsmanager.CTAccountManager;
import com.pritetor.ctaccountsmanager.CTPatronAccount;
import com.pritetor.sclsnj.ctactivities.CTApplication;
import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeaconsMonitoringService extends Service
{
    private static final String TAG = "estimote";

    /**
     * REGION_BRIDGEWATER pairs this UUID with a null major and minor, so any beacon carrying the
     * UUID falls inside the region.
     */
    private static final String ESTIMOTE_PROXIMITY_UUID = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";

    // Beacon region.
	private static final Region REGION_BRIDGEWATER = new Region("rid", ESTIMOTE_PROXIMITY_UUID,
	        null, null);

    // Beacon manager.
    private BeaconManager beaconManager;
    /**
     * Minor numbers of the beacons already posted since the last region entry. Only onCreate
     * allocates it, so it lasts as long as the service does.
     */
    private ArrayList<Integer> activeBeacons;
    // One request queue for every beacon post of this service.
    private RequestQueue queue;

    @Override
    public void onCreate()
    {
        Log.d(TAG, "Beacons monitoring service created");

        // The list is allocated here rather than in onStartCommand, so it survives repeated start
        // commands.
        activeBeacons = new ArrayList<Integer>();
    }

    @Override
    public void onDestroy()
    {
        Log.d(TAG, "Beacons monitoring service destroyed");
    }

    @Override
    public IBinder onBind(Intent intent)
    {

        // Returning null means the service can only be started, never bound.
        return null;
    }

    int totalResults = 0;
    JSONObject jsonResponse = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Beacons turned off on the opt-in screen: nothing is monitored, and the service stops.
        if(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("BEACONS_ENABLED", true))
        {
            stopSelf();
            return START_NOT_STICKY;
        }

        // The application object must be a CTApplication; any other class makes this cast throw
        // ClassCastException.
        beaconManager = ((CTApplication)this.getApplication()).getBeaconManager();

        // Connect to Estimote service and start monitoring when ready.
        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                try {
                    Log.d(TAG, "serviceReady");
                    // Monitoring starts only once the SDK reports ready. A RemoteException is
                    // logged and not retried here.
                    beaconManager.startMonitoring(REGION_BRIDGEWATER);
                } catch (RemoteException e) {
                    Log.e(TAG, "Cannot start ranging", e);
                }
            }
        });

        // The listener is installed right after connect, before the ready callback may fire, and
        // each start command installs a fresh one.
        beaconManager.setMonitoringListener(new BeaconManager.MonitoringListener()
        {
            @Override
            public void onEnteredRegion(Region region, List<Beacon> list)
            {
                Log.d(TAG, "entered");
                // Clearing on entry means a beacon posted during an earlier stay is posted again
                // on the next entry.
                activeBeacons.clear();

                for (int i = 0; i < list.size(); i++)
                {
                    final Beacon b = list.get(i);
                    Log.e("BEACON", b.getMajor() + " " + b.getMinor());
                    //stop once a beacon shows up a second time
                    if(activeBeacons.contains(b.getMinor()))
                        break;

                    // Beacons are tracked by minor only, so two beacons with the same minor but
                    // different majors count as one.
                    activeBeacons.add(b.getMinor());

                    // The queue is built on the first beacon and kept in the field for every later
                    // post.
                    if(queue == null)
                        queue = Volley.newRequestQueue(getApplicationContext());
                    StringRequest MyStringRequest = null;
                    String url = "https://webservices.vendor.example/v1/beacons/";
                    Log.d("WSUrl", url);
                    MyStringRequest = new StringRequest(Request.Method.POST, url,new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            Log.d("Beacon Response", response);
                            try
                            {
                                // The reply must be an object whose "messages" array holds objects
                                // with "hash", "title" and "message" strings. Bad JSON or a
                                // missing key throws into the catch below, which skips the
                                // remaining messages.
                                JSONObject jobject = new JSONObject(response);
                                JSONArray jarray = jobject.getJSONArray("messages");
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                for (int i = 0; i < jarray.length(); i++)
                                {
                                    // Each hash is stored as a boolean key in the default shared
                                    // preferences, so a message is shown once per install. A hash
                                    // already seen is skipped, and the loop goes on.
                                    JSONObject o = jarray.getJSONObject(i);

                                    //Has this message been posted?
                                    if(prefs.getBoolean(o.getString("hash"), false) == true)
                                        continue;

                                    //save it
                                    prefs.edit().putBoolean(o.getString("hash"), true).commit();

                                    Context applicationContext = getApplicationContext();
                                    // Tapping any of these notifications opens HomeActivity.
                                    // Request code 0 with FLAG_UPDATE_CURRENT makes them all share
                                    // one PendingIntent.
                                    PendingIntent contentIntent = PendingIntent.getActivity(applicationContext, 0, new Intent(applicationContext, HomeActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(applicationContext);
                                    notificationBuilder.setAutoCancel(true)
                                            .setWhen(System.currentTimeMillis())
                                            .setSmallIcon(R.mipmap.ic_launcher)
                                            .setStyle(new NotificationCompat.BigTextStyle().bigText(o.getString("message")))
                                            .setContentTitle(o.getString("title"))
                                            .setContentText(o.getString("message"))
                                            .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                                            .setContentIntent(contentIntent);

                                    NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
                                    // A random id keeps each notification separate instead of
                                    // replacing the previous one. Two equal random ids would make
                                    // the second replace the first.
                                    notificationManager.notify(new Random().nextInt(), notificationBuilder.build());
                                }
                            }
                            catch(Exception ex)
                            {
                                Log.e("Beacon Error", ex.toString());
                            } }
                    },
                            new Response.ErrorListener()
                            {
                                @Override
                                public void onErrorResponse(VolleyError error)
                                {
                                    try
                                    {
                                        NetworkResponse networkResponse = error.networkResponse;
                                        if (networkResponse.data != null)
                                        {
                                            String jsonError = new String(networkResponse.data, "UTF-8");
                                        }
                                    }
                                    catch(Exception ex)
                                    {
                                        ex.printStackTrace();
                                    }
                                }
                            })
                    {
                        @Override
                        protected Map<String, String> getParams()
                        {
                            Map<String, String> params = new HashMap<String, String>();
                            String barcode = "";
                            String pin = "";
                            //if available, get account info
                            CTAccountManager accountManager = CTAccountManager.sharedInstance(getApplicationContext());
                            // With no stored accounts, barcode and password go out as empty
                            // strings. With several accounts, only the first stored one is sent.
                            if(accountManager.numberOfAccounts() > 0)
                            {
                                CTPatronAccount account = accountManager.getAllStoredAccounts().get(0);
                                barcode = account.barcode;
                                pin = account.password;

                            }

                            params.put("code", "blounttn");
                            // Volley form-encodes every value itself.
                            params.put("barcode", barcode);
                            params.put("password", pin);
                            // Major and minor are sent as decimal strings; for example, major 1234
                            // becomes "1234", which Uri.encode leaves unchanged because it is all
                            // digits.
                            params.put("major", Uri.encode(String.valueOf(b.getMajor())));
                            params.put("minor", Uri.encode(String.valueOf(b.getMinor())));
                            // Only this copy without "password" is logged, so the PIN stays out of
                            // the log while the returned map still carries it.
                            Map<String, String> loggedParams = new HashMap<String, String>(params);
                            loggedParams.remove("password");
                            Log.d("POST Params", loggedParams.toString());

                            return params;
                        }
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError
                        {
                            Map<String, String> params = new HashMap<String, String>();
                            // This header names the same form encoding that Volley uses for the
                            // getParams body.
                            params.put("Content-Type","application/x-www-form-urlencoded");
                            return params;
                        }
                    };
                    // The request has a 20000 ms initial timeout, one retry and a backoff
                    // multiplier of 1.0, so it makes at most two attempts.
                    MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
                    queue.add(MyStringRequest);
                }
            }

            @Override
            public void onExitedRegion(Region region) {
                Log.d(TAG, "exited");
                // Leaving the region empties the list, so the next entry posts every visible
                // beacon again.
                activeBeacons.clear();
            }
        });


        Log.d(TAG, "Beacons monitoring service starting");

        // START_STICKY asks the system to recreate the service if it is killed. That calls
        // onStartCommand again and reconnects the manager.
        return START_STICKY;
    }
}
