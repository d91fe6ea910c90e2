// Stand-in for the Baidu Location SDK (com.baidu.location), which is not served here.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes its fixes from Android's LocationManager (GPS provider, or the network provider when
 * GPS is not opened in the option), one every scan span, and hands them to its listeners on
 * the main thread. The caller must hold the location permission.
 */
public class LocationClient {

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location fix) {
            deliver(fix);
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        // The scan span goes to Android as the minimum interval, so a span of 0 gives repeated
        // updates as fast as the provider sends them; in the SDK, a span under 1000 ms asks for a
        // single fix.
        locationManager.requestLocationUpdates(provider(), option.scanSpan, 0f, fixListener,
                Looper.getMainLooper());
    }

    public void stop() {
        if (started) {
            started = false;
            locationManager.removeUpdates(fixListener);
        }
    }

    /** Asks for a fix now: the provider's last known one, if it has one. */
    public void requestLocation() {
        if (!started) {
            return;
        }
        final Location last = locationManager.getLastKnownLocation(provider());
        if (last != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (started) {
                        deliver(last);
                    }
                }
            });
        }
    }

    private String provider() {
        return option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }

    private void deliver(Location fix) {
        BDLocation location = new BDLocation(fix, option.isNeedAddress);
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
