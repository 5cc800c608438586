/*
 * Wraps the map view of SupportMapFragment in a TouchableWrapper so a listener hears when a finger
 * goes down and up on the map, while getView still hands back the inner map view rather than the
 * wrapper.
 */
package ir.midanix.app.netcsetra;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

public class TouchableMapFragment extends SupportMapFragment {

    private TouchableWrapper touchWrapper;
    private View mapView;



    /**
     * touchWrapper is created only in onCreateView, so this must be called after the view exists.
     */
    public void setTouchListener(TouchableWrapper.TouchListener listener) {
        touchWrapper.setTouchListener(listener);
    }

    @Override
    public View getView() {
        return mapView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mapView = super.onCreateView(inflater, container, savedInstanceState);

        touchWrapper = new TouchableWrapper(getActivity());

        touchWrapper.addView(mapView);

        return touchWrapper;
    }



}
