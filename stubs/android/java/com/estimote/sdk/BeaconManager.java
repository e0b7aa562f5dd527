// Stand-in for the Estimote SDK's BeaconManager (a Bluetooth device's SDK, not served). There is
// no radio here: it keeps the callback, region and listener the app hands it and reports the
// service ready at once, so that a run plays the radio by calling monitoringListener.
package com.estimote.sdk;

import android.content.Context;
import android.os.RemoteException;

import java.util.List;

public class BeaconManager {

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface MonitoringListener {
        void onEnteredRegion(Region region, List<Beacon> beacons);

        void onExitedRegion(Region region);
    }

    public MonitoringListener monitoringListener;
    public Region monitoredRegion;

    public BeaconManager(Context context) {
    }

    public void connect(ServiceReadyCallback callback) {
        callback.onServiceReady();
    }

    public void startMonitoring(Region region) throws RemoteException {
        monitoredRegion = region;
    }

    public void setMonitoringListener(MonitoringListener listener) {
        monitoringListener = listener;
    }
}
