package com.belsanex.arcore.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

/**
 * Static holder of device orientation from the accelerometer and magnetometer. One instance is
 * registered as the listener for both sensors.
 */
public class VisionSensorManager implements SensorEventListener {
	
	/**
	* Vertical Screen centered at TOP
	*/
	public static final int TOP = 0;
	
	/**
	* Device no longer held in vertical position
	*/
	public static final int BOTTOM = 1;
	
	/**
	* Vertical Screen centered at RIGHT
	*/
	public static final int RIGHT = 2;
	
	/**
	* Vertical Screen centered at LEFT
	*/
	public static final int LEFT = 3;
	
	protected static VisionSensorManager sensor = null;
	protected static SensorManager mSensorManager = null;
	
	/**
	 * Set false if either sensor is absent, and never set back to true.
	 */
	protected static boolean sensorAvailable = true;
	
	protected static float[] mAccelerometerValues = new float[3];
	protected static float[] mMagneticValues = new float[3];
	
	protected static float [] rotationMatrix = new float[16];
    /**
     * Smoothed rotation matrix. It starts at zeros, so the first readings ramp up from there.
     */
    protected static float [] rot = {0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f,0f};
    protected static float azimuth = 0.0f;
    protected static float hazimuth = 0.0f;
	/**
	 * Pitch threshold in degrees for treating the device as held vertically.
	 */
	protected final static float MAXINC = -45.0f;
    
	protected static Boolean vertical = false;
	protected static Integer orientation = 0;
	
	/**
	 * Guards vertical, orientation, their change flags and the rotation matrix. The fields
	 * themselves are reassigned, so they cannot serve as locks.
	 */
	protected static final Object stateLock = new Object();
	
	protected static boolean verticalChanged = false;
	protected static boolean orientationChanged = false;
	
	protected static boolean remapCoordinates = false;
	
	protected static boolean isListening = false;
   
	/**
	 * Starts the Sensor listener
	 * @param context Android Application context
	 */
	
	public static void startSensorListener( Context context ) {
		
		if( !isListening ) {
			
			sensor = new VisionSensorManager();
			
			WindowManager mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
	        Display display = mWindowManager.getDefaultDisplay();
	        
	        // Checks the orientation of the screen
	        int screenOrientation = getScreenOrientation(display);
	        int rotation = display.getRotation();
	        
	        // Remaps when the display shape and rotation disagree, e.g. a landscape-shaped display
	        // at ROTATION_0 or a portrait-shaped one at ROTATION_90.
	        remapCoordinates = (screenOrientation == Configuration.ORIENTATION_LANDSCAPE && rotation == Surface.ROTATION_0) ||
	        		(screenOrientation == Configuration.ORIENTATION_LANDSCAPE && rotation == Surface.ROTATION_180) ||
	        		(screenOrientation == Configuration.ORIENTATION_PORTRAIT && rotation == Surface.ROTATION_90) ||
		        	(screenOrientation == Configuration.ORIENTATION_PORTRAIT && rotation == Surface.ROTATION_270);
	        
	    	mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			
	    	List<Sensor> accelerometers = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
	    	
	    	// Only the first sensor of each type is used.
	    	if( accelerometers.size() > 0 ) {
	    	 mSensorManager.registerListener(sensor, accelerometers.get(0), SensorManager.SENSOR_DELAY_UI);    		
	    	} else {
	    	 sensorAvailable = false;
	    	}
	    	
	    	List<Sensor> magneticSensors = mSensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
	    	
	    	if( magneticSensors.size() > 0 ) {
	    		mSensorManager.registerListener(sensor, magneticSensors.get(0), SensorManager.SENSOR_DELAY_UI);
	    	}else {
	    	 sensorAvailable = false;
	    	}		
	    	
	    	isListening = true;
	    	
		}
		
	}
	
	@SuppressWarnings("deprecation")
	public static int getScreenOrientation(Display display)
	{
	    // Judged from the current width and height, so it reflects the rotated display. Equal
	    // sides give ORIENTATION_SQUARE, which never triggers the remap.
	    int screenOrientation = display.getWidth() == display.getHeight() ? Configuration.ORIENTATION_SQUARE : display.getWidth() < display.getHeight() ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
	    
	    return screenOrientation;
	}
	
	/**
	 * Stops the sensors listener
	 */
	public static void stopSensorListener() {
		
		if( isListening ) {
			
			mSensorManager.unregisterListener(sensor);
			sensor = null;			
			
			isListening = false;
			
		}
		
	}
	
	/**
	 * Returns the current rotation matrix
	 */
	public static float[] getRotationMatrix() {		
		synchronized( stateLock ) {
			return VisionSensorManager.rotationMatrix;	
		}
	}
	
	/**
	 * Returns true if the screen is at vertical position
	 */
	
	public static boolean isVertical() {
		
		synchronized( stateLock ) {
			return vertical;
		}
		
	}
	
	/**
	 * Returns the device orientation when holding in vertical position.
	 * The common return values will be 0,1,2 or 3.
	 */
	
	public static int getOrientation() {
		
		synchronized( stateLock ) {
			return orientation;
		}
		
	}
	
	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {			
	}
	
	/**
	 * When raw values change
	 */
	
	public void onSensorChanged(SensorEvent event) {
	   	// Each event replaces only its own sensor's values. The matrix is rebuilt from the latest
	   	// pair.
	   	switch(event.sensor.getType()){			
            case Sensor.TYPE_ACCELEROMETER:
            	mAccelerometerValues = event.values.clone();        
            	break;			
            case Sensor.TYPE_MAGNETIC_FIELD:
            	mMagneticValues = event.values.clone();        
            	break;			
	   	}
	   	
		updateRotationMatrix();	   
		
	}
	
