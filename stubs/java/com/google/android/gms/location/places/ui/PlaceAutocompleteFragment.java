// Stand-in for Google Play services' Places PlaceAutocompleteFragment: a search box that asks for a place.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;

/**
 * A tap on the box starts the PlaceAutocomplete search screen for a result; the answer goes to the
 * PlaceSelectionListener (onPlaceSelected with RESULT_OK, onError with RESULT_ERROR).
 */
public class PlaceAutocompleteFragment extends Fragment {
    private static final int REQUEST_PLACE = 0x7a1;
    private PlaceSelectionListener listener;
    private CharSequence hint;
    private TextView searchBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A bare TextView stands in for the library's search bar, which also has a search icon and
        // a clear button; here the text changes only when a place is picked.
        searchBox = new TextView(inflater.getContext());
        searchBox.setHint(hint);
        searchBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivityForResult(new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).build(getActivity()), REQUEST_PLACE);
                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    if (listener != null) listener.onError(PlaceAutocomplete.getStatus(getActivity(), null));
                }
            }
        });
        return searchBox;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        searchBox = null;
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        if (searchBox != null) searchBox.setHint(hint);
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PLACE) return;
        if (resultCode == Activity.RESULT_OK) {
            Place place = PlaceAutocomplete.getPlace(getActivity(), data);
            if (place == null) return;
            if (searchBox != null) searchBox.setText(place.getName());
            if (listener != null) listener.onPlaceSelected(place);
        } else if (resultCode == PlaceAutocomplete.RESULT_ERROR && listener != null) {
            listener.onError(PlaceAutocomplete.getStatus(getActivity(), data));
        }
    }
}
