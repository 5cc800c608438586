/*
 * Hosts a Place autocomplete fragment and acts as its listener. The chosen place's name, id,
 * address, phone number and website are put into the place_details string resource, read as HTML
 * and shown in one text view. Its attributions, also HTML, go to a second view. A failed selection
 * shows a short toast with the status message.
 */
package ir.midanix.app.netcsetra;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;

public class Place extends AppCompatActivity
        implements PlaceSelectionListener {
    private TextView placeDetailsView;
    private TextView attributionsView;
    String tag="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place);

        PlaceAutocompleteFragment autocompleteFragment = (PlaceAutocompleteFragment)
                getFragmentManager().findFragmentById(R.id.place_autocomplete_fragment);
        // Selections and errors come back through this activity's onPlaceSelected and onError.
        autocompleteFragment.setOnPlaceSelectedListener(this);
        placeDetailsView = (TextView) findViewById(R.id.place_details);
        attributionsView = (TextView) findViewById(R.id.place_attribution);
    }
    @Override
    public void onPlaceSelected(com.google.android.gms.location.places.Place place) {
        // Format the returned place's details and display them in the TextView.
        Log.i(tag, "Place Selected: " + place.getName());
        placeDetailsView.setText(formatPlaceDetails(getResources(), place.getName(),
                place.getId(), place.getAddress(), place.getPhoneNumber(),
                place.getWebsiteUri()));
        CharSequence attributions = place.getAttributions();
        // TextUtils.isEmpty is true for null and for an empty string. In both cases the text left
        // by an earlier selection is cleared.
        if (!TextUtils.isEmpty(attributions)) {
            attributionsView.setText(Html.fromHtml(attributions.toString()));
        } else {
            attributionsView.setText("");
        }
    }
    @Override
    public void onError(Status status) {
        // Indicate that an error has occurred.
        Toast.makeText(this, "Place selection failed: " + status.getStatusMessage(),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Fills the resource with the five values as format arguments in this order, then parses the
     * result as HTML, so tags in the resource become styling.
     */
    private static Spanned formatPlaceDetails(Resources res, CharSequence name, String id,
                                              CharSequence address, CharSequence phoneNumber, Uri websiteUri) {
        return Html.fromHtml(res.getString(R.string.place_details, name, id, address, phoneNumber,
                websiteUri));
    }
}
