// Stand-in for the Google Maps API v1 (com.google.android.maps), which no registry serves.
// It draws no tiles: it keeps the centre, zoom and satellite flag, draws its overlays, hands
// touches and taps to them and places children at their GeoPoint.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

    GeoPoint center = new GeoPoint(0, 0);
    int zoom = 1;
    private boolean satellite = false;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private float downX, downY;

    /**
     * The API key is ignored; the real MapView needs a valid key to load tiles.
     */
    public MapView(Context context, String apiKey) {
        super(context);
        setWillNotDraw(false);
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    public int getZoomLevel() {
        return zoom;
    }

    public boolean isSatellite() {
        return satellite;
    }

    public void setSatellite(boolean on) {
        satellite = on;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        Projection projection = getProjection();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (!(child.getLayoutParams() instanceof LayoutParams)) {
                child.layout(0, 0, w, h);
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            Point p = projection.toPixels(lp.point, null);
            int left = p.x + lp.x;
            int top = p.y + lp.y;
            switch (lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
                case Gravity.CENTER_HORIZONTAL: left -= w / 2; break;
                case Gravity.RIGHT: left -= w; break;
            }
            switch (lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.CENTER_VERTICAL: top -= h / 2; break;
                case Gravity.BOTTOM: top -= h; break;
            }
            child.layout(left, top, left + w, top + h);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            // Each overlay is drawn only once, with shadow false, whereas the real MapView draws
            // each overlay twice, first with shadow true.
            overlay.draw(canvas, this, false);
        }
        super.dispatchDraw(canvas);
    }

    /** Overlays take the touch first, topmost first; a touch that ends where it began is a tap. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        List<Overlay> current = new ArrayList<Overlay>(overlays);
        for (int i = current.size() - 1; i >= 0; i--) {
            if (current.get(i).onTouchEvent(event, this)) {
                return true;
            }
        }
        // A drag never pans the map, unlike the real MapView; only a press and release within the
        // touch slop becomes a tap.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                GeoPoint p = getProjection().fromPixels((int) event.getX(), (int) event.getY());
                for (int i = current.size() - 1; i >= 0; i--) {
                    if (current.get(i).onTap(p, this)) {
                        break;
                    }
                }
            }
        }
        return true;
    }

    /** Places a child at a GeoPoint, aligned as a Gravity value says and moved by x and y. */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        public GeoPoint point;
        public int x;
        public int y;
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
            super(width, height);
            this.point = point;
            this.x = x;
            this.y = y;
            this.alignment = alignment;
        }
    }
}
