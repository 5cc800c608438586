// Stand-in for Google Play services' GooglePlayServicesUtil: whether the services can be used.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    /** These stand-ins are built into the app itself, so they are always present and current. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
