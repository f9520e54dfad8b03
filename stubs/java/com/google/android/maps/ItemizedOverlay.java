// Stand-in for the Google Maps API v1 (com.google.android.maps), which no registry serves.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay of markers. populate() takes the items from createItem and size(); a tap on a marker
 * calls onTap with its index.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();
    private int lastFocusedIndex = -1;

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Anchors the marker at its bottom centre and returns it. */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int w = marker.getIntrinsicWidth();
        int h = marker.getIntrinsicHeight();
        marker.setBounds(-w / 2, -h, w - w / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        List<Item> fresh = new ArrayList<Item>();
        int n = size();
        for (int i = 0; i < n; i++) {
            fresh.add(createItem(i));
        }
        synchronized (items) {
            items.clear();
            items.addAll(fresh);
        }
    }

    protected void setLastFocusedIndex(int lastFocusedIndex) {
        this.lastFocusedIndex = lastFocusedIndex;
    }

    protected boolean onTap(int index) {
        return false;
    }

    protected boolean hitTest(Item item, Drawable marker, int hitX, int hitY) {
        return marker != null && marker.getBounds().contains(hitX, hitY);
    }

    private List<Item> snapshot() {
        synchronized (items) {
            return new ArrayList<Item>(items);
        }
    }

    private Drawable markerOf(Item item) {
        Drawable marker = item.getMarker(0);
        return marker != null ? marker : defaultMarker;
    }

    /**
     * The shadow flag is ignored, so a shadow pass would draw the markers again, where the real
     * overlay draws their shadows.
     */
    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        Projection projection = mapView.getProjection();
        for (Item item : snapshot()) {
            Drawable marker = markerOf(item);
            if (marker == null) continue;
            Point p = projection.toPixels(item.getPoint(), null);
            canvas.save();
            canvas.translate(p.x, p.y);
            marker.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        Projection projection = mapView.getProjection();
        Point tap = projection.toPixels(p, null);
        List<Item> current = snapshot();
        for (int i = current.size() - 1; i >= 0; i--) {
            Item item = current.get(i);
            Point at = projection.toPixels(item.getPoint(), null);
            if (hitTest(item, markerOf(item), tap.x - at.x, tap.y - at.y)) {
                return onTap(i);
            }
        }
        return false;
    }
}
