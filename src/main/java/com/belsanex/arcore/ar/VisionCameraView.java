/*
 * Shows the live camera preview on a SurfaceView. Creating the view registers it as its own
 * surface callback. Once the surface exists it opens the camera, attaches the preview, lets the
 * subclass apply rotate(), and starts the preview. Surface destruction or stopCamera releases it,
 * and getCamera picks the subclass for the running SDK level.
 */
package com.belsanex.arcore.ar;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

abstract public class VisionCameraView extends SurfaceView implements SurfaceHolder.Callback {
	
	protected SurfaceHolder mHolder;
	protected Camera mCamera;
	
	public VisionCameraView(Context context) {
		super(context);
		mHolder = getHolder();
		mHolder.addCallback(this);
		// Push-buffer surfaces are what the camera preview draws into on early Android versions.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.mCamera = Camera.open();
		
		try {
			mCamera.setPreviewDisplay(holder);
			// rotate runs after the preview display is attached and before startPreview.
			rotate();
			mCamera.startPreview();
			
		} catch (IOException exception) {
			// On failure the camera is released and nulled, so surfaceDestroyed and stopCamera
			// skip it.
			mCamera.release();
			mCamera = null;
		}  
	}

	abstract protected void rotate(); 

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
	
	public void stopCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}
	
	public static VisionCameraView getCamera(Context context) {
		// SDK is a string, so it is parsed; e.g. level 7 is above Donut and below Froyo, giving
		// the Eclair view.
		int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		
		if (sdkVersion <= Build.VERSION_CODES.DONUT) {
			return new VisionCameraViewDonut(context);
		} 
		
		if (sdkVersion < Build.VERSION_CODES.FROYO)
			return new VisionCameraViewEclair(context);
		
		return new VisionCameraViewFroyo(context);
	}

}
