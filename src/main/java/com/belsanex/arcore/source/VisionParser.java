/*
 * Base class for XML source parsers. It holds the source string and the Android context, leaves
 * parse to subclasses, and offers helpers that turn SAX attribute values into typed values with
 * fallbacks.
 */
package com.belsanex.arcore.source;

import android.content.Context;

import org.xml.sax.Attributes;

public abstract class VisionParser {

	/** Source of data (URL or path).*/
	protected String from = "";
	/** Context.*/
	protected Context context  = null;
	
	
	public VisionParser(Context ctx){
		this.context = ctx;
	}
	
	public VisionParser(Context ctx, String from){
		this.context = ctx;
		this.from = from;
	}
	
	public abstract void parse();

	/*
	 * Set
	 */
	
	public void setFrom(String from){
		this.from = from;
	}
	

	/*
	 * Utils
	 */
	
	public String getStringAttribute(Attributes atts, String attName){
		String val = atts.getValue(attName); 
		// A missing attribute yields "", so callers can call string methods on the result without
		// a null check.
		val = val!=null ? val : "";
		return val;
	}
	
	/**
	 * Returns def when the attribute is missing or does not parse; "12a" gives def.
	 */
	public int getIntAttribute(Attributes atts, String attName, int def){
		String val = atts.getValue(attName); 
		int res = def;
		if(val == null){
			return res;
		}
		try{
			res = Integer.parseInt(val);
		} catch(Exception e){
			res = def;
		}
		return res;
	}
	
	/**
	 * An unparsable value prints the error and returns def, because res keeps its initial value.
	 */
	public double getDoubleAttribute(Attributes atts, String attName, double def){
		String val = atts.getValue(attName); 
		double res = def;
		if(val == null){
			return res;
		}
		try{
			res = Double.parseDouble(val);
		} catch(Exception e){
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Same fallback as the double version: missing or unparsable values give def.
	 */
	public float getFloatAttribute(Attributes atts, String attName, float def){
		String val = atts.getValue(attName); 
		float res = def;
		if(val == null){
			return res;
		}
		try{
			res = Float.parseFloat(val);
		} catch(Exception e){
			e.printStackTrace();
		}
		return res;
	}
	
	public boolean getBoolAttribute(Attributes atts, String attName, boolean def){
		String val = atts.getValue(attName); 
		boolean res = def;
		if(val == null){
			return res;
		}
		try{
			// parseBoolean does not throw. Any present value other than "true" (in any case) gives
			// false, not def; "yes" returns false.
			res = Boolean.parseBoolean(val);
		} catch(Exception e){
			res = def;
		}
		return res;
	}
	
	
	protected String getImageUrl(String urlStr){
		// Values not starting with "http" lose everything from their last dot on: "img/pin.png"
		// becomes "img/pin", and "a.b/c" becomes "a".
		if(!urlStr.startsWith("http")){
			// Probably res path
			int lastDotIndex = urlStr.lastIndexOf(".");
			if(lastDotIndex >-1){
				urlStr = urlStr.substring(0, lastDotIndex);
			}
		}
		return urlStr;
	}
}
