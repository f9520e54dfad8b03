/*
 * Camera preview for old platforms. It overrides only rotate, and everything else comes from
 * VisionCameraView.
 */
package com.belsanex.arcore.ar;

import android.content.Context;
import android.hardware.Camera;

public class VisionCameraViewDonut extends VisionCameraView {

	public VisionCameraViewDonut(Context context) {
		super(context);
	}

	@Override
	protected void rotate() {
		// SDK 4 and below have no display orientation call: the preview is turned to portrait
		// through the "orientation" camera parameter.
		Camera.Parameters parameters = mCamera.getParameters();
		// A changed Parameters object has no effect until it is written back to the camera.
		parameters.set("orientation", "portrait");
		mCamera.setParameters(parameters);
	}

}
