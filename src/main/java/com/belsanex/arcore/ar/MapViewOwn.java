/*
 * Hosts a satellite map fragment in a layout whose view id and fragment tag both come from a
 * static counter. Each instance therefore gets its own container, and a fragment already
 * registered under that tag is reused instead of being added again.
 */
package com.belsanex.arcore.ar;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;

public class MapViewOwn extends RelativeLayout {
    private SupportMapFragment mapFragment;
    private static int instanceCount = 0;

    public MapViewOwn(FragmentActivity act) {

        super(act.getApplicationContext());
        this.setId(10101010 + instanceCount);
        mapFragment = (SupportMapFragment) act.getSupportFragmentManager().findFragmentByTag("map" + instanceCount);
        // The transaction commits asynchronously, so this view must be in the activity's layout by
        // then for replace to find a container with this id.
        if (mapFragment == null) {
            GoogleMapOptions options = new GoogleMapOptions();
            options.mapType(GoogleMap.MAP_TYPE_SATELLITE)
                    .compassEnabled(true)
                    .rotateGesturesEnabled(true)
                    .tiltGesturesEnabled(true);
            mapFragment = SupportMapFragment.newInstance(options);
            FragmentTransaction fragmentTransaction = act.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(10101010 + instanceCount, mapFragment, "map" + instanceCount);
            fragmentTransaction.commit();
        }
        // Incremented whether the fragment was new or reused.
        instanceCount++;
    }

    public GoogleMap getMap() {
        return mapFragment.getMap();
    }
}
