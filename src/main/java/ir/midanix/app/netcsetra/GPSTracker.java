/*
 * Runs as an unbound service that keeps the static location field filled for other code to read.
 * On create, it first checks that at least one location permission is granted. It then seeds the
 * field from the last known fix of the GPS provider, then the network provider. It also asks each
 * provider the device has for updates, which overwrite the field. onDestroy stops those updates.
 */
package ir.midanix.app.netcsetra;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

/**
 * Keeps the device's last known location in the static location field while it runs.
 */
public class GPSTracker extends Service implements LocationListener {
    public static Location location;
    LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // With neither permission granted the service does nothing, and locationManager stays
        // null, which onDestroy checks.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The network provider is asked after GPS, so its last fix, when it has one, replaces the
        // GPS fix as the starting value.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider)) {
                try {
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null) {
                        location = last;
                    }
                    // Asks for updates at least 5000 ms apart and after at least 10 metres of
                    // movement. A missing permission at this point is caught and logged, not
                    // thrown.
                    locationManager.requestLocationUpdates(provider, 5000, 10, this);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        location = newLocation;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
