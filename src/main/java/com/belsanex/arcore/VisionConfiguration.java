/*
 * Keeps the AR settings in the private SharedPreferences file "ARCORE", one key per setting,
 * opened through VisionCore.core.appContext. Construction then loads it: an empty file is filled
 * with defaults, while an existing one gets its teleport flag reset and the saved locations
 * loaded. Each getter reads its key with a fallback, and each setter writes and commits at once,
 * so every instance opening the same file sees the same values.
 */
package com.belsanex.arcore;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.belsanex.arcore.utils.VisionMyLocationsManager;

public class VisionConfiguration
{
	// UNITS
	public static final int METERS = 0;
	/**
	 * Values for the distanceUnit preference; setDistanceUnit stores any int without checking it
	 * against these.
	 */
	public static final int MILES = 1;
	
	// RADAR POSITION
	public static final int RADAR_POSITION_RIGHT = 0;
	/**
	 * Values for radar_position, stored as given by setRadarPosition.
	 */
	public static final int RADAR_POSITION_LEFT = 1;
	
	// Preferences
	protected SharedPreferences preferences = null;

	// ///////////////////////////////////////////////////////////////////
	// CONSTRUCTOR
	// ///////////////////////////////////////////////////////////////////
	public VisionConfiguration()
	{
		// VisionCore.core and its appContext must already be set, which VisionCore's constructor
		// does before creating this object; mode 0 is Context.MODE_PRIVATE.
		this.preferences = VisionCore.core.appContext.getSharedPreferences( "ARCORE", 0);
		// Runs after preferences is assigned because every setter called during loading edits it.
		this.loadConfiguration();
	}
	
	// ///////////////////////////////////////////////////////////////////
	// PROTECTED METHODS
	// ///////////////////////////////////////////////////////////////////
	protected void loadDefaultConfiguration()
	{
		// Defaults go through the setters so each is committed; afterwards the file is no longer
		// empty and later constructions take the other branch of loadConfiguration.
		this.setLanguage( "_en" );
		this.setDistanceUnit( VisionConfiguration.METERS );
		
		// Get screen density and size
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager)VisionCore.core.appContext.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		this.setScreenDensity( metrics.density );
		// The shorter side is stored as width and the longer as height whatever the current
		// orientation, e.g. a landscape 1920x1080 report is saved as width 1080, height 1920.
		if ( metrics.widthPixels > metrics.heightPixels )
		{
			this.setScreenWidth( metrics.heightPixels );
			this.setScreenHeight( metrics.widthPixels );
		}
		else
		{
			this.setScreenWidth( metrics.widthPixels );
			this.setScreenHeight( metrics.heightPixels );
		}
		
