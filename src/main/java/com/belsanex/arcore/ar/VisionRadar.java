/*
 * A View that paints a radar background and places each POI icon by its bearing and a distance
 * scaled into three rings. Size, position and ring spacing come from screen density, or from
 * screen width after setBig. Untouched POIs are drawn first, faded when any POI is touched, and
 * touched ones are fanned out around the first touched POI. getBounds also writes each icon's
 * centre back into the POI through setRadarX and setRadarY.
 */
package com.belsanex.arcore.ar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.belsanex.arcore.VisionCore;
import com.belsanex.arcore.model.VisionGeoPoi;
import com.belsanex.arcore.model.VisionPoi;
import com.belsanex.arcore.utils.VisionSensorManager;

import java.util.List;
import java.util.Vector;

public class VisionRadar extends View{
	protected Drawable 					radar;
	protected int 						width=60;
	protected int 						touchRadio=4;
	protected int 						ring=10;
	protected int 						x=5;
	protected int 						y=5;
	protected Boolean 					big=false;
	protected List<VisionGeoPoi> 		pois=new Vector<VisionGeoPoi>();
	protected List<VisionGeoPoi> 		touchedPois=new Vector<VisionGeoPoi>();
	protected int						orientation=0;
	protected float 					density=1.0f;
	protected int 						topY=0;
	
	public VisionRadar(Context context, AttributeSet attrs){
		super(context,attrs);
		radar = getResources().getDrawable(VisionCore.core.ar.radarImage);
		density = VisionCore.core.configuration.getScreenDensity();
		
		// With density 2 this gives width 120, touchRadio 8 (half an icon's side), x = y = 10 and
		// ring 20, so three rings fill the radius of 60.
		width=(int)(60*density);
		touchRadio = width/14;
		x = (int)(5*density);
    	y = (int)(5*density);
    	ring = width/6;
	}
	
	public VisionRadar(Context context){
		super(context);
		radar = getResources().getDrawable(VisionCore.core.ar.radarImage);
		density = VisionCore.core.configuration.getScreenDensity();
		
		width=(int)(60*density);
		touchRadio = width/14;
		x = (int)(5*density);
    	y = (int)(5*density);
    	ring = width/6;
	}
	
