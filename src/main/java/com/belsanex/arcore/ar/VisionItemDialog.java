/*
 * Keeps a single shared map overlay and popup panel for the selected VisionItem, held in static
 * fields shared by every call. show records the item and selected poi, builds the panel from the
 * poi, and removes any previous popup. It then anchors the panel at the item's point, plays the
 * pop-in animation, adds both the overlay and the view to the map, and pans to the point. Any tap
 * on the map removes the popup through onTap.
 */
package com.belsanex.arcore.ar;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.belsanex.arcore.VisionCore;
import com.belsanex.arcore.utils.VisionUtils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

public class VisionItemDialog extends Overlay {

	/**
	 * Singleton; the MapView passed to the first create call supplies the context for both
	 * animations.
	 */
	protected static VisionItemDialog sItemDialog = null;

	protected static View mDialogLayout;

	protected MapView.LayoutParams mDialogLayoutParams;
	protected Animation mPopInAnimation;
	protected Animation mPopOutAnimation;
	
	protected static VisionItem item = null;
	
	protected VisionItemDialog(MapView map) {
		mPopInAnimation = AnimationUtils.loadAnimation(map.getContext(),
			VisionUtils.getResourceIdentifier("vision_map_dialog_pop_in", "anim"));

		mPopOutAnimation = AnimationUtils.loadAnimation(map.getContext(),
			VisionUtils.getResourceIdentifier("vision_map_dialog_pop_out", "anim"));
	}


	protected ViewGroup.LayoutParams getLayoutParams() {

		// Width is 314 scaled by screen density (1.5 gives 471 px), bottom-centre anchored at the
		// item's point and shifted -3, -20 pixels.
		mDialogLayoutParams = new MapView.LayoutParams(
			(int) (314 * VisionCore.core.configuration.getScreenDensity()), //width
			ViewGroup.LayoutParams.WRAP_CONTENT,                 //height
			item.getPoint(), 										//geopoint
			-3,                                                  //horizontalOffset
			-20, 												 //verticalOffset
			MapView.LayoutParams.BOTTOM_CENTER
			);

		return mDialogLayoutParams;
	}

	public static VisionItemDialog create(MapView mapView){

		if (sItemDialog == null) {

			sItemDialog = new VisionItemDialog(mapView);
		}
		return sItemDialog;
	}
	
    public void show(MapView mapView, final VisionItem visionItem) {
		
    	VisionCore.core.model.setSelectedPoi(visionItem.poi);
		item = visionItem;
		
    	/* Auto selected Item */
        mDialogLayout = visionItem.poi.drawInfoPanel(visionItem.activity);
        // The click handler reads the static item at click time, while the activity comes from the
        // item shown here.
        mDialogLayout.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				VisionItemDialog.item.poi.onClick(visionItem.activity);
			}
		});
        
        /*
         * Release previous animation
         */
        mDialogLayout.setAnimation(null);

        //remove the previous one, if there's one
        releasePreviousFromMap(mapView);
        
        //check if params was previously set      
        if (mDialogLayoutParams == null){
            mDialogLayout.setLayoutParams(getLayoutParams());    
        }

        mDialogLayout.invalidate();

        // -1 is Animation.START_ON_FIRST_FRAME, so the pop-in restarts each time the panel is
        // shown.
        mPopInAnimation.setStartTime(-1);
        mDialogLayout.startAnimation(mPopInAnimation);

        mDialogLayoutParams.point = item.getPoint();
        mDialogLayout.requestLayout();

        mapView.getOverlays().add(sItemDialog);
        try{
            mapView.addView(mDialogLayout, mDialogLayoutParams);
        }catch(IllegalStateException ise){
            mapView.removeView(mDialogLayout);
            mapView.getOverlays().remove(sItemDialog);

            return;
        }

        mapView.getController().animateTo(new GeoPoint(item.getPoint().getLatitudeE6(),
              item.getPoint().getLongitudeE6()));
    }

    
    @Override
    public boolean onTap(GeoPoint gp, MapView mapView) {

        releasePreviousFromMap(mapView);

        return false;
    }
    
    public static void releasePreviousFromMap(MapView mapView){

    	try {
    		if (sItemDialog != null && mDialogLayout != null) {

                mapView.getOverlays().remove(sItemDialog); 

                mapView.removeView(mDialogLayout);
            }
    	} catch (Exception e){
    		e.printStackTrace();
		}
    }
    
    public static VisionItem getItem() {
    	return item;
    }
}
