/*
 * Shows a menu panel whose up to three entry views already exist under fixed ids. toggle flips
 * open and, when opening, runs populateItems, which asks VisionCore.core.ar.onAndroidMenu for
 * entries while the list is empty and binds the first three to their container, icon and caption;
 * if none arrive, open is reset and the panel stays hidden. setItems and getItems expose the same
 * list that populateItems reads.
 */
package com.belsanex.arcore.ar.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsanex.arcore.VisionCore;
import com.belsanex.arcore.ar.VisionCameraView;
import com.belsanex.arcore.utils.VisionSensorManager;
import com.belsanex.arcore.utils.VisionUtils;

import java.util.List;
import java.util.Vector;

public class VisionMenuLayout extends LinearLayout{

	/**
	 * Tracks whether the menu counts as open; populateItems may reset it to false during toggle.
	 */
	protected boolean open = false;

	public boolean isOpen() {
		return open;
	}
	
	public VisionMenuLayout(Context ctxt, AttributeSet attrs){
		super(ctxt, attrs);
		// Starts hidden; only toggle makes it visible.
		this.setVisibility(GONE);
	}

	/**
	 * Only the first three entries are ever bound; further ones are ignored.
	 */
	protected List<VisionMenuItem> items = new Vector<VisionMenuItem>();
	protected int textOrientation = VisionSensorManager.TOP;
	
	public VisionMenuLayout(Context ctxt, int orientation){
		super(ctxt);
		this.setVisibility(GONE);
		// RIGHT and LEFT turn the icons by 90 and -90 degrees and need VisionTextView titles. The XML
		// constructor keeps TOP, so nothing is turned.
		this.textOrientation = orientation;
	}

	public void toggle(Activity act, VisionCameraView cameraView) {
		// Flipped first, so on the opening path populateItems can veto the result by setting it
		// back to false.
		open = !open;
		// poblar la lista
		if(open){
			populateItems(act, cameraView);
			if(open){
				// populateItems cierra el menu si no se aniadieron items
				this.setVisibility(VISIBLE);
			}
		}else{
			this.setVisibility(GONE);
		}
	}

	
	public List<VisionMenuItem> getItems() {
		return items;
	}

	
	public void setItems(List<VisionMenuItem> items) {
		this.items = items;
	}
	
	// Valida los items que se van a mostrar en el menu
	private void populateItems(Activity activity, VisionCameraView cameraView) {
		
		// Population runs only on a null or empty list; when items already holds entries nothing
		// is rebound, so the views keep what the last population gave them.
		if(items==null||items.size()==0){
			
		//	Construir el menu on android
			VisionCore.core.ar.onAndroidMenu(this, activity, cameraView);
			
			if(items!=null&&items.size()>0){
				
				//	Aniadir el primer item
				LinearLayout lytMenuItemHome = (LinearLayout) this.findViewById(1001);
				if(items!=null&&items.size()>0){
					VisionMenuItem item = this.items.get(0);
					lytMenuItemHome.setVisibility(VISIBLE);
					// The click handler goes on the whole container, so icon and caption share it.
					lytMenuItemHome.setOnClickListener(item.getClick());
					ImageView image = (ImageView) this.findViewById(1002);
					TextView text = (TextView) this.findViewById(1003);

					text.setText(item.getTitle());
					
					switch (textOrientation) {
				    case VisionSensorManager.RIGHT:
				    	// An icon id of 0 or less clears the image instead of loading a drawable;
				    	// only RIGHT and LEFT check this.
				    	if(item.getIcon()>0){
				    		// Rotating by 90 matches the caption's top-to-bottom text set just
				    		// below; LEFT uses -90 to match bottom-to-top.
				    		image.setImageDrawable(VisionUtils.rotateDrawable(activity.getResources().getDrawable(item.getIcon()), 90));
						}else{
							image.setImageDrawable(null);
						}
				    	((VisionTextView) text).setTextOrientation(textOrientation);
				    	break;
					case VisionSensorManager.LEFT:
						if(item.getIcon()>0){
				    		image.setImageDrawable(VisionUtils.rotateDrawable(activity.getResources().getDrawable(item.getIcon()), -90));
						}else{
							image.setImageDrawable(null);
						}
						((VisionTextView) text).setTextOrientation(textOrientation);
						break;
				    default:
				    	image.setImageResource(item.getIcon());
				    	break;
					}
				}
				
				//	Aniadir el segundo item
				LinearLayout lytMenuItemConfig = (LinearLayout) this.findViewById(2001);
				// Entries beyond the list's size leave their containers untouched, so they keep
				// whatever visibility the layout gave them.
				if(items!=null&&items.size()>1){
					VisionMenuItem item = this.items.get(1);
					lytMenuItemConfig.setVisibility(VISIBLE);
					lytMenuItemConfig.setOnClickListener(item.getClick());
					ImageView image = (ImageView) this.findViewById(2002);
					TextView text = (TextView) this.findViewById(2003);

					text.setText(item.getTitle());
					switch (textOrientation) {
				    case VisionSensorManager.RIGHT:
				    	if(item.getIcon()>0){
				    		image.setImageDrawable(VisionUtils.rotateDrawable(activity.getResources().getDrawable(item.getIcon()), 90));
						}else{
							image.setImageDrawable(null);
						}
				    	((VisionTextView) text).setTextOrientation(textOrientation);
				    	break;
					case VisionSensorManager.LEFT:
						if(item.getIcon()>0){
				    		image.setImageDrawable(VisionUtils.rotateDrawable(activity.getResources().getDrawable(item.getIcon()), -90));
						}else{
							image.setImageDrawable(null);
						}
						((VisionTextView) text).setTextOrientation(textOrientation);
						break;
				    default:
				    	image.setImageResource(item.getIcon());
				    	break;
					}
				}
				
				//	Aniadir el tercer item, si lo hay
				LinearLayout lytMenuItemClose = (LinearLayout) this.findViewById(3001);
				if(items.size()>2){
					VisionMenuItem item = this.items.get(2);
					lytMenuItemClose.setVisibility(VISIBLE);
					lytMenuItemClose.setOnClickListener(item.getClick());
					ImageView image = (ImageView) this.findViewById(3002);
					TextView text = (TextView) this.findViewById(3003);

					text.setText(item.getTitle());
					switch (textOrientation) {
				    case VisionSensorManager.RIGHT:
				    	if(item.getIcon()>0){
				    		image.setImageDrawable(VisionUtils.rotateDrawable(activity.getResources().getDrawable(item.getIcon()), 90));
						}else{
							image.setImageDrawable(null);
						}
				    	((VisionTextView) text).setTextOrientation(textOrientation);
				    	break;
					case VisionSensorManager.LEFT:
						if(item.getIcon()>0){
				    		image.setImageDrawable(VisionUtils.rotateDrawable(activity.getResources().getDrawable(item.getIcon()), -90));
						}else{
							image.setImageDrawable(null);
						}
						((VisionTextView) text).setTextOrientation(textOrientation);
						break;
				    default:
				    	image.setImageResource(item.getIcon());
				    	break;
					}
				}
			}else{
				// no se aniadieron items al menu, se cierra el menu
				open = false;
			}
		}
		
	}
}
