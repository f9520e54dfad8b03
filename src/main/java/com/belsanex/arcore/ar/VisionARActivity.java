/*
 * Base Android activity for the AR screens: it keeps the window on and full screen, builds the
 * shared overlay views in code, and runs a polling loop that reacts to orientation and location
 * changes. onCreate creates the Handler that setMessage posts to, and startPolling hands that
 * handler to a VisionProgrammer together with an OrientationListener. Each listener tick does one
 * of two things. It either handles an orientation flip (changeOrientation, then finish or
 * updateCorners), or it compares the model location with the last reload and reorder points, calls
 * loadPois or refreshList (which subclasses override), and refreshes the status message.
 * addCorners expects addMessageBar's views in the same RelativeLayout, because the corners
 * position themselves by ids 1001 and 1002. One of the three menu loaders must run before any back
 * or menu key press, since onKeyDown uses androidMenu.
 */
package com.belsanex.arcore.ar;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsanex.arcore.VisionCore;
import com.belsanex.arcore.ar.view.VisionMenuLayout;
import com.belsanex.arcore.ar.view.VisionTextView;
import com.belsanex.arcore.model.VisionGeoPoi;
import com.belsanex.arcore.model.VisionModelManager;
import com.belsanex.arcore.utils.VisionProgrammer;
import com.belsanex.arcore.utils.VisionSensorManager;
import com.belsanex.arcore.utils.VisionUtils;

import java.util.Date;
import java.util.List;
import java.util.Vector;

/**
 * Base screen for the AR views. The view fields start null and are assigned when a screen builds
 * its layout (addMessageBar, addCorners and the menu loaders).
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
	/**
	 * Together with geoDownLayout this stays null unless a screen assigns it; nothing shown here
	 * builds it.
	 */
	protected ImageView geoDownIcon = null;
	
	/** Top left corner AR icon */
	protected View topLeftCorner = null;
	/**
	 * Icon and caption are created by addCorners as children of topLeftCorner. The dropdown is a
	 * sibling view in the same RelativeLayout, placed to the right of the corner and starting
	 * GONE.
	 */
	protected ImageView topLeftCornerIcon = null;
	protected TextView topLeftCornerText = null;
	protected LinearLayout topLeftCornerDropdown = null;
	
	/** Top right corner AR icon */
	protected View topRightCorner = null;
	/**
	 * Same structure as the top-left set, mirrored: the dropdown is placed to the left of
	 * topRightCorner (id 1011).
	 */
	protected ImageView topRightCornerIcon = null;
	protected TextView topRightCornerText = null;
	protected LinearLayout topRightCornerDropdown = null;

	/** Bottom left corner AR icon */
	protected View bottomLeftCorner = null;
	/**
	 * Bottom set, anchored above the application menu (id 1002) rather than below the message bar.
	 * Its corner has id 1012.
	 */
	protected ImageView bottomLeftCornerIcon = null;
	protected TextView bottomLeftCornerText = null;
	protected LinearLayout bottomLeftCornerDropdown = null;

	/** Bottom right corner AR icon */
	protected View bottomRightCorner = null;
	/**
	 * Bottom-right set, whose corner has id 1013. updateCorners passes all four groups to
	 * drawCorner, null if addCorners never ran.
	 */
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

		// The no-argument Handler created below binds to the looper of the thread running
		// onCreate, the UI thread, so runnables posted through it by setMessage can touch views.
		super.onCreate(savedInstanceState);

		// We want to keep the screen on
		// We also hide the status bar
		final Window window = getWindow();
		// Both flags apply only while this activity's window is showing, so other screens keep
		// their own settings.
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Get the handler for updates
		handler = new Handler();
		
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
	 * Back first closes an open androidMenu. Otherwise it asks the AR core's onExitAR and consumes
	 * the key only when that returns true. Menu toggles the menu and is always consumed. Every
	 * other key, and a back press that onExitAR declines, goes to FragmentActivity. androidMenu
	 * must already be set by loadMenu, loadMenuLeft or loadMenuRight, or both keys dereference
	 * null.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		
		// Back key
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
		
			// Check if Android menu is showing
			if (androidMenu.isOpen()){			
				
				// Hide
				androidMenu.toggle(this, null);
				
				// Returning true consumes the press, so the activity stays open and a second back
				// press is needed to reach onExitAR.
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

		// For back, reaching here means default handling, which normally finishes the activity.
		return super.onKeyDown(keyCode, event);
		
	}

	
	/**
	 * Runs every time the activity returns to the foreground, so a POI selected before leaving
	 * never stays selected.
	 */
	@Override
	public void onResume(){
		// The selection is cleared after the framework's resume work, on each resume, including
		// the first one after onCreate.
		super.onResume();
		
		// Clear the selected POI
		VisionCore.core.model.setSelectedPoi(null);
		
	}

	
	/**
	 * Forces a re-update by clearing the last updated locations
	 */
	public void forceUpdate(){
		
		// With updatedLocation null, the next OrientationListener tick without an orientation
		// change takes the reload branch and calls loadPois, unless the model reports it is
		// already loading. In that case the reload is retried on later ticks.
		updatedLocation = null;
		// Also cleared for consistency, though the reload branch overwrites it with the same
		// location as updatedLocation.
		updatedLocationNear = null;
		
	}
	
	

