/*
 * Starts the beacon monitoring service whenever this receiver gets a broadcast, but only on API
 * level 19 (KitKat) or later, and it never checks the intent's action.
 */
package com.pritetor.sclsnj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class AutoStart extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            context.startService(new Intent(context, BeaconsMonitoringService.class));
            Log.i("Autostart", "started");
        }
    }
}
