// Stand-in for the Google Maps API v1 (com.google.android.maps), which no registry serves.
package com.google.android.maps;

/** Moves and zooms its MapView. Zoom levels run from 1 to 21. */
public class MapController {

    private final MapView map;

    MapController(MapView map) {
        this.map = map;
    }

    public void animateTo(GeoPoint point) {
        // Jumps at once, where the real controller animates the move.
        setCenter(point);
    }

    public void setCenter(GeoPoint point) {
        map.center = point;
        map.requestLayout();
        map.invalidate();
    }

    public int setZoom(int zoomLevel) {
        map.zoom = Math.max(1, Math.min(21, zoomLevel));
        map.requestLayout();
        map.invalidate();
        return map.zoom;
    }

    public boolean zoomIn() {
        int old = map.zoom;
        return setZoom(old + 1) != old;
    }

    public boolean zoomOut() {
        int old = map.zoom;
        return setZoom(old - 1) != old;
    }
}
