package com.belsanex.arcore.model;

import android.app.Activity;

/**
 * Callback receiving the clicked POI and the Activity it was clicked in.
 */
public interface VisionGeoPoiClickListener
{
	/**
	 * On Geo POI click event.
	 * @param poi The POI that has been clicked.
	 * @param context Activity context.
	 */
	public void onVisionGeoPoiClick(VisionGeoPoi poi, Activity context);
}
