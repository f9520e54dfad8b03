/*
 * Creates the model manager, the AR manager and, if asked, the configuration, and publishes itself
 * in the static core field. The static methods forward to core.model or core.ar, so a constructor
 * call must come before any of them.
 */
package com.belsanex.arcore;

import android.content.Context;
import android.location.Location;

import com.belsanex.arcore.ar.VisionARManager;
import com.belsanex.arcore.model.VisionCategory;
import com.belsanex.arcore.model.VisionGeoPoi;
import com.belsanex.arcore.model.VisionModelManager;

import java.util.List;

public class VisionCore {
    public static VisionCore core;

    public VisionModelManager model;

    public VisionARManager ar;

    public VisionConfiguration configuration;

    public String appPackageName = "";

    public Context appContext;

    public VisionCore(Context context, boolean defaultConfiguration) 
    { 
    	// core is assigned first because VisionConfiguration's constructor reads core.appContext;
    	// the application context is kept rather than the given one, so no Activity is held.
    	core = this;
    	appContext = context.getApplicationContext();
    	appPackageName = context.getPackageName();
		model = new VisionModelManager();
		ar = new VisionARManager();
		// When false, configuration stays null until a caller assigns it.
		if(defaultConfiguration)
			configuration = new VisionConfiguration();
    }

	// ///////////////////////////////////////////////////////////////////
    // ARCORE
	// ///////////////////////////////////////////////////////////////////
	public static void loadData(Context ctx) { core.model.loadData(ctx); }

    public static void startResourceListeners() { core.model.startResourceListeners(); }

    public static void stopResourceListeners() { core.model.stopResourceListeners(); }

    public static void startAR(Context c)
    {
        // Listeners start first and the selected POI is cleared, so AR opens with no POI selected
        // before the AR manager starts with the given context.
        startResourceListeners();

        core.model.setSelectedPoi(null);

        core.ar.startAR(c);
    }
    
    // ///////////////////////////////////////////////////////////////////
    // DATA
    // ///////////////////////////////////////////////////////////////////

    public static List<VisionCategory> getCategories() { return core.model.getCategories(); }

    public static List<VisionGeoPoi> getPois() { return core.model.getPois(); }

    public static VisionCategory getSelectedCategory() { return core.model.getSelectedCategory(); }

    public static void setSelectedCategory(VisionCategory mSelectedCategory) { core.model.setSelectedCategory(mSelectedCategory);}

    public static VisionGeoPoi getSelectedPoi() { return core.model.getSelectedPoi(); }

    public static void setSelectedPoi(VisionGeoPoi poi) { core.model.setSelectedPoi(poi);}

    public static Location getLocation() { return core.model.getLocation(); }

}
