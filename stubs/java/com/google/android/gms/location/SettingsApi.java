// Stand-in for Google Play services' location SettingsApi: checks the device's location settings.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class SettingsApi {
    SettingsApi() {
    }

    /**
     * Answers from the device's LocationManager: SUCCESS when the providers the request needs are on,
     * otherwise RESOLUTION_REQUIRED with a Status that opens the system location settings.
     */
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        if (!client.hasApi(LocationServices.API))
            throw new IllegalStateException("GoogleApiClient is not configured to use the LocationServices.API");
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Status status = (request.needsGps() ? gps : gps || network)
                ? new Status(LocationSettingsStatusCodes.SUCCESS, null, null)
                : new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location settings need to change",
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(status, new LocationSettingsStates()));
    }
}
