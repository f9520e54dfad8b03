/*
 * Camera view whose rotate step sets the camera parameters' rotation to 90 degrees and writes them
 * back.
 */
package com.belsanex.arcore.ar;

import android.content.Context;
import android.hardware.Camera;

public class VisionCameraViewEclair extends VisionCameraView {

	public VisionCameraViewEclair(Context context) {
		super(context);
	}

	@Override
	protected void rotate() {
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setRotation(90);
		mCamera.setParameters(parameters);	
	}

}
