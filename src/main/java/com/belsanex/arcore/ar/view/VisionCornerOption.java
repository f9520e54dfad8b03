/*
 * Builds a clickable option tile in code: the constructor chooses one of three layouts by corner
 * position, and each creates an icon ImageView and a caption, adding them in a fixed order. Sizes
 * and margins pass through VisionUtils.scalePixels and the background is a drawable looked up by
 * name. The text and image fields are created empty, so icon and caption content must be set on
 * them after construction.
 */
package com.belsanex.arcore.ar.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsanex.arcore.utils.VisionSensorManager;
import com.belsanex.arcore.utils.VisionUtils;

public class VisionCornerOption extends LinearLayout {
	
	/**
	 * A plain TextView in the horizontal layout, but a VisionTextView, which draws its text
	 * vertically, in both edge layouts.
	 */
	public TextView text;
	public ImageView image;
	/**
	 * Handed to setLines on the caption; the two-argument constructor leaves it at 1.
	 */
	public int lines = 1;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public VisionCornerOption(final Context context, int cornerPosition) {
		super(context);
		
		// RIGHT builds the right-edge variant and LEFT builds the left-edge one. Any other value builds
		// the horizontal variant, with the icon above the caption.
		switch(cornerPosition) {
		case VisionSensorManager.RIGHT:
			generateCornerRight();
			break;
		case VisionSensorManager.LEFT:
			generateCornerLeft();
			break;
		default:
			generateCorner();
			break;
		}
		
		
	}
	
	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public VisionCornerOption(final Context context, int cornerPosition, int lines) {
		super(context);
		// Set before the switch because every generate method reads lines when it creates the
		// caption.
		this.lines = lines;
		
		switch(cornerPosition) {
		case VisionSensorManager.RIGHT:
			generateCornerRight();
			break;
		case VisionSensorManager.LEFT:
			generateCornerLeft();
			break;
		default:
			generateCorner();
			break;
		}
		
		
	}
	
	protected void generateCorner()
	{
		// Fixed 50 scaled px wide and as tall as its content; the edge variants swap this to 50
		// tall and as wide as their content.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				VisionUtils.scalePixels(50), LayoutParams.WRAP_CONTENT);
		params.setMargins(VisionUtils.scalePixels(5), VisionUtils.scalePixels(2), VisionUtils.scalePixels(5), 0);
		setLayoutParams(params);
		setOrientation(LinearLayout.VERTICAL);
		setClickable(true);
		setPadding(0, VisionUtils.scalePixels(3), 0, VisionUtils.scalePixels(3));
		setGravity(Gravity.CENTER_HORIZONTAL);
		
		setBackgroundResource(VisionUtils.getResourceIdentifier("vision_corner_option_background", "drawable"));
		// Image
		image = new ImageView(this.getContext());
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				VisionUtils.scalePixels(30), VisionUtils.scalePixels(16));
		image.setLayoutParams(imageParams);
		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		addView(image);
		
		// Texto
		text = new TextView(this.getContext());
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		text.setLayoutParams(textParams);
		text.setTextColor(Color.WHITE);
		// Size 9 is in scaled pixels, the TextView default unit, so it follows the user's font
		// scale rather than VisionUtils.scalePixels.
		text.setTextSize(9);
		text.setGravity(Gravity.CENTER);
		text.setLines(lines);
		addView(text);
	}
	
	protected void generateCornerLeft()
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, VisionUtils.scalePixels(50));
		params.setMargins(VisionUtils.scalePixels(3), VisionUtils.scalePixels(5), 0, VisionUtils.scalePixels(5));
		setLayoutParams(params);
		setOrientation(LinearLayout.HORIZONTAL);
		setClickable(true);
		setPadding(VisionUtils.scalePixels(3), 0, VisionUtils.scalePixels(3), 0);
		setGravity(Gravity.CENTER_VERTICAL);
		
		setBackgroundResource(VisionUtils.getResourceIdentifier("vision_corner_option_background", "drawable"));
		// Image
		image = new ImageView(this.getContext());
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				VisionUtils.scalePixels(16), VisionUtils.scalePixels(30));
		image.setLayoutParams(imageParams);
		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		addView(image);
		
		// Texto
		text = new VisionTextView(this.getContext());
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				VisionUtils.scalePixels(16), VisionUtils.scalePixels(50));
		text.setLayoutParams(textParams);
		text.setTextColor(Color.WHITE);
		text.setTextSize(9);
		text.setGravity(Gravity.CENTER);
		text.setLines(lines);
		addView(text);
	}
	
	protected void generateCornerRight()
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, VisionUtils.scalePixels(50));
		params.setMargins(0, VisionUtils.scalePixels(5), VisionUtils.scalePixels(3), VisionUtils.scalePixels(5));
		setLayoutParams(params);
		setOrientation(LinearLayout.HORIZONTAL);
		setClickable(true);
		setPadding(VisionUtils.scalePixels(3), 0, VisionUtils.scalePixels(3), 0);
		setGravity(Gravity.CENTER_VERTICAL);
		
		setBackgroundResource(VisionUtils.getResourceIdentifier("vision_corner_option_background", "drawable"));
		// Texto
		text = new VisionTextView(this.getContext());
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
				VisionUtils.scalePixels(16), VisionUtils.scalePixels(50));
		text.setLayoutParams(textParams);
		text.setTextColor(Color.WHITE);
		text.setTextSize(9);
		text.setGravity(Gravity.CENTER);
		text.setLines(lines);
		addView(text);
		
		// Image
		image = new ImageView(this.getContext());
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
				VisionUtils.scalePixels(16), VisionUtils.scalePixels(30));
		image.setLayoutParams(imageParams);
		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		addView(image);
	}
}
