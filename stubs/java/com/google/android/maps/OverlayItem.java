// Stand-in for the Google Maps API v1 (com.google.android.maps), which no registry serves.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/** An item of an ItemizedOverlay: a point, a title and a snippet. */
public class OverlayItem {

    public static final int ITEM_STATE_PRESSED_MASK = 1;
    public static final int ITEM_STATE_SELECTED_MASK = 2;
    public static final int ITEM_STATE_FOCUSED_MASK = 4;

    protected final GeoPoint mPoint;
    protected final String mTitle;
    protected final String mSnippet;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        mPoint = point;
        mTitle = title;
        mSnippet = snippet;
    }

    public GeoPoint getPoint() {
        return mPoint;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    /** Null: the overlay's default marker is drawn. */
    public Drawable getMarker(int stateBitset) {
        // Always null, because this stub has no setMarker; the real item returns the marker that
        // setMarker gave it.
        return null;
    }

    /** Sets the drawable's state from the item state bits. */
    public static void setState(Drawable drawable, int stateBitset) {
        int[] states = new int[3];
        int n = 0;
        if ((stateBitset & ITEM_STATE_PRESSED_MASK) != 0) states[n++] = android.R.attr.state_pressed;
        if ((stateBitset & ITEM_STATE_SELECTED_MASK) != 0) states[n++] = android.R.attr.state_selected;
        if ((stateBitset & ITEM_STATE_FOCUSED_MASK) != 0) states[n++] = android.R.attr.state_focused;
        drawable.setState(java.util.Arrays.copyOf(states, n));
    }
}
