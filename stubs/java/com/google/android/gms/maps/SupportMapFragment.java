// Stand-in for Google Maps API v2 (com.google.android.gms.maps), which no registry serves.
// A plain stand-in: a fragment with a blank view whose map keeps the options it was made with.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMapOptions options = new GoogleMapOptions();
    private GoogleMap map;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        fragment.options = options;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /**
     * Always returns a map, even before any view exists, whereas the real getMap can return null
     * until the map is ready.
     */
    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap(options);
        }
        return map;
    }
}
