package com.belsanex.arcore.utils;

import android.content.Context;
import android.content.res.Resources;

import com.belsanex.arcore.VisionCore;

public class VisionLanguage {

	/**
	 * Returns the application string (given the user language) with the corresponding ID
	 * @param stringID the string identifier
	 */

	public static String getString( String stringID ) {
		
		// Uses the configured language and the context stored in VisionCore.core.
		return getString(stringID, VisionCore.core.configuration.getLanguage());
		
	}
	
	/**
	 * Returns the application string (given the user language) with the corresponding ID
	 * @param stringID the string identifier
	 * @param ctx Android context
	 */
	
	
	public static String getString( String stringID, Context ctx ) {
		
		return getString(stringID, VisionCore.core.configuration.getLanguage(), ctx);
		
	}
	
	/**
	 * Returns the application string given a string id and language
	 * @param stringID the string identifier
	 * @param language the string language
	 * @param ctx Android context
	 */
	
	public static String getString( String stringID, String language, Context ctx ) {
	   
		// Returned as-is when neither resource exists or the lookup throws, so callers get an
		// empty string rather than an exception.
		String res = "";	
		
		try {
				
			Resources resources = ctx.getResources();
			
			// The language is appended directly to the id, so it must carry its own separator. For
			// example, "title" with "_en" looks up title_en.
			int id = resources.getIdentifier(stringID+language, "string", VisionCore.core.appPackageName);
			
			if( id!=0 ) {	
								
				res = resources.getString(id);
								
			} else {				
				
				// Falls back to the English variant when the requested language has no resource.
				id = resources.getIdentifier(stringID+"_en", "string", VisionCore.core.appPackageName);			
				
				if( id!=0 ) {				
					res = resources.getString(id);				
				}
				
			}			
			
			
		} catch( Exception e ) {
			
			e.printStackTrace();
			
		}
				
		return res;
		
	}
	
	
	/**
	 * Returns the application string given a string id and language
	 * @param stringID the string identifier
	 * @param language the string language
	 */
	
	public static String getString( String stringID, String language ) {
	   
		return getString(stringID,language,VisionCore.core.appContext);
		
	}
}
