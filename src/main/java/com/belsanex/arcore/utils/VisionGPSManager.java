package com.belsanex.arcore.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Static location tracker. Instances serve only as listeners, and both of them feed the one shared
 * bestLocation.
 */
public class VisionGPSManager implements LocationListener {
	
	protected static Location bestLocation = null;
	
	protected static VisionGPSManager networkListener = null;
	protected static VisionGPSManager satellitesListener = null;
	protected static LocationManager lm = null;
	
	protected static boolean isListening = false;
	
	/**
	* Starts the Location Manager
	* @param context The application context
	*/
	public static void startGPS( Context context ) {  	
		
		try {
			
			// Calls made while already listening are ignored, so listeners are never registered
			// twice.
			if( !isListening ) {	
				
				// Check the Best Last Location from the GPS/Network Providers
			  	
			  	lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		    	
		    	// Seeds bestLocation from cached fixes so getLocation can answer before the first
		    	// update arrives. Either call may return null, and isBetterLocation then keeps the
		    	// current best unless none is set yet.
		    	Location gpsLocation = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		  	  	if( isBetterLocation(gpsLocation, bestLocation) ) bestLocation=gpsLocation;
		    	
			  	Location networkLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		  	  	if( isBetterLocation(networkLocation, bestLocation) ) bestLocation=networkLocation;
		  	  	
		  	  	// Start the listener
			  	
		  	  	networkListener = new VisionGPSManager();
		  	  	satellitesListener = new VisionGPSManager();
			  			  	 
			  	// A zero minimum time and distance asks for every update the provider produces.
			  	lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,0L,0.0f,satellitesListener);
				
				// Set once the GPS listener is registered, so stopGPS removes it even when the
				// network registration below throws. If the GPS one throws, the flag stays false
				// and a later start registers fresh listeners.
				isListening=true;
				
			  	lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,0L,0.0f,networkListener);
				
			}
			
		} catch( Exception e) {
			// Any failure here, such as a missing location permission, is only logged.
			e.printStackTrace();
		}
		
	}    
	
	/**
	* Stops the Location Manager
	*/
	public static void stopGPS( ) {
		
		try {
			
			if( isListening ) {	
				
				if( networkListener!=null ) { 
					lm.removeUpdates(networkListener);
					networkListener=null;
				}
				
				if( satellitesListener!=null ) { 
					lm.removeUpdates(satellitesListener);
					satellitesListener=null;
				}
				
				// bestLocation is kept after stopping, so getLocation still returns the last fix.
				lm=null;
				
				isListening = false;
				
			}
			
		} catch( Exception e) {
			e.printStackTrace();
		}
		
	}    
	
    /**
     * Returns the current location
     * @return A Location object or Null if no location is known
     */
    public static Location getLocation( ) {
        
    	return bestLocation;
    	
    }
    
    public static boolean isGPSAvailable( Context context) {
    	  	
 	    // May be called before startGPS. The manager obtained here is reused by later calls until
 	    // stopGPS clears it.
 	    if (lm==null) {
 	       lm = (LocationManager)context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
 	    }
 	    
 	    if( lm!=null ) {      
 	       return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
 	    } else {
 	    	return false;
 	    }
 	   
    }
    
    
	@Override
	public void onLocationChanged(Location location) {	
		if( isBetterLocation(location, bestLocation) ) bestLocation=location;
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
    
	/** Determines whether one Location reading is better than the current Location fix
	  * @param location  The new Location that you want to evaluate
	  * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	  */
	private static boolean isBetterLocation(Location location, Location currentBestLocation) {
	    // With no current best, any candidate wins, even a null one.
	    if (currentBestLocation == null) {
	        // A new location is always better than no location
	        return true;
	    } else if( location==null ) {
	    	return false;
	    }
	 
	    // Check whether the new location fix is newer or older
	    long timeDelta = location.getTime() - currentBestLocation.getTime();
	    // One minute is 60,000 ms. For example, a fix 90 s newer wins even if it is less accurate.
	    boolean isSignificantlyNewer = timeDelta > (1*60*1000);
	    boolean isSignificantlyOlder = timeDelta < (-1*60*1000);
	    // The current fix is more than an hour older than the new one.
	    boolean isSignificantlyOld = timeDelta > (60*60*1000);
	    boolean isNewer = timeDelta > 0;
	    
	    // If the new location is more than one minute newer than the current one, use it
	    
	    if( isSignificantlyOld ) {
	        return true;
	    } else if (isSignificantlyNewer) {
	        return true;
	        // If the new location is more than one minute older, it must be worse
	    } else if (isSignificantlyOlder) {
	        return false;
	    }
	 
	    // Check whether the new location fix is more or less accurate
	    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	    boolean isLessAccurate = accuracyDelta > 0;
	    boolean isMoreAccurate = accuracyDelta < 0;
	    boolean isSignificantlyLessAccurate = accuracyDelta > 100;
	 
	    // Check if the old and new location are from the same provider
	    boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());
	 
	    // Determine location quality using a combination of timeliness and accuracy
	    
	    if (isMoreAccurate) {	    	
	        return true;
	    } else if (isNewer && !isLessAccurate) {	    	
	        return true;
	    } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {	    	
	        return true;
	    }
	    
	    return false;
	}
	
	/** Checks whether two providers are the same */
	private static boolean isSameProvider(String provider1, String provider2) {
	
		// Two null providers count as the same.
		if (provider1 == null) {
		      return provider2 == null;
		}
		
		return provider1.equals(provider2);
		
	}

}
