package com.belsanex.arcore.ar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.belsanex.arcore.utils.VisionSensorManager;
import com.belsanex.arcore.utils.VisionUtils;

public class VisionImageButton extends ImageButton {
	
	protected int orientation = VisionSensorManager.TOP;
	
	/**
	 * RIGHT turns the drawable 90 degrees, LEFT turns it -90, and other values are only stored. Each call
	 * starts from the drawable currently shown.
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
		switch (this.orientation) {
		case VisionSensorManager.RIGHT:
			this.setImageDrawable(VisionUtils.rotateDrawable(this.getDrawable(), 90));
			break;
		case VisionSensorManager.LEFT:
			this.setImageDrawable(VisionUtils.rotateDrawable(this.getDrawable(), -90));
			break;
		default:
			// No se hace nada
			break;
		}
		invalidate();
	}
	
	public VisionImageButton(Context ctx, AttributeSet at){
		super(ctx, at);
	}
	
	public VisionImageButton(Context ctx){
		super(ctx);
	}
	
}