/*****************************************************************
 * Shared screen parts and polling (map and list screens)
 *****************************************************************/

	protected long messageTime = 0;
	/**
	 * Created by startPolling; stopPolling dereferences it, so it must run after startPolling.
	 */
	protected VisionProgrammer programmer;
	/**
	 * POIs currently displayed. It starts as an empty Vector and is replaced with the model's
	 * getPoisToShow result in the reorder branch. Its size both triggers reloads when empty (if
	 * continuous loading is on) and feeds the status message count.
	 */
	protected List<VisionGeoPoi> pois = new Vector<VisionGeoPoi>();
	/**
	 * Last orientation seen by the listener. Because it starts false, a device that is already
	 * vertical on the first tick goes through the orientation-change branch once, skipping
	 * location handling on that tick.
	 */
	protected boolean vertical = false;

	/**
	 * Starts a background load of the POIs to show; the screens that poll override it.
	 */
	protected void loadPois() {
	}

	/**
	 * Redraws the POIs (all of them, or only the user location); the screens that poll override it.
	 */
	protected void refreshList(boolean onlyLocation) {
	}

	/**
	 * Starts the resource listeners and the orientation and reload polling.
	 */
	protected void startPolling() {
		// Resource listeners start before the programmer, and stopPolling stops them in the
		// reverse order.
		VisionCore.startResourceListeners();
		Runnable orientationListener = new OrientationListener();
		// Each call builds a new programmer and a fresh OrientationListener over the shared
		// handler. Only the programmer stored last can be stopped by stopPolling.
		programmer = new VisionProgrammer(handler, orientationListener, 250);
		programmer.start();
	}

	/**
	 * Mirror of startPolling: the programmer is stopped first, so no further listener ticks run
	 * once the resource listeners are stopped.
	 */
	protected void stopPolling() {
		programmer.stop();
		VisionCore.stopResourceListeners();
	}

	/**
	 * Non-static inner class. Each tick reads and writes the enclosing activity's vertical, pois,
	 * updatedLocation, updatedLocationNear and messageTime. A tick handles either an orientation
	 * change or the location and message work, never both.
	 */
	protected class OrientationListener implements Runnable {

		public void run() {

			// Sampled once per tick, so both the comparison and the stored value use the same
			// reading.
			boolean actualVertical = VisionSensorManager.isVertical();

			if (actualVertical != vertical) {
				vertical = actualVertical;
				// vertical is stored before calling changeOrientation, so the same flip is not
				// handled again on the next tick. A true result means the activity should close
				// instead of redrawing its corners.
				boolean finish = VisionCore.core.ar.changeOrientation(vertical, VisionARActivity.this);
				// Clears the sensor manager's changed flag after the core has reacted, whichever
				// way changeOrientation answered.
				VisionSensorManager.setVerticalChanged(false);

				// finish() ends the activity. Polling is not stopped here, so any cleanup is left
				// to the screen's own lifecycle code.
				if (finish) {
					finish();
				} else {
					// Vertical devices redraw the corners with the TOP orientation constant and
					// horizontal ones with BOTTOM.
					if (vertical) {
						updateCorners(VisionSensorManager.TOP);
					} else {
						updateCorners(VisionSensorManager.BOTTOM);
					}
				}
			} else {
				// This value must be non-null: the distance tests below read its latitude and
				// longitude whenever updatedLocation or updatedLocationNear is non-null.
				Location locationToUpdate = VisionCore.core.model.getLocation();
				// Reload when any of these holds, checked left to right with short-circuiting:
				// nothing is shown and continuous loading is on; no reload point exists yet; or
				// the device has moved beyond the update distance since the last reload. For
				// example, with an update distance of 500 and a computed distance of 600, the
				// reload branch runs. The distance call is reached only when updatedLocation is
				// non-null.
				if ((pois.size() == 0 && VisionCore.core.model.getLoadPoisContinouosly())
						|| updatedLocation == null
						|| VisionUtils.getDistanceBetween(updatedLocation.getLatitude(),
								updatedLocation.getLongitude(), locationToUpdate.getLatitude(),
								locationToUpdate.getLongitude()) > VisionCore.core.configuration.getUpdateDistance()) {
					// update the locations for the AR
					if (!VisionCore.core.model.isLoadingPois()) {
						// Skipped while a load is in progress. The reload points then stay
						// unchanged, so the same test passes again next tick, and the reorder
						// branch is not tried meanwhile.
						updatedLocation = locationToUpdate;
						// The reorder point is reset to the reload point, so reorder distances are
						// measured from where the last load started.
						updatedLocationNear = updatedLocation;
						loadPois();
					}
				} else if (updatedLocationNear == null
						|| VisionUtils.getDistanceBetween(updatedLocationNear.getLatitude(),
								updatedLocationNear.getLongitude(), locationToUpdate.getLatitude(),
								locationToUpdate.getLongitude()) > VisionCore.core.configuration.getReorderDistance()) {
					// Reorder without reloading when the device has moved beyond the reorder
					// distance since the last reorder or reload. For example, with a reorder
					// distance of 50 and an update distance of 500, a move of 80 re-sorts the
					// current POIs, while a move of 600 takes the reload branch instead.
					updatedLocationNear = locationToUpdate;
					VisionModelManager.updatePoisAngleAndDistance(VisionCore.core.model.getNearestPois(),
							locationToUpdate);
					// pois is replaced only here. A reload started by loadPois changes what is
					// shown once a later tick reorders, or when the subclass refreshes on its own.
					pois = VisionCore.core.model.getPoisToShow();
					refreshList(false);
				}

				// Date.getTime is in milliseconds, so getStatusMessageTime is compared in
				// milliseconds. For example, with 5000, a message sent at time 10000 is repeated
				// at 15001 but not at 14000. messageTime 0 makes the first tick send one at once.
				if (messageTime == 0
						|| (new Date().getTime() - messageTime) > VisionCore.core.configuration.getStatusMessageTime()) {
					messageTime = new Date().getTime();
					// The count passed is the size of pois after this tick's reload or reorder
					// step.
					VisionCore.core.ar.updateMessage(VisionARActivity.this, pois.size());
				}
			}
		}
	}

	/**
	 * Adds the message bar (id 1001), its teleport icon and the application menu (id 1002).
	 */
	protected void addMessageBar(RelativeLayout result) {
		// The bar stretches across the top of the parent and gets id 1001. addCorners anchors both
		// top corners and their dropdowns below this id.
		message = new TextView(this);
		RelativeLayout.LayoutParams messageLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		message.setLayoutParams(messageLayoutParams);
		message.setPadding(VisionUtils.scalePixels(20), VisionUtils.scalePixels(2),
				VisionUtils.scalePixels(20), VisionUtils.scalePixels(2));
		message.setTextColor(Color.WHITE);
		// Single line with end ellipsis, so a long HTML message from setMessage is cut off instead
		// of growing the bar and pushing the top corners down.
		message.setSingleLine(true);
		message.setEllipsize(TextUtils.TruncateAt.END);
		message.setGravity(Gravity.CENTER);
		message.setId(1001);
		result.addView(message);

		// No position rules are added, so the icon sits at the parent's top-left, offset by its
		// margins, over the message bar's scaled left padding of 20.
		iconTeleportMessage = new ImageView(this);
		RelativeLayout.LayoutParams iconTeleportMessageLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		iconTeleportMessageLayoutParams.setMargins(VisionUtils.scalePixels(5),
				VisionUtils.scalePixels(2), 0, 0);
		iconTeleportMessage.setLayoutParams(iconTeleportMessageLayoutParams);
		iconTeleportMessage.setImageResource(VisionUtils.getResourceIdentifier(
				"vision_icon_teleport_message", "drawable"));
		// Starts GONE. setMessage later switches it between VISIBLE and INVISIBLE depending on
		// whether the configuration reports teleporting. setMessage also dereferences it, so
		// addMessageBar must run before setMessage.
		iconTeleportMessage.setVisibility(View.GONE);
		result.addView(iconTeleportMessage);

		// Full-width row aligned to the parent's bottom. Its id 1002 is the anchor for the bottom
		// corners' ABOVE rules.
		applicationMenu = new LinearLayout(this);
		RelativeLayout.LayoutParams applicationMenuLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		applicationMenuLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		applicationMenu.setLayoutParams(applicationMenuLayoutParams);
		applicationMenu.setOrientation(LinearLayout.HORIZONTAL);
		applicationMenu.setId(1002);
		result.addView(applicationMenu);
	}

	/**
	 * Adds the four corners and their dropdowns, placed below the message bar and above the
	 * application menu.
	 */
	protected void addCorners(RelativeLayout result) {
		// Dropdown for the top-left corner. It sits below the message bar and right of the corner
		// with id 1010. Negative scaled margins (-8 left, -3 top) pull it slightly under the
		// corner's edge so the two look joined.
		topLeftCornerDropdown = new LinearLayout(this);
		RelativeLayout.LayoutParams topLeftCornerDropdownLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		topLeftCornerDropdownLayoutParams.addRule(RelativeLayout.BELOW, 1001);
		topLeftCornerDropdownLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1010);
		topLeftCornerDropdownLayoutParams.setMargins(VisionUtils.scalePixels(-8),
				VisionUtils.scalePixels(-3), 0, 0);
		topLeftCornerDropdown.setLayoutParams(topLeftCornerDropdownLayoutParams);
		topLeftCornerDropdown.setBackgroundResource(VisionUtils.getResourceIdentifier(
				"vision_dropdown_topleftcorner", "drawable"));
		topLeftCornerDropdown.setOrientation(LinearLayout.HORIZONTAL);
		topLeftCornerDropdown.setPadding(VisionUtils.scalePixels(3),
				VisionUtils.scalePixels(5), VisionUtils.scalePixels(3),
				VisionUtils.scalePixels(2));
		topLeftCornerDropdown.setGravity(Gravity.CENTER);
		// Hidden at creation, so only the corner button shows until the dropdown is made visible.
		topLeftCornerDropdown.setVisibility(View.GONE);
		result.addView(topLeftCornerDropdown);

		// Fixed scaled size of 50 by 45. With only a BELOW rule it sits at the left edge under the
		// message bar.
		topLeftCorner = new LinearLayout(this);
		RelativeLayout.LayoutParams topLeftCornerLayoutParams = new RelativeLayout.LayoutParams(
				VisionUtils.scalePixels(50), VisionUtils.scalePixels(45));
		topLeftCornerLayoutParams.addRule(RelativeLayout.BELOW, 1001);
		topLeftCorner.setLayoutParams(topLeftCornerLayoutParams);
		// This id must match the RIGHT_OF rule given to topLeftCornerDropdown above. The rule
		// resolves at layout time, so creating the dropdown first still works.
		topLeftCorner.setId(1010);
		topLeftCorner.setBackgroundDrawable(VisionUtils
				.getStateListDrawable("vision_button_topleftcorner"));
		((LinearLayout) topLeftCorner).setOrientation(LinearLayout.VERTICAL);
		// Clickable so the state-list background can show pressed states even before a click
		// listener is attached.
		topLeftCorner.setClickable(true);
		topLeftCorner.setPadding(VisionUtils.scalePixels(3), VisionUtils.scalePixels(3),
				VisionUtils.scalePixels(3), VisionUtils.scalePixels(3));
		result.addView(topLeftCorner);

		// Height 0 with weight 1 makes the icon take all vertical space left in the corner after
		// the caption's wrapped height.
		topLeftCornerIcon = new ImageView(this);
		LinearLayout.LayoutParams topLeftCornerIconLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
		topLeftCornerIcon.setLayoutParams(topLeftCornerIconLayoutParams);
		topLeftCornerIcon.setScaleType(ScaleType.CENTER_INSIDE);
		((LinearLayout) topLeftCorner).addView(topLeftCornerIcon);

		topLeftCornerText = new TextView(this);
		LinearLayout.LayoutParams topLeftCornerTextLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		topLeftCornerTextLayoutParams.setMargins(0, VisionUtils.scalePixels(1), 0, 0);
		topLeftCornerText.setLayoutParams(topLeftCornerTextLayoutParams);
		topLeftCornerText.setTextColor(Color.WHITE);
		// Caption size 9 in the default unit of setTextSize(float), which is scaled pixels.
		topLeftCornerText.setTextSize(9);
		topLeftCornerText.setGravity(Gravity.CENTER);
		((LinearLayout) topLeftCorner).addView(topLeftCornerText);

		// Mirror of the top-left dropdown: LEFT_OF the corner with id 1011, with the negative -8
		// margin moved to the right side.
		topRightCornerDropdown = new LinearLayout(this);
		RelativeLayout.LayoutParams topRightCornerDropdownLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		topRightCornerDropdownLayoutParams.addRule(RelativeLayout.BELOW, 1001);
		topRightCornerDropdownLayoutParams.addRule(RelativeLayout.LEFT_OF, 1011);
		topRightCornerDropdownLayoutParams.setMargins(0, VisionUtils.scalePixels(-3),
				VisionUtils.scalePixels(-8), 0);
		topRightCornerDropdown.setLayoutParams(topRightCornerDropdownLayoutParams);
		topRightCornerDropdown.setBackgroundResource(VisionUtils.getResourceIdentifier(
				"vision_dropdown_toprightcorner", "drawable"));
		topRightCornerDropdown.setOrientation(LinearLayout.HORIZONTAL);
		topRightCornerDropdown.setPadding(VisionUtils.scalePixels(3),
				VisionUtils.scalePixels(5), VisionUtils.scalePixels(3),
				VisionUtils.scalePixels(2));
		topRightCornerDropdown.setGravity(Gravity.CENTER);
		topRightCornerDropdown.setVisibility(View.GONE);
		result.addView(topRightCornerDropdown);

		// Same size as the top-left corner, but pinned to the right edge by ALIGN_PARENT_RIGHT.
		topRightCorner = new LinearLayout(this);
		RelativeLayout.LayoutParams topRightCornerLayoutParams = new RelativeLayout.LayoutParams(
				VisionUtils.scalePixels(50), VisionUtils.scalePixels(45));
		topRightCornerLayoutParams.addRule(RelativeLayout.BELOW, 1001);
		topRightCornerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		topRightCorner.setLayoutParams(topRightCornerLayoutParams);
		// Referenced by topRightCornerDropdown's LEFT_OF rule.
		topRightCorner.setId(1011);
		topRightCorner.setBackgroundDrawable(VisionUtils
				.getStateListDrawable("vision_button_toprightcorner"));
		((LinearLayout) topRightCorner).setOrientation(LinearLayout.VERTICAL);
		topRightCorner.setClickable(true);
		topRightCorner.setPadding(VisionUtils.scalePixels(3), VisionUtils.scalePixels(3),
				VisionUtils.scalePixels(3), VisionUtils.scalePixels(3));
		result.addView(topRightCorner);

		// Same weighted icon layout as the top-left corner.
		topRightCornerIcon = new ImageView(this);
		LinearLayout.LayoutParams topRightCornerIconLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
		topRightCornerIcon.setLayoutParams(topRightCornerIconLayoutParams);
		topRightCornerIcon.setScaleType(ScaleType.CENTER_INSIDE);
		((LinearLayout) topRightCorner).addView(topRightCornerIcon);

		// Caption styled the same as the other corners: white, size 9, centred.
		topRightCornerText = new TextView(this);
		LinearLayout.LayoutParams topRightCornerTextLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		topRightCornerTextLayoutParams.setMargins(0, VisionUtils.scalePixels(1), 0, 0);
		topRightCornerText.setLayoutParams(topRightCornerTextLayoutParams);
		topRightCornerText.setTextColor(Color.WHITE);
		topRightCornerText.setTextSize(9);
		topRightCornerText.setGravity(Gravity.CENTER);
		((LinearLayout) topRightCorner).addView(topRightCornerText);

		// Bottom-left dropdown: ABOVE the application menu (1002) and RIGHT_OF the corner 1012. It
		// keeps the same -8 left and -3 top margins as the top-left dropdown.
		bottomLeftCornerDropdown = new LinearLayout(this);
		RelativeLayout.LayoutParams bottomLeftCornerDropdownLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottomLeftCornerDropdownLayoutParams.addRule(RelativeLayout.ABOVE, 1002);
		bottomLeftCornerDropdownLayoutParams.addRule(RelativeLayout.RIGHT_OF, 1012);
		bottomLeftCornerDropdownLayoutParams.setMargins(VisionUtils.scalePixels(-8),
				VisionUtils.scalePixels(-3), 0, 0);
		bottomLeftCornerDropdown.setLayoutParams(bottomLeftCornerDropdownLayoutParams);
		bottomLeftCornerDropdown.setBackgroundResource(VisionUtils.getResourceIdentifier(
				"vision_dropdown_bottomleftcorner", "drawable"));
		bottomLeftCornerDropdown.setOrientation(LinearLayout.HORIZONTAL);
		bottomLeftCornerDropdown.setPadding(VisionUtils.scalePixels(3),
				VisionUtils.scalePixels(5), VisionUtils.scalePixels(3),
				VisionUtils.scalePixels(2));
		bottomLeftCornerDropdown.setGravity(Gravity.CENTER);
		bottomLeftCornerDropdown.setVisibility(View.GONE);
		result.addView(bottomLeftCornerDropdown);

		// Anchored above the application menu and, with no horizontal rule, at the left edge.
		bottomLeftCorner = new LinearLayout(this);
		RelativeLayout.LayoutParams bottomLeftCornerLayoutParams = new RelativeLayout.LayoutParams(
				VisionUtils.scalePixels(50), VisionUtils.scalePixels(45));
		bottomLeftCornerLayoutParams.addRule(RelativeLayout.ABOVE, 1002);
		bottomLeftCorner.setLayoutParams(bottomLeftCornerLayoutParams);
		// Referenced by bottomLeftCornerDropdown's RIGHT_OF rule.
		bottomLeftCorner.setId(1012);
		bottomLeftCorner.setBackgroundDrawable(VisionUtils
				.getStateListDrawable("vision_button_bottomleftcorner"));
		((LinearLayout) bottomLeftCorner).setOrientation(LinearLayout.VERTICAL);
		bottomLeftCorner.setClickable(true);
		bottomLeftCorner.setPadding(VisionUtils.scalePixels(3), VisionUtils.scalePixels(3),
				VisionUtils.scalePixels(3), VisionUtils.scalePixels(3));
		result.addView(bottomLeftCorner);

		// Same weighted icon layout as the other corners.
		bottomLeftCornerIcon = new ImageView(this);
		LinearLayout.LayoutParams bottomLeftCornerIconLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
		bottomLeftCornerIcon.setLayoutParams(bottomLeftCornerIconLayoutParams);
		bottomLeftCornerIcon.setScaleType(ScaleType.CENTER_INSIDE);
		((LinearLayout) bottomLeftCorner).addView(bottomLeftCornerIcon);

		// Caption styled like the other corner captions.
		bottomLeftCornerText = new TextView(this);
		LinearLayout.LayoutParams bottomLeftCornerTextLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bottomLeftCornerTextLayoutParams.setMargins(0, VisionUtils.scalePixels(1), 0, 0);
		bottomLeftCornerText.setLayoutParams(bottomLeftCornerTextLayoutParams);
		bottomLeftCornerText.setTextColor(Color.WHITE);
		bottomLeftCornerText.setTextSize(9);
		bottomLeftCornerText.setGravity(Gravity.CENTER);
		((LinearLayout) bottomLeftCorner).addView(bottomLeftCornerText);

		// Bottom-right dropdown: ABOVE 1002, LEFT_OF 1013, with the negative margin on the right
		// like the top-right one.
		bottomRightCornerDropdown = new LinearLayout(this);
		RelativeLayout.LayoutParams bottomRightCornerDropdownLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		bottomRightCornerDropdownLayoutParams.addRule(RelativeLayout.ABOVE, 1002);
		bottomRightCornerDropdownLayoutParams.addRule(RelativeLayout.LEFT_OF, 1013);
		bottomRightCornerDropdownLayoutParams.setMargins(0, VisionUtils.scalePixels(-3),
				VisionUtils.scalePixels(-8), 0);
		bottomRightCornerDropdown.setLayoutParams(bottomRightCornerDropdownLayoutParams);
		bottomRightCornerDropdown.setBackgroundResource(VisionUtils.getResourceIdentifier(
				"vision_dropdown_bottomrightcorner", "drawable"));
		bottomRightCornerDropdown.setOrientation(LinearLayout.HORIZONTAL);
		bottomRightCornerDropdown.setPadding(VisionUtils.scalePixels(3),
				VisionUtils.scalePixels(5), VisionUtils.scalePixels(3),
				VisionUtils.scalePixels(2));
		bottomRightCornerDropdown.setGravity(Gravity.CENTER);
		bottomRightCornerDropdown.setVisibility(View.GONE);
		result.addView(bottomRightCornerDropdown);

		// Anchored above the application menu and to the parent's right edge.
		bottomRightCorner = new LinearLayout(this);
		RelativeLayout.LayoutParams bottomRightCornerLayoutParams = new RelativeLayout.LayoutParams(
				VisionUtils.scalePixels(50), VisionUtils.scalePixels(45));
		bottomRightCornerLayoutParams.addRule(RelativeLayout.ABOVE, 1002);
		bottomRightCornerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		bottomRightCorner.setLayoutParams(bottomRightCornerLayoutParams);
		// Referenced by bottomRightCornerDropdown's LEFT_OF rule.
		bottomRightCorner.setId(1013);
		bottomRightCorner.setBackgroundDrawable(VisionUtils
				.getStateListDrawable("vision_button_bottomrightcorner"));
		((LinearLayout) bottomRightCorner).setOrientation(LinearLayout.VERTICAL);
		bottomRightCorner.setClickable(true);
		bottomRightCorner.setPadding(VisionUtils.scalePixels(3), VisionUtils.scalePixels(3),
				VisionUtils.scalePixels(3), VisionUtils.scalePixels(3));
		result.addView(bottomRightCorner);

		// Same weighted icon layout as the other corners.
		bottomRightCornerIcon = new ImageView(this);
		LinearLayout.LayoutParams bottomRightCornerIconLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
		bottomRightCornerIcon.setLayoutParams(bottomRightCornerIconLayoutParams);
		bottomRightCornerIcon.setScaleType(ScaleType.CENTER_INSIDE);
		((LinearLayout) bottomRightCorner).addView(bottomRightCornerIcon);

		// Last caption; after this all twelve corner fields read by updateCorners are set.
		bottomRightCornerText = new TextView(this);
		LinearLayout.LayoutParams bottomRightCornerTextLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bottomRightCornerTextLayoutParams.setMargins(0, VisionUtils.scalePixels(1), 0, 0);
		bottomRightCornerText.setLayoutParams(bottomRightCornerTextLayoutParams);
		bottomRightCornerText.setTextColor(Color.WHITE);
		bottomRightCornerText.setTextSize(9);
		bottomRightCornerText.setGravity(Gravity.CENTER);
		((LinearLayout) bottomRightCorner).addView(bottomRightCornerText);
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
		// Builds a vertical menu for the left side and assigns it to androidMenu. The most recent
		// loader call decides which menu onKeyDown toggles. The wrapper's RIGHT gravity pushes the
		// menu to the right edge of whatever space the caller gives it.
		menuML.setOrientation(LinearLayout.VERTICAL);
		menuML.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		menuML.setGravity(Gravity.RIGHT);
		
			// Main item
			androidMenu = new VisionMenuLayout(this, VisionSensorManager.LEFT);
			// Wraps its width and fills the height; the items below split that height.
			androidMenu.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			androidMenu.setGravity(Gravity.CENTER);
			androidMenu.setOrientation(LinearLayout.VERTICAL);
			androidMenu.setBackgroundResource(VisionCore.core.ar.androidMenuLeftBackground);
			// Raw 12 pixels, unlike the scalePixels sizes used elsewhere, so this padding does not
			// change with screen density.
			androidMenu.setPadding(12, 0, 0, 0);
			menuML.addView(androidMenu);
	
				// Item 1
				LinearLayout item = new LinearLayout(this); 
				// Each item follows the same id scheme: item N001, icon N002, text N003. This left
				// menu stacks them 3, 2, 1 from top to bottom.
				item.setOrientation(LinearLayout.HORIZONTAL);
				// Scaled width of 70, height 0 with weight 1, so the three items share the menu's
				// height equally while the 1-pixel dividers keep fixed height.
				item.setLayoutParams(new LinearLayout.LayoutParams(VisionUtils.scalePixels(70), 0, 1.0f));
				item.setGravity(Gravity.CENTER);
				// All items start GONE, so the menu shows only its dividers until an item is made
				// visible elsewhere.
				item.setVisibility(View.GONE);
				item.setBackgroundResource(VisionCore.core.ar.androidMenuItemBackground);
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
					// Narrow scaled width of 20 and full item height, placed after the icon, so
					// the text sits on the right of the icon.
					text.setLayoutParams(new LinearLayout.LayoutParams(VisionUtils.scalePixels(20), LinearLayout.LayoutParams.MATCH_PARENT));
					text.setTextColor(Color.BLACK);
					text.setGravity(Gravity.CENTER);
					text.setId(3003);
					item.addView(text);
					
					// Divider line
					ImageView divider = new ImageView(this);
					// One-pixel horizontal line spanning the menu width between items.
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
				// Second item, laid out the same as the first with ids 2001 to 2003.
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
				// Bottom item in this menu. It reuses ids 1001 to 1003, which are unique only
				// within the menu's own views.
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
					// Last text of the left menu, placed right of its icon like the others.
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
		// Right-side counterpart of loadMenuLeft: LEFT gravity, right-hand padding and the right
		// background. Items are stacked 1, 2, 3 from top to bottom.
		menuML.setOrientation(LinearLayout.VERTICAL);
		menuML.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		menuML.setGravity(Gravity.LEFT);
		
			// Main item
			androidMenu = new VisionMenuLayout(this, VisionSensorManager.RIGHT);
			androidMenu.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			androidMenu.setGravity(Gravity.CENTER);
			androidMenu.setOrientation(LinearLayout.VERTICAL);
			androidMenu.setBackgroundResource(VisionCore.core.ar.androidMenuRightBackground);
			// Raw 12 pixels of right padding, mirroring the left menu's left padding.
			androidMenu.setPadding(0, 0, 12, 0);
			menuML.addView(androidMenu);
	
				// Item 1
				LinearLayout item = new LinearLayout(this); 
				item.setOrientation(LinearLayout.HORIZONTAL);
				item.setLayoutParams(new LinearLayout.LayoutParams(VisionUtils.scalePixels(70), 0, 1.0f));
				item.setGravity(Gravity.CENTER);
				item.setVisibility(View.GONE);
				item.setBackgroundResource(VisionCore.core.ar.androidMenuItemBackground);
				// First item here is id 1001, so item order is the reverse of loadMenuLeft.
				item.setId(1001);
				androidMenu.addView(item);

					// Text 1
					VisionTextView text = new VisionTextView(this);
					// Text is added before the icon, so in this menu the text sits to the icon's
					// left, mirroring the left menu.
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
				// Middle item, same in both side menus.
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
				// Bottom item of the right menu, with ids 3001 to 3003.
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
					// Icon added after its text, matching the other right-menu items.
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
		// Builds the full-width menu used by the TOP-oriented layout. BOTTOM gravity places the
		// menu at the bottom of the wrapper.
		menuML.setOrientation(LinearLayout.VERTICAL);
		menuML.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		menuML.setGravity(Gravity.BOTTOM);
		
			// Main item
			androidMenu = new VisionMenuLayout(this, VisionSensorManager.TOP);
			// Full width, height wrapped to the 70-pixel scaled items. No orientation is set here,
			// so item arrangement follows VisionMenuLayout's own default.
			androidMenu.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			androidMenu.setGravity(Gravity.CENTER);
			androidMenu.setBackgroundResource(VisionCore.core.ar.androidMenuBackground);
			menuML.addView(androidMenu);
	
				// Item 1
				LinearLayout item = new LinearLayout(this); 
				item.setOrientation(LinearLayout.VERTICAL);
				// Width 0 with weight 1 splits the menu's width equally among visible items when
				// laid out in a row. Each item stacks its icon above its text.
				item.setLayoutParams(new LinearLayout.LayoutParams(0, VisionUtils.scalePixels(70), 1.0f));
				item.setGravity(Gravity.CENTER);
				// Hidden at creation like the side-menu items.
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
					// Plain TextView here, rather than VisionTextView as in the side menus,
					// spanning the item's width under the icon.
					text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					text.setTextColor(Color.BLACK);
					text.setGravity(Gravity.CENTER);
					text.setId(1003);
					item.addView(text);
					
					// Divider line
					ImageView divider = new ImageView(this);
					// Dividers here are 1 pixel wide and 70 pixels (scaled) tall, separating items
					// side by side rather than stacked.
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
				// Second item with ids 2001 to 2003, built the same as the first.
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
					// Second divider; no divider follows the last item.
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
				// Third item with ids 3001 to 3003. The order 1, 2, 3 matches loadMenuRight, not
				// loadMenuLeft.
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
					// Last text view; the finished wrapper is returned for the caller to add to
					// its layout.
					text.setId(3003);
					item.addView(text);
		
		// Return the new layout
		return menuML;
		
	}

	
}
