// Stand-in for Google Play services' SupportMapFragment: a plain map view over one in-memory GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * getMapAsync hands the map to the callback on the main looper once the fragment's view exists.
 * Dragging a finger on the view scrolls the camera (unless scroll gestures are off).
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private View mapView;

    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        if (mapView != null) deliverMap();
    }

    private void deliverMap() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                while (!pending.isEmpty()) pending.remove(0).onMapReady(map);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map.context = inflater.getContext().getApplicationContext();
        // This view draws no map and handles only one-finger drags; unlike the library's map, it
        // has no pinch zoom, rotation or fling.
        mapView = new FrameLayout(inflater.getContext()) {
            private float lastX, lastY;
            private boolean dragged;

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        dragged = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (map.getUiSettings().scrollGesturesEnabled) {
                            map.change(CameraUpdateFactory.scrollBy(lastX - event.getX(), lastY - event.getY()));
                            dragged = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (dragged) map.idle();
                        break;
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            }
        };
        if (!pending.isEmpty()) deliverMap();
        return mapView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView = null;
    }
}