		// These match the fallbacks used by the getters, so a value reads the same before and
		// after defaults are written.
		this.setBlockingTime( 10 * 1000 );
		this.setUpdateDistance( 50 );
		this.setReorderDistance( 5 );
		this.setMaxPoisToShow( 15 );
		this.setStatusMessageTime(3000);
		this.setRadarPosition(RADAR_POSITION_RIGHT);
		this.setScaleFactor(1.4f);
	}

	protected void loadConfiguration()
	{
		// Any key at all, even one left by a single setter call, counts as an existing
		// configuration and skips every default.
		if ( this.preferences.getAll().keySet().size() == 0 )
			this.loadDefaultConfiguration();
		else
		{
			// On each start with an existing file, teleport mode is switched off while the stored
			// teleport coordinates and name are kept.
			this.setTeleported(false);
			VisionMyLocationsManager.loadMyLocations(VisionCore.core.appContext);
		}
	}

	// ///////////////////////////////////////////////////////////////////
	// PUBLIC METHODS
	// ///////////////////////////////////////////////////////////////////
	
	// Language
	public String getLanguage()
	{
		return this.preferences.getString("language", "_en");
	}
	public void setLanguage(String lan)
	{
		// Every setter follows this pattern: commit writes synchronously, and any exception is
		// printed and swallowed, so the previous value stays and the caller gets no signal.
		try
		{
			SharedPreferences.Editor editor = this.preferences.edit();
			editor.putString("language", lan);
			editor.commit();
		} 
		catch (Exception e) { e.printStackTrace(); }
	}
	
	// Distance Unit
	public int getDistanceUnit()
	{
		return this.preferences.getInt("distanceUnit", VisionConfiguration.METERS );
	}
	public void setDistanceUnit( int unit )
	{
		try
		{
			SharedPreferences.Editor editor = this.preferences.edit();
			editor.putInt("distanceUnit", unit );
			editor.commit();
		} 
		catch (Exception e) { e.printStackTrace(); }
	}
	
	// Screen density
	public float getScreenDensity()
	{
		// Getter and setter share the key "denisty", so renaming it in only one of them would lose
		// the stored value; 1 is returned when nothing was stored.
		return this.preferences.getFloat("denisty", 1 );
	}
	public void setScreenDensity( float unit )
	{
		try
		{
			SharedPreferences.Editor editor = this.preferences.edit();
			editor.putFloat("denisty", unit );
			editor.commit();
		} 
		catch (Exception e) { e.printStackTrace(); }
	}
	
	// Screen width
	public int getScreenWidth()
	{
		// 320 and 480 only apply when loadDefaultConfiguration never stored the real display size.
		return this.preferences.getInt("width", 320 );
	}
	public void setScreenWidth( int unit )
	{
		try
		{
			SharedPreferences.Editor editor = this.preferences.edit();
			editor.putInt("width", unit );
			editor.commit();
		} 
		catch (Exception e) { e.printStackTrace(); }
	}
	
	// Screen height
	public int getScreenHeight()
	{
		return this.preferences.getInt("height", 480 );
	}
	public void setScreenHeight( int unit )
	{
		try
		{
			SharedPreferences.Editor editor = this.preferences.edit();
			editor.putInt("height", unit );
			editor.commit();
		} 
		catch (Exception e) { e.printStackTrace(); }
	}
	
	// Blocking time
	public int getBlockingTime()
	{
		return this.preferences.getInt("blockingTime", (10 * 1000) );
	}
	public void setBlockingTime( int time )
	{
		try
		{
			SharedPreferences.Editor editor = this.preferences.edit();
			editor.putInt("blockingTime", time );
			editor.commit();
		} 
		catch (Exception e) { e.printStackTrace(); }
	}

	// Update Distance
	public int getUpdateDistance()
	{
		return this.preferences.getInt("updateDistance", 50 );
	}
	public void setUpdateDistance( int distance )
	{
		try
		{
			SharedPreferences.Editor editor = this.preferences.edit();
			editor.putInt("updateDistance", distance );
			editor.commit();
		} 
		catch (Exception e) { e.printStackTrace(); }
	}
	
	// Reorder Distance
	public int getReorderDistance()
	{
		return this.preferences.getInt("reorderDistance", 5 );
	}
	public void setReorderDistance( int distance )
	{
		try
		{
			SharedPreferences.Editor editor = this.preferences.edit();
			editor.putInt("reorderDistance", distance );
			editor.commit();
		} 
		catch (Exception e) { e.printStackTrace(); }
	}
	
	// Max pois to show
	public int getMaxPoisToShow()
	{
		return this.preferences.getInt("maxPoisToShow", 15 );
	}
	public void setMaxPoisToShow( int distance )
	{
		try
		{
			SharedPreferences.Editor editor = this.preferences.edit();
			editor.putInt("maxPoisToShow", distance );
			editor.commit();
		} 
		catch (Exception e) { e.printStackTrace(); }
	}
	
	// Status message time
	public int getStatusMessageTime()
	{
		return this.preferences.getInt("statusMessageTime", 3000 );
	}
	public void setStatusMessageTime( int time )
	{
		try
		{
			SharedPreferences.Editor editor = this.preferences.edit();
			editor.putInt("statusMessageTime", time );
			editor.commit();
		} 
		catch (Exception e) { e.printStackTrace(); }
	}
	
	// Teleport coordinates
	public Location getTeleportCoordinates()
	{
		Location loc = new Location("teletransport");
		// Accuracy is set to 0 and the provider name is fixed, so the result is built entirely
		// from stored values.
		loc.setAccuracy(0.0f);
		// Coordinates are kept as floats, so doubles given to setTeleportCoordinates keep about 7
		// significant digits; -190 is returned when nothing was stored, outside the valid ranges
		// of ±90 latitude and ±180 longitude.
		loc.setLatitude( this.preferences.getFloat("teleport_lat", (float)-190.0) );
		loc.setLongitude( this.preferences.getFloat("teleport_lon", (float)-190.0) );
		return loc;
	}
	public void setTeleportCoordinates( double lat, double lon )
	{
		try
		{
			SharedPreferences.Editor editor = this.preferences.edit();
			editor.putFloat("teleport_lat", (float)lat );
			// Both keys go into one commit, so latitude and longitude are written together.
			editor.putFloat("teleport_lon", (float)lon );
			editor.commit();
		} 
		catch (Exception e) { e.printStackTrace(); }
	}
	
	// Teleport name
	public String getTeleportName()
	{
		return this.preferences.getString("teleport_name", "" );
	}
	public void setTeleportName( String name )
	{
		try
		{
			SharedPreferences.Editor editor = this.preferences.edit();
			editor.putString("teleport_name", name );
			editor.commit();
		} 
		catch (Exception e) { e.printStackTrace(); }
	}
	
	// Teletransported
	public boolean IsTeleported()
	{
		// Defaults to false and is also forced to false by loadConfiguration whenever an existing
		// file is loaded.
		return this.preferences.getBoolean("teleport", false );
	}
	public void setTeleported( boolean tele )
	{
		try
		{
			SharedPreferences.Editor editor = this.preferences.edit();
			editor.putBoolean("teleport", tele );
			editor.commit();
		} 
		catch (Exception e) { e.printStackTrace(); }
	}
	
	// Show teleport help
	public boolean showTeleportHelp()
	{
		// Returns true until setTeleportHelp(false) has been stored.
		return this.preferences.getBoolean("teleport_help", true );
	}
	public void setTeleportHelp( boolean tele )
	{
		try
		{
			SharedPreferences.Editor editor = this.preferences.edit();
			editor.putBoolean("teleport_help", tele );
			editor.commit();
		} 
		catch (Exception e) { e.printStackTrace(); }
	}	
	
	// Radar position
	public int getRadarPosition()
	{
		return this.preferences.getInt("radar_position", RADAR_POSITION_RIGHT );
	}
	public void setRadarPosition( int position )
	{
		try
		{
			SharedPreferences.Editor editor = this.preferences.edit();
			editor.putInt("radar_position", position );
			editor.commit();
		} 
		catch (Exception e) { e.printStackTrace(); }
	}
	
	// Show App Logo
	public Boolean getShowAppLogo()
	{
		// Boxed from getBoolean, which always has a default, so the result is never null.
		return this.preferences.getBoolean("show_logo", false );
	}
	public void showAppLogo( Boolean show )
	{
		try
		{
			SharedPreferences.Editor editor = this.preferences.edit();
			// show is unboxed here inside the try, so a null argument raises a
			// NullPointerException that is printed and swallowed.
			editor.putBoolean("show_logo", show );
			editor.commit();
		} 
		catch (Exception e) { e.printStackTrace(); }
	}
	
	// Scale factor
	public float getScaleFactor()
	{
		return this.preferences.getFloat("scale_factor", 1.4f);
	}
	public void setScaleFactor( float factor )
	{
		try
		{
			SharedPreferences.Editor editor = this.preferences.edit();
			editor.putFloat("scale_factor", factor );
			editor.commit();
		} 
		catch (Exception e) { e.printStackTrace(); }
	}
}
