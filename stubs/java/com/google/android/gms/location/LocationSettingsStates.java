// Stand-in for Google Play services' LocationSettingsStates: which location providers can be used.
package com.google.android.gms.location;

public final class LocationSettingsStates {
}
