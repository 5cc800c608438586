// Stand-in for Google Play services' Places PlaceAutocomplete: the place search screen's intent and answer.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/**
 * IntentBuilder makes the intent (action ACTION_SEARCH, extra "mode") that asks a search screen for a
 * place. That screen answers through the result intent's extras:
 * with RESULT_OK, "lat" and "lng" (double, required), "name", "address", "id", "phone", "website",
 * "attributions" (String, optional) - read by getPlace;
 * with RESULT_ERROR, "status" (int status code) and "message" (String) - read by getStatus.
 */
public class PlaceAutocomplete {
    public static final String ACTION_SEARCH = "com.google.android.gms.location.places.ui.PICK_PLACE";
    public static final int MODE_FULLSCREEN = 1;
    public static final int MODE_OVERLAY = 2;
    public static final int RESULT_ERROR = 2;
    private static final int STATUS_ERROR = 13;

    /** The place in the result intent, or null when it holds none. */
    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra("lat") || !intent.hasExtra("lng")) return null;
        final LatLng latLng = new LatLng(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lng", 0));
        final String id = intent.getStringExtra("id");
        final String name = intent.getStringExtra("name");
        final String address = intent.getStringExtra("address");
        final String phone = intent.getStringExtra("phone");
        final String website = intent.getStringExtra("website");
        final String attributions = intent.getStringExtra("attributions");
        return new Place() {
            public String getId() { return id; }
            public CharSequence getName() { return name; }
            public CharSequence getAddress() { return address; }
            public CharSequence getPhoneNumber() { return phone; }
            public Uri getWebsiteUri() { return website == null ? null : Uri.parse(website); }
            public LatLng getLatLng() { return latLng; }
            public CharSequence getAttributions() { return attributions; }
        };
    }

    public static Status getStatus(Context context, Intent intent) {
        if (intent == null) return new Status(STATUS_ERROR, null, null);
        return new Status(intent.getIntExtra("status", STATUS_ERROR), intent.getStringExtra("message"), null);
    }

    public static class IntentBuilder {
        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(ACTION_SEARCH).putExtra("mode", mode);
        }
    }
}
