// Stand-in for Google Play services' maps UiSettings: the map's gesture and control switches.
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * Of these switches only scrollGesturesEnabled is ever read, by the SupportMapFragment view;
     * the others are stored and change nothing.
     */
    boolean myLocationButtonEnabled = true;
    boolean rotateGesturesEnabled = true;
    boolean scrollGesturesEnabled = true;
    boolean zoomControlsEnabled = false;
    boolean zoomGesturesEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }
}
