/*
 * A started service whose callbacks only write log lines under the same tag as the beacon service;
 * it does no other work and cannot be bound.
 */
package com.pritetor.sclsnj;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class BluetoothMonitoringService extends Service
{
    private static final String TAG = "estimote";

    @Override
    public void onCreate()
    {
        Log.d(TAG, "Bluetooth changed");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d(TAG, "Bluetooth monitoring");

        // START_STICKY has the system recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        Log.d(TAG, "Bluetooth destroyed");
    }

    @Override
    public IBinder onBind(Intent intent)
    {

        return null;
    }
}
