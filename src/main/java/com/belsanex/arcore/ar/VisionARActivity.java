package com.belsanex.arcore.ar;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsanex.arcore.VisionCore;
import com.belsanex.arcore.ar.view.VisionMenuLayout;
import com.belsanex.arcore.ar.view.VisionTextView;
import com.belsanex.arcore.utils.VisionUtils;

/**
 * Base screen for the AR views. The view fields start null and are assigned outside this class.
 * setMessage needs message and iconTeleportMessage, onKeyDown needs androidMenu, and updateCorners
 * passes the corner fields to drawCorner as they are.
 */
public class VisionARActivity extends FragmentActivity {
	
	
/*****************************************************************
 * Attributes
 *****************************************************************/
	
	/** Camera view object */
	protected VisionCameraView camera = null;
	
	/** Text View for the message */
	protected TextView message;
	
	/** Image for the teleport icon */
	protected ImageView iconTeleportMessage;

	/** Application menu (bottom) */
	protected LinearLayout applicationMenu;
	
	/** Application menu (Android side)  */
	protected VisionMenuLayout androidMenu;

	/** Handler for posting UI updates */
	protected Handler handler;
	
	/** Layout and icon for the GEO view flag */
	protected LinearLayout geoDownLayout = null;
	protected ImageView geoDownIcon = null;
	
	/** Top left corner AR icon */
	protected View topLeftCorner = null;
	/**
	 * Each corner's view, icon, text and dropdown are passed together to drawCorner in
	 * updateCorners, with its own left and top flags.
	 */
	protected ImageView topLeftCornerIcon = null;
	protected TextView topLeftCornerText = null;
	protected LinearLayout topLeftCornerDropdown = null;
	
	/** Top right corner AR icon */
	protected View topRightCorner = null;
	protected ImageView topRightCornerIcon = null;
	protected TextView topRightCornerText = null;
	protected LinearLayout topRightCornerDropdown = null;

	/** Bottom left corner AR icon */
	protected View bottomLeftCorner = null;
	protected ImageView bottomLeftCornerIcon = null;
	protected TextView bottomLeftCornerText = null;
	protected LinearLayout bottomLeftCornerDropdown = null;

	/** Bottom right corner AR icon */
	protected View bottomRightCorner = null;
	protected ImageView bottomRightCornerIcon = null;
	protected TextView bottomRightCornerText = null;
	protected LinearLayout bottomRightCornerDropdown = null;

	/** Location updated */
	public Location updatedLocation = null;

	/** Location near */
	public Location updatedLocationNear = null;

	
/*****************************************************************
 * Methods for the activity
 *****************************************************************/	

	@Override
	public void onCreate(Bundle savedInstanceState){

		// The handler is made with no Looper argument, so it binds to the thread running onCreate,
		// which is the main thread. Runnables posted by setMessage therefore touch the views
		// there. Until this runs, handler is null and setMessage would fail.
		super.onCreate(savedInstanceState);

		// We want to keep the screen on
		// We also hide the status bar
		final Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Get the handler for updates
		handler = new android.os.Handler();
		
	}

	
/*****************************************************************
 * Public methods
 *****************************************************************/	
		
