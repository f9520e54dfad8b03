/*
 * Draws a TextView's text vertically, on one line or split in two at a space: onDraw measures the
 * text against the view's height, picks the split, then draws each line centered along a straight
 * path spanning the height, downward or upward by textOrientation.
 */
package com.belsanex.arcore.ar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belsanex.arcore.utils.VisionSensorManager;

public class VisionTextView extends TextView{
	
	/**
	 * LEFT draws bottom to top; RIGHT and every other value draw top to bottom.
	 */
	protected int textOrientation = VisionSensorManager.RIGHT;
	
	public void setTextOrientation(int textOrientation) {
		this.textOrientation = textOrientation;
		invalidate();
	}
	
	public VisionTextView(Context ctx, AttributeSet at){
		super(ctx, at);
	}
	
	public VisionTextView(Context ctx){
		super(ctx);
	}
	
	/**
	 * super.onDraw is not called, so the standard horizontal text is never painted.
	 */
	@Override
    public void onDraw(Canvas canvas) {
		Paint tempPaint = new Paint();
		// Measured at size+2 while drawn at size-1, so a line judged to fit is drawn smaller than
		// it was measured.
		tempPaint.setTextSize(this.getTextSize() + 2);
		Rect bounds = new Rect();
		tempPaint.getTextBounds(this.getText().toString(), 0, this.getText().toString().length(), bounds);
		int textViewWidth = bounds.right - bounds.left;
		
		
		int viewHeight = getHeight();
        int viewWidth = getWidth();
        
        int numberOfLines = 1;
        String firstLine = this.getText().toString();
        String secondLine = "";
        // Text width is compared with view height because the text runs along the height: with
        // height 100, a width of 130 asks for a split, 90 does not.
        if(textViewWidth > viewHeight)
        {
        	numberOfLines = 2;
        }
        if(numberOfLines > 1)
        {
        	// Busca el ultimo espacio en el que la primera linea aun cabe
        	int index = -1;
        	try
        	{
        		do
        		{
        			// Example, height 100: in "Open camera settings" (spaces at 4, 11), if "Open
        			// camera" measures 80 the lines become it and "settings", and the next search
        			// finds no space. The scan stops at the first prefix too wide; if none fits,
        			// the text is drawn as one line.
        			index = this.getText().toString().indexOf(" ", index + 1);
        			if(index > -1)
        			{
        				tempPaint.getTextBounds(this.getText().toString().substring(0, index), 0, index, bounds);
                		textViewWidth = bounds.right - bounds.left;
                		
        				if(textViewWidth <= viewHeight)
            			{
            				firstLine = this.getText().toString().substring(0, index);
            				secondLine = this.getText().toString().substring(index + 1);
            			}
        				else
        				{
        					index = -1;
        				}
        			}
        		}while(index > -1);
        	}
        	catch(Exception ex)
        	{
        		ex.printStackTrace();
        	}
        }
        
        Path path = new Path();
        
        if(secondLine.equalsIgnoreCase(""))
        {
        
	        switch(textOrientation) {
	        case VisionSensorManager.LEFT:
	        	// Vertical, de abajo hacia arriba
	        	path.moveTo(viewWidth/2, viewHeight);
	            path.rLineTo(0, -viewHeight);
	        	break;
	        default:
	    		// Vertical
	        	path.moveTo(viewWidth/2, 0);
	            path.rLineTo(0, viewHeight);
	        	break;
	        }
        }
        else
        {
        	switch(textOrientation) {
	        case VisionSensorManager.LEFT:
	        	// Vertical, de abajo hacia arriba
	        	path.moveTo(viewWidth/3, viewHeight);
	            path.rLineTo(0, -viewHeight);
	        	break;
	        default:
	    		// Vertical
	        	path.moveTo(2*viewWidth/3, 0);
	            path.rLineTo(0, viewHeight);
	        	break;
	        }
        }
        
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(this.getCurrentTextColor());
        paint.setTextSize(this.getTextSize() - 1);
        paint.setTextAlign(Paint.Align.CENTER);

        canvas.drawTextOnPath(firstLine, path, 0, 0, paint);
        
        if(!secondLine.equalsIgnoreCase(""))
        {
	        Path secondLinePath = new Path();
	        switch(textOrientation) {
	        case VisionSensorManager.LEFT:
	        	// Vertical, de abajo hacia arriba
	        	secondLinePath.moveTo(2*viewWidth/3, viewHeight);
	            secondLinePath.rLineTo(0, -viewHeight);
	        	break;
	        default:
	    		// Vertical
	        	secondLinePath.moveTo(viewWidth/3, 0);
	            secondLinePath.rLineTo(0, viewHeight);
	        	break;
	        }
	        Paint secondLinePaint = new Paint();
	        secondLinePaint.setAntiAlias(true);
	        secondLinePaint.setColor(this.getCurrentTextColor());
	        secondLinePaint.setTextSize(this.getTextSize() - 1);
	        secondLinePaint.setTextAlign(Paint.Align.CENTER);
	        canvas.drawTextOnPath(secondLine, secondLinePath, 0, 0, secondLinePaint);
        }
    }
	
}
