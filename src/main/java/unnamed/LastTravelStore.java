package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;

public class LastTravelStore 
{
    private static final String PREF_NAME = "last_travel_preferences";

    Context context;
    private SharedPreferences preferences;

    public LastTravelStore(Context c)
    {
        // Values live in a private preferences file shared by every instance.
        preferences = c.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public LatLng getLastLocation()
    {
        // Before any save, and after clear(), both values are null: there is no location.
        String lat = preferences.getString("lat", null);
        String lng = preferences.getString("lng", null);
        if (lat == null || lng == null)
            return null;

        return new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
    }

    public void saveLastLocation(LatLng latLng)
    {
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putString("lat", String.valueOf(latLng.latitude));
        preferencesEditor.putString("lng", String.valueOf(latLng.longitude));
        // commit() writes to disk before returning, unlike apply() in clear().
        preferencesEditor.commit();
    }

    public void clear()
    {
    	this.preferences.edit().clear().apply();
    }
}