	/**
	 * Set the message
	 */
	public void setMessage(final String msg){
		
		// We post a runnable so the views are updated on the handler's thread
		handler.post(new Runnable() {
			
			// Runnable code
			@SuppressWarnings("deprecation")
			public void run() {

				// Text
				message.setText(Html.fromHtml(msg));
			
				// Check if teleported
				if (VisionCore.core.configuration.IsTeleported()) {
				
					// Background
					message.setBackgroundColor(VisionCore.core.ar.teleportMessageColor);
					
					// Text color
					message.setTextColor(VisionCore.core.ar.messageTextColor);
					
					// Icon
					iconTeleportMessage.setVisibility(View.VISIBLE);
				}
										
				// Normal message
				else{
										
					// Background
					message.setBackgroundColor(VisionCore.core.ar.messageColor);
					
					// Text color
					message.setTextColor(VisionCore.core.ar.messageTextColor);
											
					// Icon
					iconTeleportMessage.setVisibility(View.INVISIBLE);
					
				}
				
			}
		});
	}
	
	
	/**
	 * Update the corners
	 */
	public void updateCorners(int orientation){
		
		
		// Top Left		
		VisionCore.core.ar.drawCorner(VisionCore.core.ar.topLeftAction, topLeftCorner, topLeftCornerIcon, topLeftCornerText, topLeftCornerDropdown, orientation, true, true, camera, this);

		// Top Right
		VisionCore.core.ar.drawCorner(VisionCore.core.ar.topRightAction, topRightCorner, topRightCornerIcon, topRightCornerText, topRightCornerDropdown, orientation, false, true, camera, this);

		// Bottom Left
		VisionCore.core.ar.drawCorner(VisionCore.core.ar.bottomLeftAction, bottomLeftCorner, bottomLeftCornerIcon, bottomLeftCornerText, bottomLeftCornerDropdown, orientation, true, false, camera, this);

		// Bottom Right
		VisionCore.core.ar.drawCorner(VisionCore.core.ar.bottomRightAction, bottomRightCorner, bottomRightCornerIcon, bottomRightCornerText, bottomRightCornerDropdown, orientation, false, false, camera, this);

	}

	
	/**
	 * Back first closes an open menu. Otherwise onExitAR decides, and if it returns false the key
	 * falls through to the default handling. Menu always toggles the menu and is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		
		// Back key
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
		
			// Check if Android menu is showing
			if (androidMenu.isOpen()){			
				
				// Hide
				androidMenu.toggle(this, null);
				
				// Consuming the key here keeps the default back action from running while only the
				// menu was closing.
				return true;
			}
		
			// Do application action
			if (VisionCore.core.ar.onExitAR(this, null)){
				// Done
				return true;
			}
	
		}

		// Menu key
		else if (keyCode == KeyEvent.KEYCODE_MENU){
			
			// Show menu
			androidMenu.toggle(this, null);

			// Done
			return true;
		}

		// Reached for other keys, and for back when onExitAR returned false.
		return super.onKeyDown(keyCode, event);
		
	}

	
	/**
	 * This runs on every return to the foreground, so no POI stays selected after the activity is
	 * left and resumed.
	 */
	@Override
	public void onResume(){
		super.onResume();
		
		// Clear the selected POI
		VisionCore.core.model.setSelectedPoi(null);
		
	}

	
	/**
	 * Forces a re-update by clearing the last updated locations
	 */
	public void forceUpdate(){
		
		// Both locations are cleared together. Any reader of either field must handle null.
		updatedLocation = null;
		updatedLocationNear = null;
		
	}
	
	
/*****************************************************************
 * Layouts loader methods
 *****************************************************************/	
	

