// Stand-in for Google Play services' maps CameraUpdateFactory: camera changes in Web Mercator terms.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * The world is 256 pixels wide at zoom 0 and doubles with each zoom level; zoom stays in [2, 21].
 */
public final class CameraUpdateFactory {
    private static final double WORLD_PX = 256.0;
    private static final float MIN_ZOOM = 2.0F, MAX_ZOOM = 21.0F;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return newCameraPosition(CameraPosition.builder().target(latLng).zoom(zoom).build());
    }

    /** Centres the bounds and takes the largest zoom at which they fit width x height less padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                double x1 = x(bounds.southwest.longitude), x2 = x(bounds.northeast.longitude);
                double y1 = y(bounds.northeast.latitude), y2 = y(bounds.southwest.latitude);
                double zoomX = log2(Math.max(1, width - 2 * padding) / ((x2 - x1) * WORLD_PX));
                double zoomY = log2(Math.max(1, height - 2 * padding) / ((y2 - y1) * WORLD_PX));
                float zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
                return CameraPosition.builder().target(new LatLng(lat((y1 + y2) / 2), lng((x1 + x2) / 2))).zoom(zoom).build();
            }
        };
    }

    /** Moves the camera by pixels on the screen: positive x is east, positive y is south. */
    public static CameraUpdate scrollBy(final float xPixel, final float yPixel) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                double scale = WORLD_PX * Math.pow(2, current.zoom);
                LatLng target = new LatLng(lat(y(current.target.latitude) + yPixel / scale),
                        lng(x(current.target.longitude) + xPixel / scale));
                return CameraPosition.builder().target(target).zoom(current.zoom).build();
            }
        };
    }

    // World coordinates in [0, 1]: x grows east from -180, y grows south from the top of the map.
    private static double x(double lng) {
        return (lng + 180.0) / 360.0;
    }

    private static double y(double lat) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(lat))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double lng(double x) {
        return x * 360.0 - 180.0;
    }

    private static double lat(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
