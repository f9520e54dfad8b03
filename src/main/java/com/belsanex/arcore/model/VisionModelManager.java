/*
 * Holds the model state shared across the app: the full POI, category and icon lists, the selected
 * POI and category, and the nearest-POI list that display code reads. loadData loads categories
 * first, then POIs unless continuous loading is on; loadPois runs a parser, then makes this
 * manager the click listener of every POI returned by getPois, and can refresh the nearest list.
 * updateNearestPois recomputes angle and distance from the real or teleported location, sorts the
 * full list in place and keeps up to 30 showable POIs. Static helpers search and sort lists in
 * place.
 */
package com.belsanex.arcore.model;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.belsanex.arcore.VisionCore;
import com.belsanex.arcore.source.VisionCategoryParser;
import com.belsanex.arcore.source.VisionGeoPoiParser;
import com.belsanex.arcore.utils.VisionGPSManager;
import com.belsanex.arcore.utils.VisionSensorManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

public class VisionModelManager implements VisionGeoPoiClickListener
{

	/**
	 * Full POI list; updateNearestPois reorders it in place on each refresh.
	 */
	protected List<VisionGeoPoi> pois = new Vector<VisionGeoPoi>();
	protected List<VisionCategory> categories = new Vector<VisionCategory>();
	protected List<VisionImage> icons = new Vector<VisionImage>();
	protected VisionGeoPoi selectedPoi = null;
	protected VisionCategory selectedCategory = null;
	/**
	 * When true, each updateNearestPois reloads POIs first, and loadData skips its own POI load.
	 */
	public Boolean loadPoisContinouosly = false;
	/**
	 * Replaced as a whole by updateNearestPois and holds at most 30 POIs, each of which returned
	 * canBeShown at build time.
	 */
	protected List<VisionGeoPoi> nearestPois = new Vector<VisionGeoPoi>();
	protected boolean loadingPois = false;
	protected boolean loadingCategories = false;
	/**
	 * Source prefix; generateLoadPoisURL appends the configured language to it.
	 */
	public String poisFrom = "pois";

	public List<VisionGeoPoi> getPoisToShow()
	{
		// orderPois sorts nearestPois in place and returns that same list, so a capped result is a
		// subList view backed by nearestPois.
		List<VisionGeoPoi> pois = VisionModelManager.orderPois(this.nearestPois);
		if (pois.size() > VisionCore.core.configuration.getMaxPoisToShow())
		{
			return pois.subList(0, VisionCore.core.configuration.getMaxPoisToShow());
		}
		return pois;
	}

	public String categoriesFrom = "categories";
	private VisionGeoPoiClickListener poiClickListener = null;

	public void setVisionGeoPoiClickListener(VisionGeoPoiClickListener poiClickListener)
	{
		this.poiClickListener = poiClickListener;
	}

	@Override
	public void onVisionGeoPoiClick(VisionGeoPoi poi, Activity act)
	{
		// With no listener registered, a click is ignored.
		if (this.poiClickListener != null)
		{
			this.poiClickListener.onVisionGeoPoiClick(poi, act);
		}
	}

