// Stand-in for Google Play services' maps Polyline: a line kept in the map's memory.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Polyline {
    private final Collection<Polyline> map;

    /** Made by GoogleMap.addPolyline; map is the map's polyline list, which remove() leaves. */
    public Polyline(PolylineOptions options, Collection<Polyline> map) {
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }
}
