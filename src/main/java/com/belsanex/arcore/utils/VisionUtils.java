package com.belsanex.arcore.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;

import com.belsanex.arcore.VisionConfiguration;
import com.belsanex.arcore.VisionCore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

public class VisionUtils {
	/**
	 * Returns an integer from a resource (id, drawable, string, etc...)
	 * @param name
	 * @param type
	 * @param res
	 * @return
	 */
	public static int getResourceIdentifier(String name, String type, Resources res)
	{
		if(res == null)
			res = VisionCore.core.appContext.getResources();
		
		int id = res.getIdentifier(name, type, VisionCore.core.appPackageName);
		return id;
	}
	
	public static int getResourceIdentifier(String name, String type)
	{
		int id = 0;
		
		if(VisionCore.core.ar != null)
		{
			String prefix = VisionCore.core.ar.getPrefixForImages();
			String aux = prefix + name;
			id = getResourceIdentifier(aux, type, null);
		}
		
		// getIdentifier returns 0 when no resource matches. The prefixed name wins, and the plain
		// name is tried only when the prefixed one is missing or no prefix source is set.
		if(id <= 0)
			id = getResourceIdentifier(name, type, null);
		
		return id;
	}
	
	/**
	 * Dynamic StateListDrawable creation, based on name standardization for images.
	 * Looks up xxx_selected (focused/pressed states) and xxx_enabled (default state),
	 * first with the image prefix and then without it. Missing images are skipped.
	 * @param name
	 * @return Drawable
	 */
	@SuppressWarnings("deprecation")
	public static StateListDrawable getStateListDrawable(String name)
	{
		StateListDrawable sel = new StateListDrawable();
		
		int id = 0;
		int idEnabled = 0;
		
		String aux = "";
		String auxEnabled = "";
		
		if(VisionCore.core.ar != null)
		{
			String prefix = VisionCore.core.ar.getPrefixForImages();
			aux = prefix + name + "_selected";
			auxEnabled = prefix + name + "_enabled";
			id = getResourceIdentifier(aux, "drawable");
		}
		
		// The selected image falls back to the name without the prefix, just as the enabled image
		// does below. An image found under neither name adds no state.
		if(id <= 0)
			id = getResourceIdentifier(name + "_selected", "drawable");
		
		if(id > 0)
		{
			sel.addState(new int[]{android.R.attr.state_focused}, VisionCore.core.appContext.getResources().getDrawable(id));
			sel.addState(new int[]{android.R.attr.state_pressed}, VisionCore.core.appContext.getResources().getDrawable(id));
		}
		
		if(VisionCore.core.ar != null)
			idEnabled = getResourceIdentifier(auxEnabled, "drawable");
		
		if(idEnabled <= 0)
			idEnabled = getResourceIdentifier(name + "_enabled", "drawable");
		
		// The state with an empty set matches every state, and a StateListDrawable uses the first
		// state that matches. It must be added after the focused and pressed states, or it would
		// hide them.
		if(idEnabled > 0)
			sel.addState(new int[]{}, VisionCore.core.appContext.getResources().getDrawable(idEnabled));
		
		return sel;
	}
	
