/*
 * Map marker for a geo POI. It wraps the point in an OverlayItem with empty title and snippet, and
 * keeps the activity, map and poi so a click can open the shared info dialog for it. It draws the
 * poi's own icon as its marker.
 */
package com.belsanex.arcore.ar;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.belsanex.arcore.model.VisionGeoPoi;
import com.belsanex.arcore.utils.VisionUtils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

public class VisionItem extends OverlayItem {

	protected Activity activity;
	protected MapView map;
	protected VisionGeoPoi poi;
	
	public VisionItem(Activity c, MapView m, GeoPoint point, VisionGeoPoi p) {
		super(point, "", "");
		map = m;
		activity = c;
		poi = p;
	}
	
	public void onClick(Activity context){
		
		VisionItemDialog itemDialog = VisionItemDialog.create(map);
		itemDialog.show(map, this);
	}
	
	@Override
	public Drawable getMarker(int state) {
		Drawable d = poi.getIcon(activity);
		// Bounds run from -16 to 16 scaled pixels on both axes, centring a 32-unit square on the
		// marker's point.
		d.setBounds(VisionUtils.scalePixels(-16),
			VisionUtils.scalePixels(-16),
			VisionUtils.scalePixels(16),
			VisionUtils.scalePixels(16));
		
		// Applies the requested drawable state before the marker is returned.
		this.setState(d, state);
		
		return d;
	}
}