	/**
	 * Menu applications loader
	 */
	protected LinearLayout loadMenuLeft(){
		
		// Main layout
		LinearLayout menuML = new LinearLayout(this);		
		menuML.setOrientation(LinearLayout.VERTICAL);
		// The full-screen container holds the menu column. Gravity RIGHT puts that column against
		// the right edge.
		menuML.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		menuML.setGravity(Gravity.RIGHT);
		
			// Main item
			androidMenu = new VisionMenuLayout(this, 3);
			androidMenu.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			androidMenu.setGravity(Gravity.CENTER);
			androidMenu.setOrientation(LinearLayout.VERTICAL);
			androidMenu.setBackgroundResource(VisionCore.core.ar.androidMenuLeftBackground);
			// The 12 px padding is raw pixels, not passed through scalePixels, unlike the item
			// sizes.
			androidMenu.setPadding(12, 0, 0, 0);
			menuML.addView(androidMenu);
	
				// Item 1
				LinearLayout item = new LinearLayout(this); 
				item.setOrientation(LinearLayout.HORIZONTAL);
				// A height of 0 with weight 1 makes the visible items share the column height. For
				// example, a 402 px column with two visible items and two 1 px dividers gives 200
				// px each.
				item.setLayoutParams(new LinearLayout.LayoutParams(VisionUtils.scalePixels(70), 0, 1.0f));
				item.setGravity(Gravity.CENTER);
				// Every item starts GONE and takes no space, so the menu shows no items until they
				// are made visible elsewhere.
				item.setVisibility(View.GONE);
				item.setBackgroundResource(VisionCore.core.ar.androidMenuItemBackground);
				// The IDs follow one scheme across all three loaders: x001 is the item, x002 its
				// icon and x003 its text, with x from 1 to 3. Code that looks them up depends on
				// this numbering.
				item.setId(3001);
				androidMenu.addView(item);
				
					// Icon 1
					ImageView icon = new ImageView(this);
					icon.setLayoutParams(new LinearLayout.LayoutParams(VisionUtils.scalePixels(40), VisionUtils.scalePixels(40)));
					icon.setScaleType(ScaleType.FIT_CENTER);
					icon.setId(3002);
					item.addView(icon);

					// Text 1
					VisionTextView text = new VisionTextView(this);
					// This text is only 20 scaled pixels wide, beside a 40-pixel icon in a
					// 70-pixel item.
					text.setLayoutParams(new LinearLayout.LayoutParams(VisionUtils.scalePixels(20), LinearLayout.LayoutParams.MATCH_PARENT));
					text.setTextColor(Color.BLACK);
					text.setGravity(Gravity.CENTER);
					text.setId(3003);
					item.addView(text);
					
					// Divider line
					ImageView divider = new ImageView(this);
					// The divider is 1 raw pixel high and is added without a visibility change, so
					// it stays visible when the items next to it are GONE.
					divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
					divider.setBackgroundColor(0xFFAAAAAA);
					androidMenu.addView(divider);
					
					
				// Item 2
				item = new LinearLayout(this); 
				item.setOrientation(LinearLayout.HORIZONTAL);
				item.setLayoutParams(new LinearLayout.LayoutParams(VisionUtils.scalePixels(70), 0, 1.0f));
				item.setGravity(Gravity.CENTER);
				item.setVisibility(View.GONE);
				item.setBackgroundResource(VisionCore.core.ar.androidMenuItemBackground);
				item.setId(2001);
				androidMenu.addView(item);
				
					// Icon 2
					icon = new ImageView(this);
					icon.setLayoutParams(new LinearLayout.LayoutParams(VisionUtils.scalePixels(40), VisionUtils.scalePixels(40)));
					icon.setScaleType(ScaleType.FIT_CENTER);
					icon.setId(2002);
					item.addView(icon);

					// Text 2
					text = new VisionTextView(this);
					text.setLayoutParams(new LinearLayout.LayoutParams(VisionUtils.scalePixels(20), LinearLayout.LayoutParams.MATCH_PARENT));
					text.setTextColor(Color.BLACK);
					text.setGravity(Gravity.CENTER);
					text.setId(2003);
					item.addView(text);
					
					// Divider line
					divider = new ImageView(this);
					divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
					divider.setBackgroundColor(0xFFAAAAAA);
					androidMenu.addView(divider);
					

				// Item 3
				item = new LinearLayout(this); 
				item.setOrientation(LinearLayout.HORIZONTAL);
				item.setLayoutParams(new LinearLayout.LayoutParams(VisionUtils.scalePixels(70), 0, 1.0f));
				item.setGravity(Gravity.CENTER);
				item.setVisibility(View.GONE);
				item.setBackgroundResource(VisionCore.core.ar.androidMenuItemBackground);
				item.setId(1001);
				androidMenu.addView(item);
				
					// Icon 3
					icon = new ImageView(this);
					icon.setLayoutParams(new LinearLayout.LayoutParams(VisionUtils.scalePixels(40), VisionUtils.scalePixels(40)));
					icon.setScaleType(ScaleType.FIT_CENTER);
					icon.setId(1002);
					item.addView(icon);

					// Text 3
					text = new VisionTextView(this);
					text.setLayoutParams(new LinearLayout.LayoutParams(VisionUtils.scalePixels(20), LinearLayout.LayoutParams.MATCH_PARENT));
					text.setTextColor(Color.BLACK);
					text.setGravity(Gravity.CENTER);
					text.setId(1003);
					item.addView(text);
		
		// Return the new layout
		return menuML;
	}

	
	/**
	 * Menu applications loader
	 */
	protected LinearLayout loadMenuRight(){
		
		// Main layout
		LinearLayout menuML = new LinearLayout(this);		
		menuML.setOrientation(LinearLayout.VERTICAL);
		menuML.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		menuML.setGravity(Gravity.LEFT);
		
			// Main item
			androidMenu = new VisionMenuLayout(this, 2);
			androidMenu.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			androidMenu.setGravity(Gravity.CENTER);
			androidMenu.setOrientation(LinearLayout.VERTICAL);
			androidMenu.setBackgroundResource(VisionCore.core.ar.androidMenuRightBackground);
			// The padding sits on the right here and on the left in loadMenuLeft, matching the
			// side the column sits on.
			androidMenu.setPadding(0, 0, 12, 0);
			menuML.addView(androidMenu);
	
				// Item 1
				LinearLayout item = new LinearLayout(this); 
				item.setOrientation(LinearLayout.HORIZONTAL);
				item.setLayoutParams(new LinearLayout.LayoutParams(VisionUtils.scalePixels(70), 0, 1.0f));
				item.setGravity(Gravity.CENTER);
				item.setVisibility(View.GONE);
				item.setBackgroundResource(VisionCore.core.ar.androidMenuItemBackground);
				item.setId(1001);
				androidMenu.addView(item);

					// Text 1
					VisionTextView text = new VisionTextView(this);
					text.setLayoutParams(new LinearLayout.LayoutParams(VisionUtils.scalePixels(20), LinearLayout.LayoutParams.MATCH_PARENT));
					text.setTextColor(Color.BLACK);
					text.setGravity(Gravity.CENTER);
					text.setId(1003);
					item.addView(text);
				
					// Icon 1
					ImageView icon = new ImageView(this);
					icon.setLayoutParams(new LinearLayout.LayoutParams(VisionUtils.scalePixels(40), VisionUtils.scalePixels(40)));
					icon.setScaleType(ScaleType.FIT_CENTER);
					icon.setId(1002);
					item.addView(icon);
					
					// Divider line
					ImageView divider = new ImageView(this);
					divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
					divider.setBackgroundColor(0xFFAAAAAA);
					androidMenu.addView(divider);
					
					
				// Item 2
				item = new LinearLayout(this); 
				item.setOrientation(LinearLayout.HORIZONTAL);
				item.setLayoutParams(new LinearLayout.LayoutParams(VisionUtils.scalePixels(70), 0, 1.0f));
				item.setGravity(Gravity.CENTER);
				item.setVisibility(View.GONE);
				item.setBackgroundResource(VisionCore.core.ar.androidMenuItemBackground);
				item.setId(2001);
				androidMenu.addView(item);
				
					// Text 2
					text = new VisionTextView(this);
					text.setLayoutParams(new LinearLayout.LayoutParams(VisionUtils.scalePixels(20), LinearLayout.LayoutParams.MATCH_PARENT));
					text.setTextColor(Color.BLACK);
					text.setGravity(Gravity.CENTER);
					text.setId(2003);
					item.addView(text);

					// Icon 2
					icon = new ImageView(this);
					icon.setLayoutParams(new LinearLayout.LayoutParams(VisionUtils.scalePixels(40), VisionUtils.scalePixels(40)));
					icon.setScaleType(ScaleType.FIT_CENTER);
					icon.setId(2002);
					item.addView(icon);
					
					// Divider line
					divider = new ImageView(this);
					divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
					divider.setBackgroundColor(0xFFAAAAAA);
					androidMenu.addView(divider);
					

				// Item 3
				item = new LinearLayout(this); 
				item.setOrientation(LinearLayout.HORIZONTAL);
				item.setLayoutParams(new LinearLayout.LayoutParams(VisionUtils.scalePixels(70), 0, 1.0f));
				item.setGravity(Gravity.CENTER);
				item.setVisibility(View.GONE);
				item.setBackgroundResource(VisionCore.core.ar.androidMenuItemBackground);
				item.setId(3001);
				androidMenu.addView(item);

					// Text 3
					text = new VisionTextView(this);
					text.setLayoutParams(new LinearLayout.LayoutParams(VisionUtils.scalePixels(20), LinearLayout.LayoutParams.MATCH_PARENT));
					text.setTextColor(Color.BLACK);
					text.setGravity(Gravity.CENTER);
					text.setId(3003);
					item.addView(text);
				
					// Icon 3
					icon = new ImageView(this);
					icon.setLayoutParams(new LinearLayout.LayoutParams(VisionUtils.scalePixels(40), VisionUtils.scalePixels(40)));
					icon.setScaleType(ScaleType.FIT_CENTER);
					icon.setId(3002);
					item.addView(icon);
		
		// Return the new layout
		return menuML;
	}
	
	
	/**
	 * Menu applications loader
	 */
	protected LinearLayout loadMenu(){
		
		// Main layout
		LinearLayout menuML = new LinearLayout(this);		
		menuML.setOrientation(LinearLayout.VERTICAL);
		menuML.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		menuML.setGravity(Gravity.BOTTOM);
		
			// Main item
			androidMenu = new VisionMenuLayout(this, 0);
			androidMenu.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			androidMenu.setGravity(Gravity.CENTER);
			androidMenu.setBackgroundResource(VisionCore.core.ar.androidMenuBackground);
			menuML.addView(androidMenu);
	
				// Item 1
				LinearLayout item = new LinearLayout(this); 
				item.setOrientation(LinearLayout.VERTICAL);
				// A width of 0 with weight 1 makes the visible items share the bar width equally.
				// Their height is a fixed 70 scaled pixels.
				item.setLayoutParams(new LinearLayout.LayoutParams(0, VisionUtils.scalePixels(70), 1.0f));
				item.setGravity(Gravity.CENTER);
				item.setVisibility(View.GONE);
				item.setBackgroundResource(VisionCore.core.ar.androidMenuItemBackground);
				item.setId(1001);
				androidMenu.addView(item);
	
					// Icon 1
					ImageView icon = new ImageView(this);
					icon.setLayoutParams(new LinearLayout.LayoutParams(VisionUtils.scalePixels(40), VisionUtils.scalePixels(40)));
					icon.setScaleType(ScaleType.FIT_CENTER);
					icon.setId(1002);
					item.addView(icon);

					// Text 1
					TextView text = new TextView(this);
					text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					text.setTextColor(Color.BLACK);
					text.setGravity(Gravity.CENTER);
					text.setId(1003);
					item.addView(text);
					
					// Divider line
					ImageView divider = new ImageView(this);
					// This divider is a 1 raw pixel wide vertical line, as tall as the items.
					divider.setLayoutParams(new LinearLayout.LayoutParams(1, VisionUtils.scalePixels(70)));
					divider.setBackgroundColor(0xFFAAAAAA);
					androidMenu.addView(divider);
					
					
				// Item 2
				item = new LinearLayout(this); 
				item.setOrientation(LinearLayout.VERTICAL);
				item.setLayoutParams(new LinearLayout.LayoutParams(0, VisionUtils.scalePixels(70), 1.0f));
				item.setGravity(Gravity.CENTER);
				item.setVisibility(View.GONE);
				item.setBackgroundResource(VisionCore.core.ar.androidMenuItemBackground);
				item.setId(2001);
				androidMenu.addView(item);
				
					// Icon 2
					icon = new ImageView(this);
					icon.setLayoutParams(new LinearLayout.LayoutParams(VisionUtils.scalePixels(40), VisionUtils.scalePixels(40)));
					icon.setScaleType(ScaleType.FIT_CENTER);
					icon.setId(2002);
					item.addView(icon);

					// Text 2
					text = new TextView(this);
					text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					text.setTextColor(Color.BLACK);
					text.setGravity(Gravity.CENTER);
					text.setId(2003);
					item.addView(text);
					
					// Divider line
					divider = new ImageView(this);
					divider.setLayoutParams(new LinearLayout.LayoutParams(1, VisionUtils.scalePixels(70)));
					divider.setBackgroundColor(0xFFAAAAAA);
					androidMenu.addView(divider);
					

				// Item 3
				item = new LinearLayout(this); 
				item.setOrientation(LinearLayout.VERTICAL);
				item.setLayoutParams(new LinearLayout.LayoutParams(0, VisionUtils.scalePixels(70), 1.0f));
				item.setGravity(Gravity.CENTER);
				item.setVisibility(View.GONE);
				item.setBackgroundResource(VisionCore.core.ar.androidMenuItemBackground);
				item.setId(3001);
				androidMenu.addView(item);
				
					// Icon 3
					icon = new ImageView(this);
					icon.setLayoutParams(new LinearLayout.LayoutParams(VisionUtils.scalePixels(40), VisionUtils.scalePixels(40)));
					icon.setScaleType(ScaleType.FIT_CENTER);
					icon.setId(3002);
					item.addView(icon);

					// Text 3
					text = new TextView(this);
					text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					text.setTextColor(Color.BLACK);
					text.setGravity(Gravity.CENTER);
					text.setId(3003);
					item.addView(text);
		
		// Return the new layout
		return menuML;
		
	}

	
}
