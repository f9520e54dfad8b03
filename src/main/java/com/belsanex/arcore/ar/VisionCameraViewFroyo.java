/*
 * Camera view that turns the preview display by 90 degrees, stopping and restarting the preview
 * around the change.
 */
package com.belsanex.arcore.ar;

import android.content.Context;

public class VisionCameraViewFroyo extends VisionCameraView {

	public VisionCameraViewFroyo(Context context) {
		super(context);
	}

	@Override
	protected void rotate() {
		mCamera.stopPreview();
		mCamera.setDisplayOrientation(90);
		mCamera.startPreview();
	}

}