	/**
	 * 
	 * @param ctx : Application context
	 * @param url : Source to get POIs, remote or local source
	 * @param update : Update nearest POIs after loading
	 */
	public void loadPois(Context ctx, String url, boolean update)
	{
		// The flag stays true while parsing; finally resets it even when parsing throws, and the
		// exception is only printed, so callers get no error.
		this.loadingPois = true;
		try
		{
			VisionGeoPoiParser parser = new VisionGeoPoiParser(ctx, url);
			parser.parse();
			// Runs after parsing, so every POI then in the list gets this manager as listener,
			// including ones present before the load.
			List<VisionGeoPoi> pois = this.getPois();
			for (int i = 0; i < pois.size(); i++)
			{
				pois.get(i).setVisionGeoPoiClickListener(this);
			}
			if (update)
			{
				// Passing update false from updateNearestPois keeps these two methods from calling
				// each other endlessly.
				this.updateNearestPois(ctx);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			this.loadingPois = false;
		}
	}

	/**
	 * 
	 * @param ctx : Application context
	 * @param url : Source to get categories, remote or local source
	 */
	public void loadCategories(Context ctx, String url)
	{
		this.loadingCategories = true;
		try
		{
			VisionCategoryParser parser = new VisionCategoryParser(ctx, url);
			parser.parse();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			this.loadingCategories = false;
		}
	}

	/**
	 * 
	 * @return POIs URL from source
	 */
	public String generateLoadPoisURL()
	{
		String url = this.poisFrom + VisionCore.core.configuration.getLanguage();
		if (url.startsWith("http://") || url.startsWith("https://"))
		{
			url += ".xml";
		}
		return url;
	}

	/**
	 * 
	 * @return Categories URL from source
	 */
	public String generateLoadCategoriesURL()
	{
		String url = this.categoriesFrom + VisionCore.core.configuration.getLanguage();
		if (url.startsWith("http://") || url.startsWith("https://"))
		{
			url += ".xml";
		}
		return url;
	}

	/**
	 * 
	 * @return Real or teleported location
	 */
	public Location getLocation()
	{
		if (VisionCore.core.configuration.IsTeleported())
		{
			return VisionCore.core.configuration.getTeleportCoordinates();
		}
		return VisionGPSManager.getLocation();
	}

	/**
	 * Get category by ID
	 * @param categories : Current POIs categories
	 * @param id : Category ID
	 * @param recursive :  Find subcategories
	 * @return VisionCategory source
	 */
	public static VisionCategory searchCategoryById(List<VisionCategory> categories, String id, boolean recursive)
	{
		VisionCategory returned = null;
		if (categories != null && categories.size() > 0)
		{
			// Stops at the first match; with recursive true the search is depth-first, so a
			// category's subcategories are searched before its later siblings. id must not be
			// null, since equalsIgnoreCase is called on it.
			for (int i = 0; i < categories.size() && returned == null; i++)
			{
				VisionCategory current = categories.get(i);
				if (id.equalsIgnoreCase(current.getId()))
				{
					returned = current;
				}
				else if (recursive)
				{
					returned = VisionModelManager.searchCategoryById(current.getSubCategories(), id, recursive);
				}
			}
		}
		return returned;
	}

	/**
	 * 
	 * @param categories : VisionCategory List 
	 * @param recursive : order subcategories
	 * @return
	 */
	public static List<VisionCategory> orderCategories(final List<VisionCategory> categories, boolean recursive)
	{
		// Sorts the given list in place by the categories' natural order, then each non-empty
		// subcategory list, and returns the same list object.
		Collections.sort(categories);
		if (recursive)
		{
			for (int i = 0; i < categories.size(); i++)
			{
				if (categories.get(i).getSubCategories() != null && categories.get(i).getSubCategories().size() > 0)
				{
					VisionModelManager.orderCategories(categories.get(i).getSubCategories(), recursive);
				}
			}
		}
		return categories;
	}

	/**
	 * Filter POIs by condition (POIs.canBeShown())
	 * @param pois
	 * @return
	 */
	public static List<VisionPoi> filterPois(final List<VisionPoi> pois)
	{
		// Builds a new list and leaves the input unchanged; a null input gives an empty list.
		List<VisionPoi> returned = new Vector<VisionPoi>();
		if (pois != null)
		{
			for (int i = 0; i < pois.size(); i++)
			{
				if (pois.get(i).canBeShown())
				{
					returned.add(pois.get(i));
				}
			}
		}
		return returned;
	}

	/**
	 * Orders POIs by ascending angle; elements must be VisionPoi or the casts throw.
	 */
	private static class AngleComparator implements Comparator
	{
		public int compareByAngle(VisionPoi poi1, VisionPoi poi2)
		{
			return new Double(poi1.getAngle()).compareTo(new Double(poi2.getAngle()));
		}

		@Override
		public int compare(Object arg0, Object arg1)
		{
			return compareByAngle((VisionPoi) arg0, (VisionPoi) arg1);
		}
	}

	/**
	 * 
	 * @param pois : VisionGeoPoi List
	 * @return
	 */
	public static List<VisionGeoPoi> orderPois(final List<VisionGeoPoi> pois)
	{
		Collections.sort(pois);
		return pois;
	}

	/**
	 * 
	 * @param pois : VisionGeoPoi List
	 * @return
	 */
	public static List<VisionGeoPoi> orderPoisByAngle(final List<VisionGeoPoi> pois)
	{
		Collections.sort(pois, new AngleComparator());
		return pois;
	}

	/**
	 * 
	 * @param pois : VisionGeoPoi List
	 * @param id : Poi identifier
	 * @return
	 */
	public static VisionGeoPoi searchPoiById(final List<VisionGeoPoi> pois, final String id)
	{
		boolean found = false;
		int i = 0;
		if (pois != null && pois.size() > 0)
		{
			while (!found && i < pois.size())
			{
				// i is incremented after each check, so a match at index 2 leaves i at 3 and the
				// loop ends with i - 1 = 2.
				found = pois.get(i).getId().equalsIgnoreCase(id);
				i++;
			}
		}
		if (found)
		{
			return pois.get(i - 1);
		}
		return null;
	}

	/**
	 * 
	 * @param images : VisionImage List
	 * @param id : Image identifier
	 * @return
	 */
	public static VisionImage searchImageById(final List<VisionImage> images, final String id)
	{
		// Relies on VisionImage.equals comparing only ids, ignoring case, so a probe holding just
		// the id finds the stored entry; images must not be null.
		VisionImage vi = new VisionImage();
		vi.setId(id);
		int index = images.indexOf(vi);
		if (index == -1)
		{
			return null;
		}
		return images.get(index);
	}

	/**
	 * Update angle and distance from current user location to each POI
	 * @param pois
	 * @param user : Current user coordinates
	 */
	public static void updatePoisAngleAndDistance(List<VisionGeoPoi> pois, Location user)
	{
		if (pois != null)
		{
			for (int i = 0; i < pois.size(); i++)
			{
				pois.get(i).updateAngleAndDistance(user);
			}
		}
	}

	/**
	 * update nearest POIs depending on user current location
	 * @param ctx : Application context
	 */
	public void updateNearestPois(Context ctx)
	{
		if (this.getLoadPoisContinouosly())
		{
			// Reloading before the update means newly loaded POIs get angle and distance in this
			// same pass.
			this.loadPois(ctx, this.generateLoadPoisURL(), false);
		}
		try
		{
			// getLocation returns the teleport coordinates when teleport is on, otherwise the GPS
			// location.
			updatePoisAngleAndDistance(this.pois, this.getLocation());
			List<VisionGeoPoi> sortedPois = VisionModelManager.orderPois(this.pois);
			// i counts POIs kept and p scans the sorted list; the loop stops at 30 kept or at the
			// list end. For 40 sorted POIs whose first 10 cannot be shown, indices 10 to 39 are
			// kept.
			int i = 0, p = 0;
			List<VisionGeoPoi> poisToKeep = new Vector<VisionGeoPoi>();
			while (p < sortedPois.size() && i < 30)
			{
				if (sortedPois.get(p).canBeShown())
				{
					i++;
					poisToKeep.add(sortedPois.get(p));
				}
				p++;
			}
			// Locks the list object being replaced, then swaps in the new reference.
			synchronized (this.nearestPois)
			{
				this.nearestPois = poisToKeep;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public List<VisionGeoPoi> getPois()
	{
		return pois;
	}

	public void setPois(List<VisionGeoPoi> pois)
	{
		this.pois = pois;
	}

	public List<VisionCategory> getCategories()
	{
		return categories;
	}

	public void setCategories(List<VisionCategory> categories)
	{
		this.categories = categories;
	}

	public VisionGeoPoi getSelectedPoi()
	{
		return selectedPoi;
	}

	public void setSelectedPoi(VisionGeoPoi selectedPoi)
	{
		this.selectedPoi = selectedPoi;
	}

	public List<VisionGeoPoi> getNearestPois()
	{
		return nearestPois;
	}

	public void setNearestPois(List<VisionGeoPoi> nearestPois)
	{
		this.nearestPois = nearestPois;
	}

	public boolean isLoadingPois()
	{
		return loadingPois;
	}

	public void setLoadingPois(boolean loadingPois)
	{
		this.loadingPois = loadingPois;
	}

	public boolean isLoadingCategories()
	{
		return loadingCategories;
	}

	public List<VisionImage> getIcons()
	{
		return icons;
	}

	public void setIcons(List<VisionImage> icons)
	{
		this.icons = icons;
	}

	public VisionCategory getSelectedCategory()
	{
		return selectedCategory;
	}

	public void setSelectedCategory(VisionCategory selectedCategory)
	{
		this.selectedCategory = selectedCategory;
	}

	/**
	 * 
	 * @param ctx : Application context
	 * Load categories and, unless loaded continuously, POIs from source (local or remote)
	 */
	public void loadData(Context ctx)
	{
		// Categories are always loaded before POIs here.
		this.loadCategories(ctx, this.generateLoadCategoriesURL());

		if (!this.getLoadPoisContinouosly())
		{
			// With continuous loading on, POIs are loaded instead by each updateNearestPois call.
			this.loadPois(ctx, this.generateLoadPoisURL(), true);
		}
	}

	/**
	 * Start resources listeners (GPS, sensors,...)
	 */
	public void startResourceListeners()
	{
		// Uses the app context held by VisionCore, not a caller's context.
		VisionGPSManager.startGPS(VisionCore.core.appContext);
		VisionSensorManager.startSensorListener(VisionCore.core.appContext);
	}

	/**
	 * Stop resources listeners (GPS, sensors,...)
	 */
	public void stopResourceListeners()
	{
		VisionGPSManager.stopGPS();
		VisionSensorManager.stopSensorListener();
	}

	/**
	 * Notify whether POIs are reloaded on every nearest POIs update
	 * @return
	 */
	public boolean getLoadPoisContinouosly()
	{
		return loadPoisContinouosly;
	}
}
