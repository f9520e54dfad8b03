// Stand-in for Google Maps API v2 (com.google.android.gms.maps), which no registry serves.
// A plain stand-in for the map renderer: it keeps the map type it was given.
package com.google.android.gms.maps;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    /**
     * Fixed when the map is made, whereas the real GoogleMap changes it through setMapType.
     */
    private final int mapType;

    GoogleMap(GoogleMapOptions options) {
        mapType = options.mapType;
    }

    public int getMapType() {
        return mapType;
    }
}
