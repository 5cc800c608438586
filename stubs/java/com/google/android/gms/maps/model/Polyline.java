// Stand-in for Google Play services' maps Polyline: a line kept in the map's memory.
package com.google.android.gms.maps.model;

import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final Collection<Polyline> map;
    private final List<LatLng> points;

    /** Made by GoogleMap.addPolyline; map is the map's polyline list, which remove() leaves. */
    public Polyline(PolylineOptions options, Collection<Polyline> map) {
        this.map = map;
        this.points = options.getPoints();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        map.remove(this);
    }
}
