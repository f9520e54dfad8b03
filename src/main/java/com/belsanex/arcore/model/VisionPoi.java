package com.belsanex.arcore.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.view.View;

import com.belsanex.arcore.VisionCore;
import com.belsanex.arcore.utils.VisionUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * Base for drawable POIs. It adds texture indices, a redraw flag, a transform, a collision height
 * and radar coordinates to the place data.
 */
public abstract class VisionPoi extends VisionPlace
{

	private static final long serialVersionUID = 1L;
	/**
	 * -1 means no texture index has been assigned yet.
	 */
	protected int arrowTextureIndex = -1, panelTextureIndex = -1;
	protected boolean updateTexture = true;
	protected float[] transformation = null;
	protected int collisionHeight = 0;
	protected float radarX = 0, radarY = 0;

	public abstract boolean canBeShown();

	public abstract Drawable getInfoPanelBackground(Context ctx);

	public abstract Drawable getPanelBackground(Context ctx);

	public abstract Drawable getArrowBackground(Context ctx);

	public abstract Drawable getListItemBackground(Context ctx);

	public abstract Drawable getIcon(Context ctx);

	/**
	 * Perform action when POI panel is tapped
	 * @param act: Current activity
	 */
	public abstract void onClick(Activity act);

	/**
	 * 
	 * @param ctx : Application context
	 * @return Complete View of extended panel information
	 */
	public abstract View drawInfoPanel(Context ctx);

	/**
	 * 
	 * @param ctx: Application context
	 * @param list_item: List item objects (Listview)
	 * @return Complete View of item list
	 */
	public abstract View drawListItem(Context ctx, View list_item);


	/**
	 * 
	 * @param ctx : Application context
	 * @return Complete View of extended information
	 */
	public abstract View drawMapPopup(Context ctx);

	/**
	 * 
	 * @return Returns true if POI its currently selected
	 */
	public boolean isSelected()
	{
		// Compared with equals against the model's selected POI. A null selection gives false
		// unless equals says otherwise.
		return this.equals(VisionCore.core.model.getSelectedPoi());
	}

	public int getArrowTextureIndex()
	{
		return arrowTextureIndex;
	}

	public void setArrowTextureIndex(int arrowTextureIndex)
	{
		this.arrowTextureIndex = arrowTextureIndex;
	}

	public int getPanelTextureIndex()
	{
		return panelTextureIndex;
	}

	public void setPanelTextureIndex(int panelTextureIndex)
	{
		this.panelTextureIndex = panelTextureIndex;
	}

	/**
	 * 
	 * @param gl : OpenGL interface
	 * @param ctx : Application context
	 */
	public abstract void drawPanelTexture(GL10 gl, Context ctx);

	/**
	 * 
	 * @param gl : OpenGL interface
	 * @param ctx : Application context
	 */
	public abstract void drawArrowTexture(GL10 gl, Context ctx);

	/**
	 * 
	 * @return Returns true if POI texture needs to be updated
	 */
	public boolean isUpdateTexture()
	{
		return this.updateTexture;
	}

	/**
	 * Specify to update POI texture (or not)
	 * @param updateTexture: Boolean
	 */
	public void setUpdateTexture(boolean updateTexture)
	{
		this.updateTexture = updateTexture;
	}

	public float[] getTransformation()
	{
		return transformation;
	}

	public void setTransformation(float[] transformation)
	{
		this.transformation = transformation;
	}

	public int getCollisionHeight()
	{
		return collisionHeight;
	}

	public void setCollisionHeight(int collisionHeight)
	{
		this.collisionHeight = collisionHeight;
	}

	public float getRadarX()
	{
		return radarX;
	}

	public void setRadarX(float radarX)
	{
		this.radarX = radarX;
	}

	public float getRadarY()
	{
		return radarY;
	}

	public void setRadarY(float radarY)
	{
		this.radarY = radarY;
	}

	/**
	 * Updates angle to current user location
	 * @param curLocation
	 */
	@Override
	public void updateAngleAndDistance(Location curLocation)
	{
		if(curLocation!=null){
			// A flat vector from the POI to the user in raw longitude and latitude degrees. It is
			// used only for direction. The distance comes from VisionUtils.
			double vector1X = curLocation.getLongitude() - this.longitude;
			double vector1Y = curLocation.getLatitude() - this.latitude;
			double vector1Module = Math.sqrt(Math.pow(vector1X, 2.0) + Math.pow(vector1Y, 2.0));
			double curDistance = VisionUtils.getDistanceBetween(curLocation.getLatitude(),
					curLocation.getLongitude(), this.latitude, this.longitude);

			// Textures are flagged for redraw only when sameDistance reports a change.
			if (!this.sameDistance(curDistance))
			{
	
				this.distance = curDistance;
				this.updateTexture = true;
			}
	
			float myrad;
			// Each sign quadrant maps to its own 90° band. When the user and the POI coincide, the
			// angle is 90°. 4.712389 is 3π/2. Examples: X > 0 and Y = 0 gives 180°. X < 0 and Y =
			// 0 gives 360°. X = 0 and Y < 0 gives 0°.
			if (vector1X == 0 && vector1Y == 0)
			{
				myrad = (float) (Math.PI / 2.0);
			}
			else if (vector1X >= 0 && vector1Y >= 0)
			{
				myrad = (float) Math.asin(Math.abs(vector1Y) / vector1Module) + (float) Math.PI;
			}
			else if (vector1X < 0 && vector1Y >= 0)
			{
				myrad = (float) Math.acos(Math.abs(vector1Y) / vector1Module) + 4.712389F;
			}
			else if (vector1X < 0 && vector1Y < 0)
			{
				myrad = (float) Math.asin(Math.abs(vector1Y) / vector1Module);		
			}
			else
			{				
				myrad = (float) Math.acos(Math.abs(vector1Y) / vector1Module) + (float) (Math.PI / 2.0);				
			}
			// The resulting angle is in degrees, from 0 to 360.
			this.angle = (float) Math.toDegrees(myrad);
		}else{
			// Without a location, the distance is set to -1 and the angle to 0.
			this.distance = - 1.0;
			this.angle = 0.0f;
		}	
	}
}
