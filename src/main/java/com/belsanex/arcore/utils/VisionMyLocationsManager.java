package com.belsanex.arcore.utils;

import android.content.Context;

import com.belsanex.arcore.model.VisionMyLocation;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.Vector;

/**
 * Holds the user's saved locations in memory, sorted by VisionMyLocation's natural order and
 * mirrored to the private "mylocations" file.
 */
public class VisionMyLocationsManager {
	
	protected static Vector<VisionMyLocation> locations = new Vector<VisionMyLocation>();
	
	/**
	 * Loads My Locations from the locations file
	 * @param ctx Android context
	 */
	
	public static void loadMyLocations( Context ctx ) {
		
		locations = readMyLocations(ctx,"mylocations");	
		
		// The file is not kept sorted, so the list is sorted after every load.
		Collections.sort(locations);
		
	}
	
	/**
	 * Saves the locations to the "mylocations" file
	 * @param ctx Android context
	 */
	
	private static void saveMyLocations( Context ctx ) {
		
		VisionUtils.writeObjectList( ctx, "mylocations", locations);
		
	}
	
	/**
	 * Returns true if the given location is inside the user "My Locations"
	 * @param location The location
	 */
	public static boolean isInMyLocations( VisionMyLocation location ) {
		
		// Matching here, and in remove, uses VisionMyLocation.equals.
		return locations.contains(location);
		
	}
	
	/**
	 * Adds a new location to the system "My Locations"
	 * @param location The location
	 * @param ctx Android context
	 */
	
	public static void addLocation( VisionMyLocation location, Context ctx ) {
		
		locations.add(location);
		
		// Saved before sorting, so the file keeps insertion order. loadMyLocations sorts again
		// when reading.
		saveMyLocations(ctx);
		
		Collections.sort(locations);
		
	}
	
	/**
	 * Removes a location from MyLocations
	 * @param location The location to delete
	 * @param ctx Android context
	 */
	
	public static void removeFavorite( VisionMyLocation location, Context ctx ) {
		
		locations.remove(location);
		
		saveMyLocations(ctx);
		
	}
	
	/**
	 * Updates a location (save the new values)
	 * @param location The location to update
	 * @param ctx Android context
	 */
	
	public static void updateFavorite( VisionMyLocation location, Context ctx ) {
		
		// Drops the first equal entry and appends the given object so its new values replace the
		// stored ones. If nothing is equal, this simply adds it.
		locations.remove(location);
		locations.add(location);
		
		saveMyLocations(ctx);
		
		Collections.sort(locations);
		
	}
	
	/**
	 * Returns all the locations inside "My Locations"
	 */
	
	public static Vector<VisionMyLocation> getMyLocations( ) {
		
		// Returns the live list, not a copy. Changes made through it are not saved to the file.
		return locations;
		
	}
	
	public static Vector<VisionMyLocation> readMyLocations( Context ctx, String fileName ) {
    	
    	Vector<VisionMyLocation> temp = new Vector<VisionMyLocation>();
    	
    	// The file stream is closed as well when the object stream cannot read its header.
    	try (FileInputStream fis = ctx.openFileInput(fileName)) {
    		
        	ObjectInputStream ois = new ObjectInputStream(fis);
        	
        	// Reads objects until the end of the stream throws
        	try {
        		// The file has no count, so reading stops at the first exception, normally end of
        		// file. Objects read before that point are kept.
        		while(true) { 
        			temp.add((VisionMyLocation) ois.readObject());        		
        		}
        	} catch( Exception e ) {
        		e.printStackTrace();	
        		ois.close();
        		fis.close(); 
        	}
        	
    	} catch( Exception e ) {
    		
    		// File missing or unreadable
    		
    		e.printStackTrace();
    		// A missing or unopenable file yields an empty list.
    		return new Vector<VisionMyLocation>();
    		
    	}    	
    	
    	return temp;
    	
	}		
}
