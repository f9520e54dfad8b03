// Stand-in for Google Maps API v2 (com.google.android.gms.maps), which no registry serves.
package com.google.android.gms.maps;

/** Options a map fragment starts with. */
public class GoogleMapOptions {

    int mapType = GoogleMap.MAP_TYPE_NORMAL;
    /**
     * These are only stored; no stubbed map reads them, unlike the real options, which the map
     * applies.
     */
    boolean compassEnabled, rotateGesturesEnabled, tiltGesturesEnabled;

    public GoogleMapOptions mapType(int mapType) {
        this.mapType = mapType;
        return this;
    }

    public GoogleMapOptions compassEnabled(boolean enabled) {
        compassEnabled = enabled;
        return this;
    }

    public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
        return this;
    }

    public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
        return this;
    }
}