	/**
	 * Opens an InputStream from URL
	 * @param src
	 * @return
	 */
	public static InputStream getInputFromURL(String src)
	{
		InputStream is;
		
		// Any failure returns null. On success the caller owns the stream and must close it.
		try {
			URL url = new URL(src);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(10000); // 10 seconds  
			conn.setReadTimeout(30000); // 30 seconds
			is = conn.getInputStream();
			return is;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Opens a raw resource file
	 * @param src
	 * @param ctx
	 * @return
	 */
	public static InputStream getInputFromRawFile(String src, Context ctx)
	{	
		try {
			// A missing raw name gives id 0, so openRawResource throws and the method returns
			// null.
			return VisionCore.core.appContext.getResources().openRawResource(VisionUtils.getResourceIdentifier(src, "raw"));			
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return null;
	}
	
	
	/**
	 * Gets an image from web or from a drawable resource
	 * @param src
	 * @param ctx
	 * @return
	 */
	public static Drawable getImage(String src, Context ctx)
	{
		Drawable d = null;
		try
		{
			// Any string starting with "http" takes the network path. A null src throws inside the
			// try and yields null.
			if((src.startsWith("https")) || (src.startsWith("http")))
			{
				URL url = new URL (src); 
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(10000); // 10 seconds  
				conn.setReadTimeout(30000); // 30 seconds  
				InputStream is = conn.getInputStream(); 
				try { return Drawable.createFromStream(is, src); } finally { is.close(); }
			}
			else if(src.equalsIgnoreCase(""))
			{
				return null;
			}
			else
			{
				Resources r = ctx.getResources();
				// A missing name gives id 0, so getDrawable throws and the method returns null.
				d = r.getDrawable(VisionUtils.getResourceIdentifier(src, "drawable", r));
			}
		}
		catch (Exception e)
		{
			return null;
		}
		return d;
	}
	
	/**
	 * Gets an image via URL or drawable resource and returns a Bitmap
	 * @param src
	 * @param ctx
	 * @return
	 */
	public static Bitmap getBitmap(String src, Context ctx)
	{
		Bitmap d = null;
		try
		{
			if((src.startsWith("https")) || (src.startsWith("http")))
			{
				URL url = new URL (src); 
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(10000); // 10 seconds  
				conn.setReadTimeout(30000); // 30 seconds  
				InputStream is = conn.getInputStream(); 
				try { return BitmapFactory.decodeStream(is); } finally { is.close(); }
			}
			else if(src.equalsIgnoreCase(""))
			{
				return null;
			}
			else
			{
				Resources r = ctx.getResources();
				d = BitmapFactory.decodeResource(r, VisionUtils.getResourceIdentifier(src, "drawable", r));
			}
		}
		catch (Exception e)
		{
			return null;
		}
		return d;
	}
	
	/**
	 * Gets a Drawable from internet or resource default XML
	 * @param src
	 * @return
	 */
	public static Drawable getImage(String src)
	{
		return getImage(src, VisionCore.core.appContext);
	}
	
	/**
	 * Gets a bitmap from internet or resource default XML
	 * @param src
	 * @return
	 */
	public static Bitmap getBitmap(String src)
	{
		return getBitmap(src, VisionCore.core.appContext);
	}
	
	/**
	 * Converts meters to miles
	 * @param meters
	 * @return
	 */
	public static double metersToMiles(double meters)
	{
		// This truncates to two decimals rather than rounding: 2500 m / 1609.344 = 1.5534, times
		// 100 = 155.34, truncated to 155, giving 1.55.
		return (int)((meters / 1609.343994f) * 100) / 100.0;
	}

	/**
	 * Convert miles to meters
	 * @param miles
	 * @return
	 */
	public static int milesToMeters(double miles)
	{
		// The fraction is dropped: 1.5 mi = 2414.016 m, which becomes 2414.
		return (int) (miles * 1609.343994f);
	}
	
	/**
	 * Converts the distance in meters to a String (km/mi). 
	 * Automatically adds the units (metric/imperial)
	 * @param dist in meters
	 * @return
	 */
	public static String getDistanceToString(double dist)
	{
		// A negative distance gives an empty string, so callers can pass -1 for an unknown
		// distance.
		if(dist < 0)
			return "";
		
		if(VisionCore.core.configuration.getDistanceUnit() == VisionConfiguration.METERS)
		{
			// Unit 0 is metric. 950.7 gives "950m". 1234 gives (int)12.34 = 12, then 1.2, so
			// "1.2Km", truncated to one decimal.
			if(dist < 1000)
				return ((int)dist) + "m";
			else
				return ((int)(dist / 1000 * 10.0) / 10.0) + "Km";
		}
		else
		{
			return metersToMiles(dist) + "mi";
		}
	}
	
	/**
	 * Calculates distance in meters from point 1 to point 2
	 * @param lat1
	 * @param lng1
	 * @param lat2
	 * @param lng2
	 * @return
	 */
	public static double getDistanceBetween(double lat1, double lng1, double lat2, double lng2)
	{
		// One slot is enough because results[0] receives the distance in meters. The bearings only
		// go into a longer array.
		float[] results = new float[1];
		Location.distanceBetween(lat1, lng1, lat2, lng2, results);
		return results[0];
	}
	
	/**
	 * Retrieves an image from memory as Drawable
	 * @param name
	 * @return
	 */
	public static Drawable getImageFromMemory(String name)
	{
		// A missing file in the app's private storage is swallowed and yields null.
		try (InputStream is = VisionCore.core.appContext.openFileInput(name)) {
			return Drawable.createFromStream(is, name);
		} catch (Exception e) {
		}

		return null;
	}
	
	/**
	 * Retrieves an image from memory as Bitmap
	 * @param name
	 * @return
	 */
	public static Bitmap getBitmapFromMemory(String name)
	{
		try (InputStream is = VisionCore.core.appContext.openFileInput(name)) {
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
		}

		return null;
	}
	
	/**
	 * Downloads an image and, if keep is set, saves it to memory.
	 * If it exists previously, it overrides.
	 * @param url
	 * @return
	 */
	public static Drawable downloadImage(Context ctx, String name, String url, boolean keep)
	{
		try {
		    // Connection or read failures return null. With keep set, the file under name is
		    // overwritten in private mode.
		    HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
		    conn.setDoInput(true);
		    conn.connect();
		    InputStream is = conn.getInputStream();

		    Bitmap bitmap = BitmapFactory.decodeStream(is);
		    // The decoder has read the image, so the stream is closed whether or not a copy is kept.
		    is.close();
		    
		    if(keep)
		    {
			    try {
					FileOutputStream fos = VisionCore.core.appContext.openFileOutput(name, Context.MODE_PRIVATE);
					
				    // The copy is the decoded image as PNG alone.
				    bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				    fos.flush();
				    fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }
		    
		    return new BitmapDrawable(ctx.getResources(), bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		    return null;
		}  
	}
	
	/**
	 * Rotates a Drawable to the given angle
	 * @param source
	 * @return
	 */
	public static Drawable rotateDrawable(Drawable source, float angle)
	{
		try {
			// Drawables without an intrinsic size report -1. createBitmap then throws, and the
			// method returns null.
			int width = source.getIntrinsicWidth();
			int height = source.getIntrinsicHeight();
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// Draw the Drawable onto the Bitmap through its Canvas
			Canvas canvas = new Canvas(bitmap); 
			// This changes the bounds of the caller's drawable.
			source.setBounds(0, 0, width, height); 
			source.draw(canvas);    
			Matrix matrix = new Matrix(); 
			matrix.postRotate(angle);
			// For angles that are not multiples of 90, the result is the bounding box of the
			// rotated image, so it is larger than width by height.
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true); 
			return new BitmapDrawable(VisionCore.core.appContext.getResources(), rotated);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Scales a Drawable to the given dimensions
	 * @param source
	 * @param size
	 * @return
	 */
	public static Drawable scaleDrawable(Drawable source, int size)
	{
		// The output is always square. A size of zero or less makes createBitmap throw, and that
		// exception is not caught here.
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		source.setBounds(0, 0, size, size);
		source.draw(canvas);    
		return new BitmapDrawable(bitmap);
	}
	
	/**
	 * Writes a Vector of Serializable objects to memory
	 * @param name
	 * @param objs
	 * @return
	 */
	public static boolean writeObjectList(Context ctx, String name, Vector<? extends Serializable> objs)
	{
		// Any existing file is replaced. A null or empty list still leaves a file holding only
		// the stream header. Both streams are closed even when an element fails to serialize.
		try (FileOutputStream fos = ctx.openFileOutput(name, Context.MODE_PRIVATE);
				ObjectOutputStream oos = new ObjectOutputStream(fos)) {
			
			if((objs != null) && (objs.size() > 0))
			{
				// No count is written, so a reader has to read objects until the end of the
				// stream.
				for (int i = 0; i < objs.size(); i++) {
					oos.writeObject(objs.get(i));	
				}
			}
			  
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Clears all data saved to memory. Use with caution
	 * @return
	 */
	public static boolean removeMemory()
	{
		// True only when every file was deleted.
		boolean removed = true;
		try
		{
			// This deletes every file in the app's private storage, including saved images and
			// object lists.
			String[] fileList = VisionCore.core.appContext.fileList();
			
			if(fileList != null)
			{
				for (int i = 0; i < fileList.length; i++) {
					removed &= VisionCore.core.appContext.deleteFile(fileList[i]);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			removed = false;
		}
		
		return removed;
	}
	
	/**
	 * Calculates pixels for actual screen density
	 * @param pixels
	 * @return
	 */
	public static int scalePixels(int pixels)
	{
		// The 0.5 rounds to nearest: 10 px at density 1.5 gives 15.5, which becomes 15.
		return (int)(pixels * VisionCore.core.configuration.getScreenDensity() + 0.5f);		
	}
}
