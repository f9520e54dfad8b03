/*
 * Manages a fixed pool of 200 GL texture names shared by POI arrow and panel textures.
 * startTextures fills the name array once GL is available, and usedTextures records which slots
 * are handed out. updateTextureId returns the first free slot, or takes one back from a POI when
 * all are in use, and cleanTextures deletes a list's textures and frees their slots. POIs hold
 * slot indices, not GL names, and getTexture maps a slot to its GL name.
 */
package com.belsanex.arcore.ar;

import android.content.Context;

import com.belsanex.arcore.VisionCore;
import com.belsanex.arcore.model.VisionGeoPoi;
import com.belsanex.arcore.model.VisionPoi;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class VisionTextureManager {
	protected static final int 	TEXTURES_SIZE=200;
	protected static int[] 		textures=new int[TEXTURES_SIZE];
	protected static boolean[] 	usedTextures=new boolean[TEXTURES_SIZE];
	
	static{
		initTextures();
	}
	
	public static final void initTextures(){
		synchronized(textures){
			for(int i=0; i<TEXTURES_SIZE; i++)
				usedTextures[i]=false;
		}
	}
	
	/**
	 * Takes one slot from some POI, deletes its GL texture, resets that POI's index to -1 and
	 * flags it for re-upload. The slot stays marked used because it goes straight to the caller,
	 * and -1 is returned if no POI holds a texture.
	 */
	protected static final int freeTexture(GL10 gl){
		List<VisionGeoPoi> pois = VisionCore.core.model.getPois();
		List<VisionGeoPoi> nearestPois = VisionCore.core.model.getNearestPois();
		int i=0;
		boolean found=false;
		int index=-1;
		// When more POIs exist than nearest ones, the first POI in list order that is not among
		// the nearest and holds a texture gives it up, its arrow texture before its panel texture.
		if(pois != null && pois.size()>0 && nearestPois != null && pois.size() > nearestPois.size()){
			while(i<pois.size() && !found){
				if(!nearestPois.contains(pois.get(i))){
					if(pois.get(i).getArrowTextureIndex() != -1){
						found=true;
						index=pois.get(i).getArrowTextureIndex();
						pois.get(i).setArrowTextureIndex(-1);
						pois.get(i).setUpdateTexture(true);
						gl.glDeleteTextures(1, textures, index);
					}else if(pois.get(i).getPanelTextureIndex() != -1){
						found=true;
						index=pois.get(i).getPanelTextureIndex();
						pois.get(i).setPanelTextureIndex(-1);
						pois.get(i).setUpdateTexture(true);
						gl.glDeleteTextures(1, textures, index);
					}
				}
			
				i++;
			}
		} else if(nearestPois != null && nearestPois.size()>0){
			i=nearestPois.size()-1;
			while(i>=0 && !found){
				if(nearestPois.get(i).getArrowTextureIndex() != -1){
					found=true;
					index=nearestPois.get(i).getArrowTextureIndex();
					nearestPois.get(i).setArrowTextureIndex(-1);
					nearestPois.get(i).setUpdateTexture(true);
					gl.glDeleteTextures(1, textures, index);
				}else if(nearestPois.get(i).getPanelTextureIndex() != -1){
					found=true;
					index=nearestPois.get(i).getPanelTextureIndex();
					nearestPois.get(i).setPanelTextureIndex(-1);
					nearestPois.get(i).setUpdateTexture(true);
					gl.glDeleteTextures(1, textures, index);
				}
				i--;
			}
		}
			
		return index;
	}
	
	/**
	 * Searches linearly for the first free slot and marks it used, all under the lock on textures.
	 */
	public static final int updateTextureId(VisionGeoPoi poi, GL10 gl){
		synchronized(textures){
			int i=0;
			while(i<TEXTURES_SIZE && usedTextures[i])
				i++;
		
			if(i < TEXTURES_SIZE){
				usedTextures[i]=true;
	
				return i;
			} else{
				return freeTexture(gl);
			}
		}
	}
	
	public static final void cleanTextures(List<VisionGeoPoi> pois, GL10 gl){
		synchronized(textures){
			if(pois != null && pois.size() > 0){
				VisionPoi poi=null;
				for(int i=0; i<pois.size(); i++){
					poi=pois.get(i);
					// Both the arrow and the panel texture of a POI are released.
					if(poi.getArrowTextureIndex() != -1){
						gl.glDeleteTextures(1, textures, poi.getArrowTextureIndex());
						usedTextures[poi.getArrowTextureIndex()]=false;
						poi.setArrowTextureIndex(-1);
						poi.setUpdateTexture(true);
					}
					// Resetting each index to -1 and clearing its slot lets updateTextureId hand
					// the slot out again.
					if(poi.getPanelTextureIndex() != -1){
						gl.glDeleteTextures(1, textures, poi.getPanelTextureIndex());
						usedTextures[poi.getPanelTextureIndex()]=false;
						poi.setPanelTextureIndex(-1);
						poi.setUpdateTexture(true);
					}
				}
			} 
		}
	}
	
	/**
	 * index must lie between 0 and 199; -1, the "no texture" marker, throws an
	 * ArrayIndexOutOfBoundsException here.
	 */
	public static final int getTexture(int index){
		return textures[index];
	}
	
	public static void startTextures(GL10 gl, Context context){
		// Asks GL for all 200 names at once, overwriting any names already in the array.
		gl.glGenTextures(textures.length,textures, 0);
	}
	
	/**
	 * Only flags each POI; no texture or slot is touched.
	 */
	public static void setTexturesToUpdate(List<VisionGeoPoi> pois){
		if(pois != null && pois.size() > 0){
			for(int i=0; i<pois.size(); i++){
				pois.get(i).setUpdateTexture(true);
			}
		}
	}
}
