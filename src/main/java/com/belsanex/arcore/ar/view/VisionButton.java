/*
 * Draws a button's label vertically: onDraw lays the text, centered, along a straight path
 * spanning the full height, downward or upward by textOrientation, and setTextOrientation triggers
 * a redraw after a change.
 */
package com.belsanex.arcore.ar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.Button;

import com.belsanex.arcore.utils.VisionSensorManager;

public class VisionButton extends Button{
	
	protected int textOrientation = VisionSensorManager.RIGHT;
	
	public void setTextOrientation(int textOrientation) {
		this.textOrientation = textOrientation;
		invalidate();
	}
	
	public VisionButton(Context ctx, AttributeSet at){
		super(ctx, at);
	}
	
	/**
	 * super.onDraw is not called, so the normal horizontal label is never painted; the background
	 * still is, since View draws it before onDraw.
	 */
	@Override
    public void onDraw(Canvas canvas) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        
        Path path = new Path();
        // Any value but LEFT takes the top-to-bottom path, so the default RIGHT draws downward.
        switch(textOrientation) {
        case VisionSensorManager.LEFT:
        	// Vertical, de abajo hacia arriba
        	path.moveTo(viewWidth - 5, viewHeight);
            path.rLineTo(0, -viewHeight);
        	break;
        default:
        	// Vertical, de arriba hacia abajo
        	path.moveTo(5, 0);
            path.rLineTo(0, viewHeight);
        	break;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(this.getCurrentTextColor());
        paint.setTextSize(this.getTextSize());
        paint.setTextAlign(Paint.Align.CENTER);

        canvas.drawTextOnPath(this.getText().toString(), path, 0, 0, paint);
    }

}
