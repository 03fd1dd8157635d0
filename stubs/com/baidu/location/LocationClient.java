// Stand-in for the Baidu location SDK's LocationClient (the SDK is not served by any registry).
// After start() or requestLocation() it delivers, on the main thread, the device's last known fix
// from android.location.LocationManager (GPS provider, else network provider) as a BDLocation
// whose address is made from the coordinates. With no fix (or no location permission) it delivers
// nothing and does not retry. The coordinates are the device's own (WGS-84); no gcj02 conversion.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private final Context context;
    private LocationClientOption option = new LocationClientOption();
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<BDLocationListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            Location fix = lastKnownFix();
            if (fix == null) {
                return;
            }
            String address = String.format(Locale.US, "%.6f,%.6f", fix.getLatitude(), fix.getLongitude());
            BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude(), address);
            for (BDLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    /**
     * The option is stored but never read, unlike Baidu's client, which applies settings such as
     * the scan span to how it locates.
     */
    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public void stop() {
        started = false;
        mainHandler.removeCallbacks(deliver);
    }

    // Posted, so a listener registered right after start() still gets the fix.
    public void requestLocation() {
        if (started) {
            mainHandler.post(deliver);
        }
    }

    private Location lastKnownFix() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null) {
                    return fix;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // No permission, or no such provider on this device.
            }
        }
        return null;
    }
}