	@Override
	public void onDraw(Canvas canvas){
		try{
			synchronized(big){
				switch(orientation){
					// RIGHT and LEFT turn the canvas ±90° about 35 dp, the centre of the
					// small radar (5 + 60/2).
					case VisionSensorManager.RIGHT: canvas.rotate(90, (int)(35*density), (int)(35*density)); break;
					case VisionSensorManager.LEFT: canvas.rotate(-90, (int)(35*density), (int)(35*density)); break;
				}
				
				radar.setBounds(x, y, x + width, y + width);
				radar.draw(canvas);
				
				int maxDistance=0;
				// The last POI's distance plus one becomes the radar's full range, so every other
				// entry in the list maps inside the outer ring.
				if(pois != null && pois.size() > 0)
					maxDistance = (int)pois.get(pois.size()-1).getDistance()+1;
				
				VisionGeoPoi iniPoi=null;
				// Iterating from the end paints earlier list entries later, on top of later ones.
				for(int i=pois.size()-1; i>=0; i--){
					VisionPoi poi=pois.get(i);
					
					if(touchedPois.size() == 0 || 
						(touchedPois.size()>0 && !touchedPois.contains(poi))){
						draw(poi, getBounds(poi,maxDistance,-1,iniPoi),-1,canvas);
					}
				}
				
				// Touched POIs are painted after all the others so they sit on top, each placed
				// relative to touchedPois.get(0).
				if(touchedPois.size()>0){
					for(int i=touchedPois.size()-1; i>=0; i--){
						VisionPoi poi=touchedPois.get(i);
						draw(poi, getBounds(poi,maxDistance,i,touchedPois.get(0)),i,canvas);
					}
				}
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void setBig(){
		synchronized(big){
			int screenWidth = VisionCore.core.configuration.getScreenWidth();
			// On a 480-pixel screen this gives width 384, touchRadio 27, x 48, y 27 and ring 64,
			// which centres the radar horizontally.
			if(screenWidth >= 320)
				width = (int)(screenWidth*0.80);
			else width = (int)(screenWidth*0.65);
			
	    	
	    	touchRadio = width/14;
	    	x = (screenWidth-width)/2;
	    	y = touchRadio;
	    	ring = width/6;
	    	big= true;
		}
    }
	
	protected void draw(final VisionPoi poi, Rect r, int pos, Canvas canvas){
		try{
			Drawable icon=poi.getIcon(getContext());
			
			// mutate gives this icon its own state, so the alpha set here does not carry over to
			// other uses of the same drawable; alpha 50 fades untouched POIs while some are
			// touched.
			if(pos == -1 && touchedPois.size() > 0)
				icon.mutate().setAlpha(50);
			else icon.mutate().setAlpha(255);
			
			icon.setBounds(r);
        	icon.draw(canvas);
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the square of side 2·touchRadio in which to draw the icon, centred on the POI's
	 * radar position.
	 */
	protected Rect getBounds(VisionPoi poi, int maxDistance, int pos, VisionPoi iniPoi){
		try{
			int distance=0;
			float angle=0.0f;
			float ratio=0.0f;
			int p1=0; int p2=0;
			int desp=0;
			
			if(pos == -1){
				distance=getDistance(poi,maxDistance);
				ratio = 0;
				if(big)
					angle = (poi.getAngle()+VisionSensorManager.getHazimuth())%360;
				else angle = (poi.getAngle()+VisionSensorManager.getAzimuth())%360;
			} else{
				// A touched POI sits 50 dp beyond the first touched POI's radius, capped at the
				// rim; ratio is the unused share of the radius, so with width 120 and an anchor at
				// radius 40 the distance caps at 60, ratio is 0 and each fan step is 25°.
				distance=getDistance(iniPoi, maxDistance) + (int)(50*density);
				if(distance > width/2)
					distance = width/2;
				
				ratio=(float)(width/2-distance)/(width/2);
				
				angle = (iniPoi.getAngle()+VisionSensorManager.getHazimuth()-pos*(25 + ratio*25))%360;
			}

			// All four branches give x = cos(a)·d and y = −sin(a)·d, with angles counter-clockwise
			// from the right, since screen y grows downward; subtracting touchRadio turns the
			// centre into the square's top-left corner.
			if(angle <= 90){
				p1=(int)(Math.cos(Math.toRadians(angle))*distance+desp)-touchRadio;
				p2=(int)(-Math.sin(Math.toRadians(angle))*distance-desp)-touchRadio;
			} else if(angle <= 180){
				p2=(int)(-Math.cos(Math.toRadians(angle-90))*distance-desp)-touchRadio;
				p1=(int)(-Math.sin(Math.toRadians(angle-90))*distance-desp)-touchRadio;
			}else if(angle <= 270){
				p1=(int)(-Math.cos(Math.toRadians(angle-180))*distance-desp)-touchRadio;
				p2=(int)(Math.sin(Math.toRadians(angle-180))*distance+desp)-touchRadio;
			}else {
				p2=(int)(Math.cos(Math.toRadians(angle-270))*distance+desp)-touchRadio;
				p1=(int)(Math.sin(Math.toRadians(angle-270))*distance+desp)-touchRadio;
			}
			
			// The stored radar position is the icon's centre, in view coordinates.
			poi.setRadarX(this.x+width/2+p1+touchRadio);
        	poi.setRadarY(y+width/2+p2+touchRadio);
			
			return new Rect(x + width/2 + p1,
        					y + width/2 + p2,
        					x + width/2 + p1 + touchRadio*2,
        					y + width/2 + p2 + touchRadio*2);
		} catch(Exception e){
			e.printStackTrace();
		}
		    	
    	return null;
	}
	
	/**
	 * Maps a real distance to a radius: the first quarter of maxDistance fills ring one, the
	 * second quarter ring two and the rest ring three. With maxDistance 100 and ring 10, distance
	 * 10 gives 4, 40 gives 16, 80 gives 26, and anything past 100 gives width/2.
	 */
	protected int getDistance(VisionPoi poi, int maxDistance){
		if(poi.getDistance() > maxDistance)
			return width/2;
		
		int quarter=(int)(0.25*maxDistance);
        int half=(int)(0.50*maxDistance);
        
        if(poi.getDistance() <= quarter)
        	return (int)(ring*(poi.getDistance()*1.0/(quarter*1.0f)));
        else if(poi.getDistance() <= half)
        	return ring+(int)(ring*((poi.getDistance()-quarter)*1.0/(half-quarter)*1.0));
        else return 2*ring+(int)(ring*((poi.getDistance()-half)*1.0/(maxDistance-half)*1.0));
    }
	
	public void setPois(List<VisionGeoPoi> pois){
		this.pois=pois;
	}
	
	public void setTouchedPois(List<VisionGeoPoi> touchedPois){
		this.touchedPois=touchedPois;
	}
	
	public void setOrientation(int orientation){
		this.orientation=orientation;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom){
		super.onLayout(changed, left, top, right, bottom);
		// Keeps the view's top edge from the last layout pass for getTopY.
		topY=top;
	}
	
	public int getTopY(){
		return topY;
	}
}
