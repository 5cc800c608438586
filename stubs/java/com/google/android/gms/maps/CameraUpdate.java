// Stand-in for Google Play services' maps CameraUpdate: a change applied to the map's camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    CameraUpdate() {
    }

    /** The camera after this update, starting from current. */
    abstract CameraPosition apply(CameraPosition current);
}
