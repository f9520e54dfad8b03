// Stand-in for the Google Maps API v1 (com.google.android.maps), which no registry serves.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Turns GeoPoints into view pixels and back with the Web Mercator projection, for the centre, zoom
 * and size the map has when the projection is taken.
 */
public class Projection {

    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    Projection(MapView map) {
        worldSize = 256.0 * Math.pow(2, map.getZoomLevel());
        centerX = worldX(map.getMapCenter().getLongitudeE6() / 1E6);
        centerY = worldY(map.getMapCenter().getLatitudeE6() / 1E6);
        width = map.getWidth();
        height = map.getHeight();
    }

    private double worldX(double longitude) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    private double worldY(double latitude) {
        double rad = Math.toRadians(latitude);
        return (1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * worldSize;
    }

    public Point toPixels(GeoPoint in, Point out) {
        if (out == null) {
            out = new Point();
        }
        out.x = (int) Math.round(worldX(in.getLongitudeE6() / 1E6) - centerX + width / 2.0);
        out.y = (int) Math.round(worldY(in.getLatitudeE6() / 1E6) - centerY + height / 2.0);
        return out;
    }

    public GeoPoint fromPixels(int x, int y) {
        double wx = centerX + x - width / 2.0;
        double wy = centerY + y - height / 2.0;
        double longitude = wx / worldSize * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize))));
        return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
    }
}