	/**
	 * Updates the rotation matrix values
	 */

	protected void updateRotationMatrix() {
		    
		float[] ri = new float[16]; 
        float[] mrot = new float[16]; 
        float[] mrot2 = new float[16]; 
		float[] orient = new float[3];
        double lean;        
        double tilt;
		
        SensorManager.getRotationMatrix(ri, null, mAccelerometerValues, mMagneticValues);
        
        // If landscape mode remap coordinates

        if( remapCoordinates ){
	        SensorManager.remapCoordinateSystem(ri, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X,ri);
        }
        
        // realtime weighting
        
        for (int i = 0; i < ri.length; i++){
             // Low-pass filter that moves each element 10% toward the new reading: 0.5 followed by
             // a reading of 1.0 gives 0.55. mrot starts at zero, so += acts as plain assignment.
             mrot[i] += rot [i] * 0.9f + ri [i] * 0.1f;
        }
        
        // A fresh array is built on each update, so a matrix returned earlier is not altered by
        // later updates.
        rot = mrot;
        
        SensorManager.getOrientation(mrot, orient);
        
        float rHazimuth = (float) Math.toDegrees(orient[0]);
        // Maps -180..180 to 0..360, e.g. -90 becomes 270.
        if( rHazimuth < 0 ) rHazimuth = 360 + rHazimuth;
        hazimuth = rHazimuth;
        
        tilt = Math.toDegrees(orient[1]);        
        lean = Math.toDegrees(orient[2]);
        
        // The X/Z remap gives the azimuth for a device held upright. hazimuth above uses the
        // unremapped matrix.
        SensorManager.remapCoordinateSystem(mrot, SensorManager.AXIS_X, SensorManager.AXIS_Z,mrot2);
        SensorManager.getOrientation(mrot2, orient);
        
        float rAzimuth = (float) Math.toDegrees(orient[0]);
        if( rAzimuth < 0 ) rAzimuth = 360 + rAzimuth;
        azimuth = rAzimuth ;
        
        // Check vertical position and orientation 
        	          
        synchronized( stateLock ) {
        	
	        // With MAXINC at -45, the device is vertical when tilt lies between -135 and -45
	        // degrees.
	        if( tilt < MAXINC && tilt > (-180-MAXINC) ) {

	        	if( !vertical  ) {
	
	        		orientation = TOP;
	        		vertical = true;	
	        		// Toggled rather than set, so the flag flips on every change of vertical
	        		// state. Readers compare it with an earlier value or reset it.
	        		verticalChanged = !verticalChanged;
	
	        	} else if( orientation != TOP ){
	
	        		orientation = TOP;
	        		// Set only while already vertical. Entering vertical changes orientation
	        		// without raising this flag, and only setOrientationChanged clears it.
	        		orientationChanged = true;
	
	        	}
	
	        } else if( lean>45 ) {
	
	        	if( !vertical  ) {
	
	        		orientation = LEFT;
	        		vertical = true;	
	        		verticalChanged = !verticalChanged;
	
	        	} else if( orientation != LEFT ){
	
	        		orientation = LEFT;
	        		orientationChanged = true;
	
	        	}
	
	        } else if( lean<-45 ) {
	
	        	if( !vertical ) { 
	
	        		orientation = RIGHT;
	        		vertical = true;	
	        		verticalChanged = !verticalChanged;	
	
	        	} else if( orientation != RIGHT ){
	
	        		orientation = RIGHT;
	        		orientationChanged = true;
	
	        	}
	
	        } else if( tilt > -20 && tilt< 180 ) {
	
	        	if( vertical  ) {
	
	        		orientation = BOTTOM;
	        		vertical = false;
	        		verticalChanged = !verticalChanged;
	
	        	}	        	       
	
	        } 
        }
	     
        synchronized( stateLock ) {
        	VisionSensorManager.rotationMatrix = mrot;
		}
        
	}
	
	/**
	 * Returns the current azimuth in degrees, from the remapped rotation matrix
	 */
	
	public static float getAzimuth () {
		return azimuth;
	}
	
	/**
	 * Returns the current heading in degrees, from the rotation matrix without the vertical remap
	 */
	
	public static float getHazimuth () {
		return hazimuth;
	}	

	/**
	 * Sets the vertical screen as changed or non changed
	 * @param vchanged the new value of the vertical-change flag
	 */
	
	public static void setVerticalChanged( boolean vchanged ) {
		
		synchronized( stateLock ) {
			VisionSensorManager.verticalChanged = vchanged;
		}
		
	}
	
	/**
	 * Returns the vertical-change flag, toggled each time the vertical state changes
	 */
	
	public static boolean isVerticalChanged( ) {
		
		synchronized( stateLock ) {
			return verticalChanged;
		}
	}
	
	/**
	 * Sets the orientation as changed or not
	 * @param vchanged the new value of the orientation-change flag
	 */
	
	public static void setOrientationChanged( boolean vchanged ) {
		
		synchronized( stateLock ) {
			VisionSensorManager.orientationChanged = vchanged;
		}
	}
	
	/**
	 * Returns true if the orientation changed while vertical since the flag was last reset
	 */
	
	public static boolean isOrientationChanged( ) {		

		synchronized( stateLock ) {
			return orientationChanged;
		}
		
	}
	
	/**
	 * Returns true if the sensors are available
	 */
	
	public static boolean isSensorAvailable( ) {
		
		return sensorAvailable;
		
	}	

}
